/*
 * Loads and caches the agent's offload socket settings from the AGENT_SOCKET_SETTINGS section of
 * an ini file in the agent config folder under the install directory. One shared instance is built
 * on the first call to getBTMOffloadAPMSocketConfiguration, and its constructor reads the file at
 * once. Each later call compares the file's modification time and rereads only when it has
 * changed. A reread overwrites only the fields whose keys are present and non-empty, so a key that
 * is removed keeps its last value. Getters fill in defaults, and a custom bind IP is looked up
 * separately from a system property or eg_apm_custom.ini.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;

import java.io.File;

public final class BTMOffloadAPMSocketConfiguration {
	private static final String NODEJS_AGENT_SERVER_SOCKET_PORTNO = "NodeJSAgentServerSocketPortNo";
	public static final String NODEJS_AGENT_SERVER_SOCKET_PORT_ORDER = "NodeJSAgentServerSocketPortOrder";
	private static final int DEFAULT_AGENT_NODEJS_SERVER_SOCKET_PORT = 23700;
	/**
	 * Fallback lists returned by the port list getters only when the live static list is null or
	 * empty.
	 */
	private static final String[] DEFAULT_AGENT_NODEJS_SERVER_SOCKET_PORT_ORDER = { "21700", "22700", "23700", "24700", "25700", "26700", "27700", "28700", "29700", "30700" };
	/**
	 * Live NodeJS port order list, static and replaced wholesale when
	 * NodeJSAgentServerSocketPortOrder is set; it starts equal to the default list.
	 */
	private static String[] NODEJS_SERVER_SOCKET_PORT_ORDER = { "21700", "22700", "23700", "24700", "25700", "26700", "27700", "28700", "29700", "30700" };
	
	private static final int DEFAULT_AGENT_JAVA_SERVER_SOCKET_PORT = 13700;
	private static final String[] DEFAULT_AGENT_JAVA_SERVER_SOCKET_PORT_ORDER = { "11700", "12700", "13700", "14700", "15700", "16700", "17700", "18700", "19700", "20700" };
	/**
	 * Live Java port order list, replaced when AgentServerSocketPortOrder is set; it starts equal
	 * to the default list.
	 */
	private static String[] JAVA_SERVER_SOCKET_PORT_ORDER = { "11700", "12700", "13700", "14700", "15700", "16700", "17700", "18700", "19700", "20700" };
	
	
	static final String AGENT_SOCKET_SETTINGS_SECTION = "AGENT_SOCKET_SETTINGS";
	private static final String AGENT_SERVER_SOCKET_PORTNO = "AgentServerSocketPortNo";
	private static final String AGENT_SERVER_SOCKET_IP = "AgentServerSocketIP";
	static final String AGENT_SOCKET_PORT_ORDER = "AgentServerSocketPortOrder";
	private static final String AGENT_OFFLOAD_QUEUE_SIZE_KEY = "AgentOffloadQueueSize";
	private static final String AGENT_OFFLOAD_WORKERS_KEY = "AgentOffloadWorkers";
	private static final String OpenBTMOffloadPortInAgent = "OpenBTMOffloadPortInAgent";
	private static final String CheckUpdatesForOpenBTMOffloadPortInAgent = "CheckUpdatesForOpenBTMOffloadPortInAgent";
	private static final String BindBTMOffloadPortToLocalhostOnly = "BindBTMOffloadPortToLocalhostOnly";
	private static final String AGENT_SERVER_SOCKET_TIMEOUT = "AgentServerSocketTimeout";
	private static final String CreateBTMJarZipFileOnAgent ="CreateBTMJarZipFileOnAgent";
	private String iniFileName;
	/**
	 * Stays true unless CreateBTMJarZipFileOnAgent is set to something other than true or yes.
	 */
	private boolean createBTMJarZip = true;
	private boolean OpenOffloadPort = false;
	private int configuredCheckInterval;
	/**
	 * queuesize and workers stay 0 until their keys are read, and their getters return that 0 as
	 * is, with no default applied.
	 */
	private int queuesize;
	private int workers;
	/**
	 * -1 means no positive port has been read, so getOffloadJavaServerSocketPort returns 13700.
	 */
	private int configuredPort = -1;
	private String configuredIP;
	/**
	 * Returned by getCustomOffloadServerSocketIP until a system property or eg_apm_custom.ini
	 * supplies another value.
	 */
	private String customConfiguredIP = "127.0.0.1";
	private boolean isCustomIPAvailable = false;
	private boolean isLocalHostIP = false;
	private boolean bindLocalHostOnly = false;
	/**
	 * -1 marks an unset timeout; any value of 0 or more read from the file is returned as is.
	 */
	private int socketTimeOut = -1;
	private static final int DEFAULT_SOCKET_TIMEOUT = 1000;
	private int configuredNodePort = -1;

	
	private static final int DEFAULT_CHECK_INTERVAL = 15;
	public static final int DEFAULT_AGENT_OFFLOAD_WORKERS = 5;
	public static final int DEFAULT_AGENT_OFFLOAD_QUEUE_SIZE = 100000;
	private String logPrefix = " [" + this.getClass().getName() + "] ";
	/**
	 * volatile so that the unlocked null check in the factory sees a fully built instance.
	 */
	private static volatile BTMOffloadAPMSocketConfiguration btmConfig = null;
	/**
	 * Static, and -1 until the first timestamp check; the constructor path never sets it.
	 */
	private static long lastModifiedTime = -1;

	/**
	 * Reads the file immediately via the no-argument updateConfiguration, which skips the
	 * modification-time check.
	 */
	private BTMOffloadAPMSocketConfiguration(String iniFileName) {
		this.iniFileName = iniFileName;
		updateConfiguration();
	}

	/**
	 * Double-checked lazy singleton. Only the iniFileName passed on the first call is stored;
	 * later calls reuse it whatever name they pass.
	 */
	public static BTMOffloadAPMSocketConfiguration getBTMOffloadAPMSocketConfiguration(String iniFileName) {
		if (btmConfig == null) {
			synchronized (BTMOffloadAPMSocketConfiguration.class) {
				if (btmConfig == null) {
					btmConfig = new BTMOffloadAPMSocketConfiguration(iniFileName);
				}
			}
		} else {
			// The first call after construction always rereads, because lastModifiedTime is still
			// -1; after that, a reread happens only when the timestamp differs.
			btmConfig.updateConfiguration(true);
		}
		return btmConfig;
	}

	public boolean isOpenOffloadPort() {
		return OpenOffloadPort;
	}

	public int getCheckInterval() {
		// A value of 0 or below (absent, or set as 0 or -3) gives 15.
		return configuredCheckInterval > 0 ? configuredCheckInterval : DEFAULT_CHECK_INTERVAL;
	}

	public int getOffloadWorkers() {
		return workers;
	}

	public int getQueueSize() {
		return queuesize;
	}

	public boolean isBindLocalHostOnly() {
		return bindLocalHostOnly;
	}
	
	public int getSocketTimeOut() {
		// With a configured value of -5 this returns 1000, but with 0 it returns 0.
		if (socketTimeOut > -1) {
			return socketTimeOut;
		}
		return DEFAULT_SOCKET_TIMEOUT;
	}

	public int getOffloadJavaServerSocketPort() {
		if (configuredPort > 0) {
			return configuredPort;
		}
		return DEFAULT_AGENT_JAVA_SERVER_SOCKET_PORT;
	}
	
	public int getOffloadNodeServerSocketPort() {
		if (configuredNodePort > 0) {
			return configuredNodePort;
		}
		return DEFAULT_AGENT_NODEJS_SERVER_SOCKET_PORT;
	}

	public String getOffloadServerSocketIP() {
		return configuredIP;
	}

	public String getCustomOffloadServerSocketIP() {
		return customConfiguredIP;
	}

	/**
	 * @return the isLocalHostIP
	 */
	public boolean isOffloadServerSocketIPLocal() {
		return isLocalHostIP;
	}

	/**
	 * @return the isCustomIPAvailable
	 */
	public boolean isCustomIPAvailable() {
		return isCustomIPAvailable;
	}
	
	public boolean createBTMJarZipFile() {
		return createBTMJarZip;
	}

	/**
	 * Reloads the configuration only when the ini file's modification time has changed.
	 */
	private synchronized void updateConfiguration(boolean forceReload) {
		// Compares the current timestamp with the stored one, stores the new one, and rereads only
		// on a change or on the first check.
		boolean iniUpdated = false;
		long lastModified = IniFile
				.getLastModified(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_CONFIG_FOLDER + File.separator + iniFileName);
		if (lastModifiedTime > -1) {
			if (lastModified != lastModifiedTime) {
				iniUpdated = true;
				lastModifiedTime = lastModified;
			}
		} else {
			lastModifiedTime = lastModified;
			iniUpdated = true;
		}
		
		AgentStartupLogger.logger.trace("{} {} iniUpdated :  {} , currentModifiedTime : {}, lastModifiedTime: {}", logPrefix , iniFileName , iniUpdated , lastModified , lastModifiedTime);
		if (iniUpdated) {
			updateConfiguration();
		}		
	}

	private void updateConfiguration() {
		String configPath = EgInstallInfo.getInstallDir() + BTMConstants.AGENT_CONFIG_FOLDER + File.separator + iniFileName;
		AgentStartupLogger.logger.trace("{} Reading BTM offload socket configuration from {}", logPrefix, configPath);
		IniFile file = new IniFile(configPath);
		String openPortValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, OpenBTMOffloadPortInAgent);
		if (openPortValue != null) {
			// Only this flag is trimmed before comparison; any other non-empty value, such as "no"
			// or "1", sets it to false.
			openPortValue = openPortValue.trim();
		}
		if (openPortValue != null && openPortValue.length() > 0) {
		    if (openPortValue.equalsIgnoreCase("true") || openPortValue.equalsIgnoreCase("yes")) {
				OpenOffloadPort = true;
			} else {
				OpenOffloadPort = false;
			}
		}
		String checkIntervalValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, CheckUpdatesForOpenBTMOffloadPortInAgent);
		if (checkIntervalValue != null && checkIntervalValue.length() > 0) {
			try {
				// configuredCheckInterval stays 0 while the key is absent; getCheckInterval() then
				// gives DEFAULT_CHECK_INTERVAL. The value is not
				// trimmed, so " 15" fails to parse and falls back to 15.
				configuredCheckInterval = Integer.parseInt(checkIntervalValue);
			} catch (Exception e) {
				configuredCheckInterval = DEFAULT_CHECK_INTERVAL;
				AgentStartupLogger.logger.warn(
						"{} Given " + CheckUpdatesForOpenBTMOffloadPortInAgent + " is invalid. So, using default value {} ", logPrefix, DEFAULT_CHECK_INTERVAL);
			}
		}

		String queueSizeValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, AGENT_OFFLOAD_QUEUE_SIZE_KEY);
		if (queueSizeValue != null && queueSizeValue.length() > 0) {
			try {
				queuesize = Integer.parseInt(queueSizeValue);
				// A parsed value of 0 or below, or an unparsable one, becomes 100000. The value is
				// not trimmed, so " 500" fails to parse.
				if (queuesize <= 0) {
					queuesize = DEFAULT_AGENT_OFFLOAD_QUEUE_SIZE;
				}
			} catch (Exception e) {
				queuesize = DEFAULT_AGENT_OFFLOAD_QUEUE_SIZE;
				AgentStartupLogger.logger.warn("{} Given Agent offload queue size is invalid. So, using default queue size : {}", logPrefix, DEFAULT_AGENT_OFFLOAD_QUEUE_SIZE);
			}
		}
		String workersValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, AGENT_OFFLOAD_WORKERS_KEY);
		if (workersValue != null && workersValue.length() > 0) {
			try {
				workers = Integer.parseInt(workersValue);
				if (workers <= 0) {
					workers = DEFAULT_AGENT_OFFLOAD_WORKERS;
				} else if (workers >= 25 ) {
					AgentStartupLogger.logger.error("{} Given Agent offload workers count[{}] is greater than 25, It will cause eG Agent to get CPU Spike."
							+ " So, using default workers: {}.\n \t\t\t\t\t\t Please give worker count value in eg_tests.ini in manager config under [AGENT_SOCKET_SETTINGS] section, " + AGENT_OFFLOAD_WORKERS_KEY + "=50 or \n"
							+ " \t\t\t\t\t\t Please ensure that AGENT SOCKET SETTINGS discovery info getting downloaded in proper order... "
							, logPrefix, workers, DEFAULT_AGENT_OFFLOAD_WORKERS);
					workers = DEFAULT_AGENT_OFFLOAD_WORKERS;
				}
			} catch (Exception e) {
				workers = DEFAULT_AGENT_OFFLOAD_WORKERS;
				AgentStartupLogger.logger.warn("{} Given Agent offload workers count is invalid. So, using default workers: {}", logPrefix, DEFAULT_AGENT_OFFLOAD_WORKERS);
			}
		}
		String portNoValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, AGENT_SERVER_SOCKET_PORTNO);
		if (portNoValue != null && portNoValue.length() > 0) {
			try {
				int parseInt = Integer.parseInt(portNoValue);
				// A non-positive or unparsable port only logs a warning and leaves configuredPort
				// at its previous value.
				if (parseInt <= 0) {
					AgentStartupLogger.logger.warn("{}  Given Offload server socket port {}  is invalid.", logPrefix , parseInt);
				} else {
					configuredPort = parseInt;
				}
			} catch (Exception e) {
				AgentStartupLogger.logger.warn("{}  Given Offload server socket port {}  is invalid.", logPrefix ,portNoValue);
			}
		}
		String ipValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, AGENT_SERVER_SOCKET_IP);
		if (ipValue != null && ipValue.length() > 0) {
			// Trimmed before the localhost test, so " Localhost " counts as local; a blank value
			// of spaces stores an empty IP that is not local.
			configuredIP = ipValue.trim();
			isLocalHostIP = configuredIP.equalsIgnoreCase("localhost") || configuredIP.equalsIgnoreCase("127.0.0.1");
		}
		String bindLocalHostValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, BindBTMOffloadPortToLocalhostOnly);
		if (bindLocalHostValue != null && bindLocalHostValue.length() > 0) {
			 // Not trimmed, so " true" compares unequal and sets bindLocalHostOnly to false.
			 if (bindLocalHostValue.equalsIgnoreCase("true") || bindLocalHostValue.equalsIgnoreCase("yes")) {
					bindLocalHostOnly = true;
			 }else {
					bindLocalHostOnly = false;
			 }
		}	
		String timeoutValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, AGENT_SERVER_SOCKET_TIMEOUT);
		if (timeoutValue != null && timeoutValue.length() > 0) {
			try {
				// Any integer is accepted, including negatives, which getSocketTimeOut then maps
				// to 1000; only a parse failure forces 1000 here.
				socketTimeOut = Integer.parseInt(timeoutValue);
			} catch (Exception e) {
				AgentStartupLogger.logger.warn("{}  Given Offload server socket timeout {}  is invalid.", logPrefix ,timeoutValue);
				socketTimeOut = DEFAULT_SOCKET_TIMEOUT;
			}
		}
		// Update nodejs config values
		String nodePortNoValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, NODEJS_AGENT_SERVER_SOCKET_PORTNO);
		if (nodePortNoValue != null && nodePortNoValue.length() > 0) {
			try {
				// Same rules as the Java port: non-positive or unparsable input keeps the previous
				// configuredNodePort.
				int parseInt = Integer.parseInt(nodePortNoValue);
				if (parseInt <= 0) {
					AgentStartupLogger.logger.warn("{}  Specified NodeJS Offload server socket port is invalid {} ", logPrefix , parseInt);
				} else {
					configuredNodePort = parseInt;
				}
			} catch (Exception e) {
				AgentStartupLogger.logger.warn("{}  Specified NodeJS Offload server socket port is invalid {} ", logPrefix ,nodePortNoValue);
			}
		}
		String zipValue =file.getValue(AGENT_SOCKET_SETTINGS_SECTION, CreateBTMJarZipFileOnAgent);
		if (zipValue != null && zipValue.length() > 0) {
			try {
				// trim keeps a value such as " yes " counted as true.
				zipValue = zipValue.trim();
				if (zipValue.equalsIgnoreCase("true") || zipValue.equalsIgnoreCase("yes")) {
					createBTMJarZip = true;
				} else {
					createBTMJarZip = false;
				}
			} catch (Exception e) {
				AgentStartupLogger.logger.warn("{}  Specified flag for BTM Zip creation is invalid {}  ", logPrefix ,zipValue);
			}
		}
		
		String javaPortOrderValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, AGENT_SOCKET_PORT_ORDER);
		try {
			if (javaPortOrderValue != null && javaPortOrderValue.length() > 0) {
				// Entries are not trimmed, so "11700, 12700" yields " 12700". A value of ","
				// splits to an empty array, which leaves the current list in place.
				String[] ports = javaPortOrderValue.split(",");
				if (ports != null && ports.length > 0) {
					JAVA_SERVER_SOCKET_PORT_ORDER = ports;
				}
			}
		} catch (Exception e) {
			AgentStartupLogger.logger.warn("{}  Specified Java Port list is invalid {}  ", logPrefix ,javaPortOrderValue);
		}
		
		String nodePortOrderValue = file.getValue(AGENT_SOCKET_SETTINGS_SECTION, NODEJS_AGENT_SERVER_SOCKET_PORT_ORDER);
		try {
			if (nodePortOrderValue != null && nodePortOrderValue.length() > 0) {
				String[] ports = nodePortOrderValue.split(",");
				if (ports != null && ports.length > 0) {
					NODEJS_SERVER_SOCKET_PORT_ORDER = ports;
				}
			}
		} catch (Exception e) {
			AgentStartupLogger.logger.warn("{}  Specified NodeJS port list is invalid {}  ", logPrefix ,nodePortOrderValue);
		}
		
		// Runs after every reread, but the custom IP lookup is skipped once one has been found.
		updateCustomSocketSetting();
	}
	
	/**
	 * Check for custom socket settings
	 */
	private void updateCustomSocketSetting() {
		/**
		 * The custom bind IP comes from the eG_BTM_Server_Socket_Bind_IP system property,
		 * otherwise from eg_apm_custom.ini.
		 */
		try {
			String property = System.getProperty("eG_BTM_Server_Socket_Bind_IP");
			AgentStartupLogger.logger.info("{} eG_BTM_Server_SocketIP from ENV variable: {}  ", logPrefix, property);
			// Checked first; once isCustomIPAvailable is true, neither source is consulted again,
			// so a later change to the property or file is ignored.
			if (!isCustomIPAvailable && property != null && property.trim().length() > 0) {
				customConfiguredIP = property.trim();
				isCustomIPAvailable = true;
				AgentStartupLogger.logger.warn(
						"{} INFO:- APM - BTM Offload Server Socket IP found in ENV variable: {}  ", logPrefix,
						customConfiguredIP);
			}			
			// Falls back to the AgentServerSocketIP key in the same section of eg_apm_custom.ini,
			// in the same config folder.
			if (!isCustomIPAvailable) {
				String customIniPath = EgInstallInfo.getInstallDir() + BTMConstants.AGENT_CONFIG_FOLDER + File.separator + "eg_apm_custom.ini";
				IniFile iniFile = new IniFile(customIniPath);
				String customIpValue = iniFile.getValue(AGENT_SOCKET_SETTINGS_SECTION, AGENT_SERVER_SOCKET_IP);
				AgentStartupLogger.logger.info("{} Custom Offload server socker IP bindIP from eg_apm_custom.ini: {}  ", logPrefix , customIpValue);
				if (customIpValue != null && customIpValue.length() > 0) {
					customConfiguredIP = customIpValue.trim();
					isCustomIPAvailable = true;
					AgentStartupLogger.logger.warn(
							"{} INFO:- APM - BTM Offload Server Socket IP found in eg_apm_custom.ini file: {}  ",
							logPrefix, customConfiguredIP);
				}
			}
			
			AgentStartupLogger.logger.info("{} isCustomIPAvailable - {}, customConfiguredIP : {}  ", logPrefix, isCustomIPAvailable,  customConfiguredIP);
		} catch (Exception e) {
			// Any failure while reading the custom sources is logged, and the earlier
			// customConfiguredIP and flag stay as they were.
			AgentStartupLogger.logger.warn("{}  Unable to update custom socket settings: {}  ", logPrefix, e);
		}
		
	}
	
	/**
	 * Returns the live static array itself, not a copy, so changes by callers affect every later
	 * reader.
	 */
	public String[] getOffloadJavaPortList() {
		if (JAVA_SERVER_SOCKET_PORT_ORDER != null && JAVA_SERVER_SOCKET_PORT_ORDER.length > 0) {
			return JAVA_SERVER_SOCKET_PORT_ORDER;
		}
		return DEFAULT_AGENT_JAVA_SERVER_SOCKET_PORT_ORDER;
	}
	
	public String[] getOffloadNodePortList() {
		if (NODEJS_SERVER_SOCKET_PORT_ORDER != null && NODEJS_SERVER_SOCKET_PORT_ORDER.length > 0) {
			return NODEJS_SERVER_SOCKET_PORT_ORDER;
		}
		return DEFAULT_AGENT_NODEJS_SERVER_SOCKET_PORT_ORDER;
	}
}
