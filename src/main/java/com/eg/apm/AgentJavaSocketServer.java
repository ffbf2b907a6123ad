/*
 * Binds the Java BTM offload server socket, falling back through a list of alternate ports, and
 * hands the bound socket to a daemon listener thread backed by a worker thread pool. startServer
 * builds the single instance once, and its constructor picks a bind IP with getBindIP and tries
 * ports through isSocketCreated. For container, agent-IP or custom-IP setups, it also rewrites
 * config.props files and the packaged zip with the chosen IP and port. The socket and instance are
 * static state shared by all methods. closeServerSocket closes the socket, clears both fields and
 * clears the thread pool, so a later startServer call can build again.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.jtm.BTMConstants;
import com.eg.jtm.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Date;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Starts the Java BTM Offload server socket and hands it off to the client socket listener.
 * The is single entry point to the Offload Service
 */
public final class AgentJavaSocketServer extends AgentSocketServer{
	/**
	 * Set by startServer even when no socket could be bound, and reset only by closeServerSocket.
	 */
	private static AgentJavaSocketServer instance = null;
	/**
	 * Holds the bound socket, and a non-null value is the only test isServerSocketCreated applies.
	 */
	private static ServerSocket serverSocket = null;
	private static final String logPrefix = " [AgentJavaSocketServer] Java - ";
	private static final long AGENT_SOCKET_RETRY_SLEEP_DURATION = 1000;
    /**
     * With zero, the retry loop breaks after its first pass, so each fallback port gets exactly
     * one bind attempt, preceded by a 1000 ms sleep.
     */
    private static final int AGENT_SOCKET_MAX_RETRY_ATTEMPTS = 0;

    private AgentJavaSocketServer(BTMOffloadAPMSocketConfiguration offloadAPMSocketConfiguration, boolean isContainerZ) {
        boolean socketCreated = false;
        try {
            // If a socket is already stored, no bind is tried and socketCreated stays false, so
            // the finally block takes the error branch and starts no listener.
            if (!isServerSocketCreated()) {
                int port = offloadAPMSocketConfiguration.getOffloadJavaServerSocketPort();
                boolean localHost = offloadAPMSocketConfiguration.isBindLocalHostOnly();
                SocketIpSelectorUtil ipSelectorUtil = SocketIpSelectorUtil.getInstance();
                AgentStartupLogger.logger.info("{} isBindLocalHostOnly? {} , isContainerZHost? {} , isContainerHostIpAvailable? {} ",
                                logPrefix, localHost, isContainerZ, ipSelectorUtil.isContainerHostIpAvailable());
                String ip = getBindIP(offloadAPMSocketConfiguration, ipSelectorUtil, isContainerZ, localHost);
                AgentStartupLogger.logger.info("{} Bind IP is {} ", logPrefix, ip);
                socketCreated = isSocketCreated(offloadAPMSocketConfiguration, isContainerZ, port, ip,ipSelectorUtil );
                if (!socketCreated) {
                    String[] portList = offloadAPMSocketConfiguration.getOffloadJavaPortList();
                    if (null != portList && portList.length > 0) {
                        for (int i = 0; i < portList.length; i++) {
                            String currentPort = portList[i];
                            // An entry that does not parse as an integer is logged and skipped
                            // without any bind attempt.
                            port = -1;
                            try {
                                port = Integer.parseInt(currentPort);
                            } catch (Exception e) {
                                AgentStartupLogger.logger.warn("{}  Invalid Port No {} is specified.", logPrefix, currentPort);
                                continue;
                            }
                            // Ports of 1024 and below, including negative numbers, are rejected
                            // with a warning.
                            if (port > 1024) {
                                // Once a bind succeeds, the remaining list entries are still
                                // parsed and checked, but no further bind is attempted.
                                if( !socketCreated ){
                                int retry = 1;
                                while( !socketCreated ){
                                    sleepMethod(AGENT_SOCKET_RETRY_SLEEP_DURATION);
                                    // The bind IP is worked out again from the configuration and
                                    // the selector on every attempt rather than reusing ip.
                                    String ip1 = getBindIP(offloadAPMSocketConfiguration, ipSelectorUtil, isContainerZ, localHost);
                                    AgentStartupLogger.logger.debug("{}  Using {}  Re-attempt {}  to create server socket ...", logPrefix, port, retry);
                                    socketCreated =   isSocketCreated(offloadAPMSocketConfiguration, isContainerZ, port, ip1, ipSelectorUtil);
                                    // Trace: retry starts at 1, so after the first attempt 1 > 0
                                    // holds and the loop exits, whether or not that attempt bound.
                                    if(retry > AGENT_SOCKET_MAX_RETRY_ATTEMPTS){
                                        break;
                                    }
                                    retry = retry + 1;
                                }
                                }
                            } else {
                                AgentStartupLogger.logger.warn("{}  Invalid Port No {} is specified.", logPrefix, port);
                            }
                        }
                    }
                 }
            }
        } catch (Exception e) {
            AgentStartupLogger.logger.error("{} Unable to create server socket due to {} ... ", logPrefix, e);
        } finally {
            // Runs even after an exception, and the listener is started only when some bind
            // succeeded.
            if (socketCreated) {
                AgentStartupLogger.logger.info("{} Agent Server Socket has been created successfully ", logPrefix);
                // The worker pool is sized from the configured offload workers and queue size
                // before the listener thread is created.
                ThreadPoolManager.getThreadPoolManager(true,
                                offloadAPMSocketConfiguration.getOffloadWorkers(),
                                offloadAPMSocketConfiguration.getQueueSize());
                ClientSocketListener socketListener = new ClientSocketListener(serverSocket);
                Thread socketListenerThread = new Thread(socketListener); // Instance of a Client Socket Listener Thread
                socketListenerThread.setName("Client Socket Listener");
                // As a daemon, the listener thread does not keep the JVM alive on its own.
                socketListenerThread.setDaemon(true);
                socketListenerThread.start();
                AgentStartupLogger.logger.debug("{} Server Socket instance is handed off to ClientSocketListener !!!",
                                logPrefix);
           } else {
                AgentStartupLogger.logger.error("{} Unable to create agent server socket, returning without socket creation ... ", logPrefix);
           }
        }
    }

    /**
     * Binds through createServerSocket unless port is -1, and reports success whenever
     * serverSocket ends up non-null, so a socket stored earlier also counts. On success, it
     * rewrites the config files when needed and records the IP on the selector.
     */
    private boolean isSocketCreated(BTMOffloadAPMSocketConfiguration offloadAPMSocketConfiguration, boolean isContainerZ, int port, String ip, SocketIpSelectorUtil ipSelectorUtil ) {
            boolean created = false;
            if (port != -1) {
                serverSocket = createServerSocket(serverSocket, port, ip);
            }

            if (serverSocket != null) {
                created = true;
                System.out.println(new Date() + logPrefix + " BTM Offload Server Socket running on port -  "
                                + ip + ":" + port);

                AgentStartupLogger.logger.warn("{} INFO :- BTM Offload Server Socket running on port - {}:{} ",
                                logPrefix, ip, port);
                  // Config files are rewritten only for container runs, an agent IP used as bind
                  // IP, a custom IP or an available container host IP.
                  if(isContainerZ || ipSelectorUtil.isAgentIPAssignedAsBindIp() ||
                                         offloadAPMSocketConfiguration.isCustomIPAvailable() || ipSelectorUtil.isContainerHostIpAvailable())
                                updateBtmFiles(ip, port);
                ipSelectorUtil.setListeningIp(ip);
            }
            return created;
    }

    private String getBindIP(BTMOffloadAPMSocketConfiguration offloadAPMSocketConfiguration, SocketIpSelectorUtil ipSelectorUtil, boolean isContainerZ, boolean localHost) {
        String ip = offloadAPMSocketConfiguration.getOffloadServerSocketIP();
        if(offloadAPMSocketConfiguration.isCustomIPAvailable()) {
            ip = offloadAPMSocketConfiguration.getCustomOffloadServerSocketIP();
        }else if(isContainerZ && ipSelectorUtil.isContainerHostIpAvailable()) {
            ip = ipSelectorUtil.getContainerHostIp(); // override with container host IP to listen
        }else {
            if(!localHost) {
                ip = "0.0.0.0";
            } else if(localHost) {
                ip = "127.0.0.1";
            }
        }
        return ip;
    }

    /**
     * Updates the default config.props, then the container mount copy, then the config.props
     * inside the source zip. An exception at any step is logged and skips every step after it.
     */
    private void updateBtmFiles(String ip, int port) {
        try {

            String targetConfigPropPath = EgInstallInfo.getInstallDir()+ BTMConstants.apmOffloadFolderPath +
                    "default"+BTMConstants.fileSeperator+"config.props";
            updateToOffloadConfigProperties(targetConfigPropPath, ip, port);

            // To Handle containerZ scenarios
            updateMountPathConfigs(ip, port);

            APMFileOperations apmFileOperations = new APMFileOperations();

            String filePath = EgInstallInfo.getInstallDir()+ BTMConstants.apmOffloadFilePathTemp+"ipupdate";
           // BTM Default folder update
            String targetZipFilePath = EgInstallInfo.getInstallDir() + BTMConstants.javaApmSrcZipFilePath;
            String defaultZip = EgInstallInfo.getInstallDir() + BTMConstants.apmOffloadFolderPath+"btm_default.zip";
            File file =  new File(defaultZip);
            // The backup is copied only when it is missing, so it keeps the zip as it was before
            // the first rewrite.
            if( !file.exists() )
                apmFileOperations.copyFile(new File(targetZipFilePath), file);
            // unzip the path
            apmFileOperations.unZip(targetZipFilePath, filePath);
            targetConfigPropPath = filePath + BTMConstants.fileSeperator + "config.props";
            updateToOffloadConfigProperties(targetConfigPropPath, ip, port);
            // zip the folder
            apmFileOperations.zipDirectory(new File(filePath), targetZipFilePath);
            // delete the unzip folder
            apmFileOperations.deleteDirectory(filePath);

        } catch (Exception e) {
            AgentStartupLogger.logger.error("{} Exception Occurred while updating btm files {} ",logPrefix, e);
        }
    }

    /**
     * Acts only when ContainersService reports a valid mount path. The file there must already
     * exist and be writable, because it is edited in place and never created.
     */
    private void updateMountPathConfigs(String ip, int port) {
        ContainersService containersService = ContainersService.getInstance();

        AgentStartupLogger.logger.warn("{} [EG_EVENT_INFO] eG Agent is running as a DAEMON-SET : {},  " +
                        "Container Runtime exits : {} !!!", logPrefix, containersService.isDaemonSet(),  containersService.isContainerZ());

        if( containersService.isValidForMountPath() ) {

            String mountPath = containersService.getMountPath()+"/config.props";

            boolean isMountPathAvailable = false;
            boolean canWritePath = false;

            try {
                File agentConfigFile = new File(mountPath);
                if (agentConfigFile.exists()) {
                    isMountPathAvailable = true;
                    if (agentConfigFile.canWrite()) {
                        canWritePath = true;
                    }
                }
            }catch (Exception e){
                // A failure while checking the file is logged, and the path is then treated as
                // unavailable.
                AgentStartupLogger.logger.warn("{} Unable to find mount path  {} ", logPrefix, mountPath, e);
            }

            AgentStartupLogger.logger.warn("{} [EG_EVENT_INFO] {} - isMountPathAvailable : {} , canWrite : {} ", logPrefix,
                            mountPath, isMountPathAvailable, canWritePath);
            if( isMountPathAvailable && canWritePath )
                updateToOffloadConfigProperties(mountPath, ip, port);
            else
                AgentStartupLogger.logger.warn("{}  eG Agent running as a daemonset, but unable to " +
                                "find {} path to update the offload socket ip details", logPrefix, mountPath);

        }

    }

    /**
     * Loads the existing properties file, sets AGENT_PORT to the port, and sets both AGENT_IP and
     * AGENT_CONTAINER_IP to the same bind IP before saving. Errors are logged and not thrown, so
     * callers carry on with their other files.
     */
    private void updateToOffloadConfigProperties(String targetConfigPropPath , String ip , int port)
     {
         try{
             PropertiesConfiguration propertiesConfiguration = new PropertiesConfiguration(targetConfigPropPath);
             propertiesConfiguration.setProperty("AGENT_PORT", port );
             propertiesConfiguration.setProperty("AGENT_IP", ip);
             propertiesConfiguration.setProperty("AGENT_CONTAINER_IP", ip);
             propertiesConfiguration.save();
             AgentStartupLogger.logger.warn("{} [EG_EVENT_INFO] - {} - Bind IP : {}, Port: {}  - updated Successfully!!",logPrefix, propertiesConfiguration.getFileName(), ip, port );
         }catch (Exception e){
             AgentStartupLogger.logger.error("{} Exception Occurred while updating config.props {} ",logPrefix, e);
         }
    }

    /**
     * True only when both the instance and a stored socket exist, since the instance alone can
     * exist after a failed bind.
     */
    public static boolean isSocketServerStarted() {
		boolean isStarted = false;

		if (AgentJavaSocketServer.instance != null && isServerSocketCreated())
			isStarted = true;

		return isStarted;
	}

	/**
	 * Uses double-checked locking so that only the first call runs the constructor. Later calls
	 * ignore their arguments and return the same instance, even if its bind failed, until
	 * closeServerSocket resets it.
	 */
	public static AgentJavaSocketServer startServer(BTMOffloadAPMSocketConfiguration offloadAPMSocketConfiguration, boolean isContainerZ){
		if (instance == null) {
            synchronized (AgentJavaSocketServer.class) {
                if (instance == null) {
                 instance = new AgentJavaSocketServer(offloadAPMSocketConfiguration, isContainerZ);
                }
            }
        }
		return instance;
	}

	private static boolean isServerSocketCreated() {
		if (serverSocket != null)
			return true;

		return false;
	}

	public static void closeServerSocket() {
		// A socket that is already closed but still stored is left in the field.
		if (serverSocket != null && !serverSocket.isClosed()) {
			try {
				serverSocket.close();
				// Cleared only after close succeeds, so if close throws, the field keeps the
				// socket.
				serverSocket = null;
				AgentStartupLogger.logger.warn("{} eG APM - Java BTM Offload Server Socket Closed", logPrefix);
			} catch (IOException e) {
				AgentStartupLogger.logger.error("{} I/O Error when try to close server socket port  : {}", logPrefix, e);
			}

		}
		if (AgentJavaSocketServer.instance != null) {
			// Resetting the instance lets the next startServer call run the constructor again.
			AgentJavaSocketServer.instance = null;
		}
		// clear the thread pool manager
		ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
		// getInstance yields null when no pool was created, for example after a failed bind, and
		// then this step is skipped.
		if (threadPoolManager != null) {
			threadPoolManager.clearThreadPoolManager();
			threadPoolManager = null;
			AgentStartupLogger.logger.warn("{} Cleared ThreadPoolManager for eG APM - Java BTM", logPrefix);
		}
	}
}
