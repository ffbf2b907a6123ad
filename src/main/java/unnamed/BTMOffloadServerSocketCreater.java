/*
 * A daemon thread that keeps the agent's Java and Node.js BTM offload socket servers open or
 * closed to match current settings. After an optional startup delay it runs a single container
 * host check, then loops forever. Each cycle reads the socket configuration from
 * "eg_agentTests.ini" and the agent's current tests, starts a server that is not running when the
 * offload port flag is set or a matching test is present, and otherwise closes a server that was
 * started. checkHostType must run first because it writes the container flag and bind IP into the
 * shared SocketIpSelectorUtil that the Java server start reads. Failed cycles are counted and
 * drive a one-minute or fifteen-minute back-off.
 */
package unnamed;

import com.eg.EgAgentInfo;
import com.eg.EgInstallInfo;
import com.eg.apm.APMDiscoveryLogger;
import com.eg.apm.APMUtils;
import com.eg.apm.AgentJavaSocketServer;
import com.eg.apm.AgentNodeSocketServer;
import com.eg.apm.AgentStartupLogger;
import com.eg.apm.ApmConfigManager;
import com.eg.apm.BTMOffloadAPMSocketConfiguration;
import com.eg.apm.SocketIpSelectorUtil;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

public class BTMOffloadServerSocketCreater extends Thread {
	
	private String logPrefix = " [BTMOffloadServerSocketCreater] ";
	private static final String threadName = "BTM_Offload_Server_Socket_Creator";	
	/**
	 * Shared singleton: checkHostType writes the container flag and bind IP into it, and
	 * socket4JavaTechnology reads the flag back when starting the Java server.
	 */
	private SocketIpSelectorUtil javaSocketUtil = null;
	
	public BTMOffloadServerSocketCreater() {
		super();
		setName(threadName);
		// Daemon, so this endless loop never keeps the JVM alive by itself.
		setDaemon(true);
		AgentStartupLogger.logger.trace("{} {} thread initiated !!!",logPrefix,threadName);
		javaSocketUtil =SocketIpSelectorUtil.getInstance();
	}

	public void run()  {
		// The delay applies once, before host detection and the first cycle, not before every
		// cycle.
		if (ApmConfigManager.getInstance().isBtmOffloadPortStartupDelayEnabled()) {
			AgentStartupLogger.logger.info("{} {} - BTM offload server socket will start after {} milliseconds ",
					logPrefix, threadName, ApmConfigManager.getInstance().getBtmOffloadPortStartupDelayPeriod());
			suspendThread(ApmConfigManager.getInstance().getBtmOffloadPortStartupDelayPeriod());
		}
		AgentStartupLogger.logger.trace("{} {} started !!!",logPrefix,threadName);	
		// Host detection runs once per thread run, so a container state that changes later is not
		// seen until the thread is recreated.
		checkHostType();
		// counter holds the number of consecutive failed cycles; MAX_ATTEMPT is the count after
		// which the back-off grows from one minute to fifteen.
		long counter = 0,MAX_ATTEMPT = 15;
		while(true) {
			try {
				// Read again each cycle, so a change to the offload port flag or check interval
				// takes effect on the next cycle.
				BTMOffloadAPMSocketConfiguration btmOffloadAPMSocketConfiguration = BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini");
				boolean openOffloadPort = btmOffloadAPMSocketConfiguration.isOpenOffloadPort();
				AgentStartupLogger.logger.trace("{} Open Java BTM Offload Server Socket Port : {}",logPrefix,openOffloadPort);
				EgAgentInfo agentInfo = new EgAgentInfo("agent");
				ArrayList currentTests = agentInfo.getCurrentTests();
				AgentStartupLogger.logger.trace("{} Current tests:  {} ",logPrefix,currentTests);
			
				// Java is handled before Node.js, so if the Java step throws, the Node.js step is
				// skipped for that cycle.
				socket4JavaTechnology(btmOffloadAPMSocketConfiguration, openOffloadPort, currentTests);
				socket4NodeJsTechnology(btmOffloadAPMSocketConfiguration, openOffloadPort, currentTests);;

				// Wait for the configured check interval (minutes) before the next cycle
				suspendThread(btmOffloadAPMSocketConfiguration.getCheckInterval() * 60L * 1000L * 1L);
				// Reset only after a full successful cycle, so the long back-off needs more than
				// 15 failures in a row; with a check interval of 5 the wait above is 300000 ms.
				counter = 0;
			} catch (Throwable t) {
				t.printStackTrace();
				counter++;
				AgentStartupLogger.logger.error("{} Counter : {}, Error occurred in BTMOffloadServerSocketCreater ",logPrefix,counter,t);
				// Each Throwable, including Errors, is logged and followed by a back-off sleep, so
				// the loop never exits.
				printWarning(counter, MAX_ATTEMPT);
			} 
		}
	}

	/**
	 * Counters 1 to 15 sleep one minute; 16 and above sleep fifteen minutes each time, because the
	 * counter keeps growing until a successful cycle resets it.
	 */
	private void printWarning(long counter, long MAX_ATTEMPT) {
		if(counter > MAX_ATTEMPT) {
			AgentStartupLogger.logger.warn("{}   Error in BTMOffloadServerSocketCreater, {} - Maximum number of re-attempt completed, 15 mins sleep before next attempt",
					logPrefix,MAX_ATTEMPT);
			suspendThread(15L * 60L * 1000L);
		} else {
			AgentStartupLogger.logger.error("{}  Error occurred in BTMOffloadServerSocketCreater, One minute sleep before next attempt, Current counter : {} ",
					logPrefix,counter);
			suspendThread(1L * 60L * 1000L);
		}
	}

	private void socket4NodeJsTechnology(BTMOffloadAPMSocketConfiguration btmOffloadAPMSocketConfiguration, boolean openOffloadPort, ArrayList currentTests) throws Error, Exception {
		boolean socketsStarted =  AgentNodeSocketServer.isSocketServerStarted();
		boolean isRunningNodeJsBTMTests = isOffloadNodeJsTestsEnabled(currentTests);
		AgentStartupLogger.logger.trace("{} Is any  NodeJS BTM test(s) running ? : {}",logPrefix,isRunningNodeJsBTMTests);
		// Close only when the port is not forced open and no Node.js BTM test runs; the inner
		// check adds socketsStarted so a server that was never started is not closed.
		if(!openOffloadPort && !isRunningNodeJsBTMTests) {
			try {
				if(!openOffloadPort && !isRunningNodeJsBTMTests && socketsStarted) {
					AgentNodeSocketServer.closeServerSocket();
				}
			}catch(Exception e) {
				AgentStartupLogger.logger.error("{} Unable to close BTM Offload NodeJS socket server {}",logPrefix,e);
				// Wrapped and rethrown so run counts the failure and backs off.
				throw new Exception(e);
			}
		}else {
			try {	
				if(!socketsStarted) {
					AgentNodeSocketServer.startServer(btmOffloadAPMSocketConfiguration);
					System.out.println(new Date() + " BTM Offload NodeJS Server Socket Started : "+ true);
				}
			}catch(Exception e) {
				AgentStartupLogger.logger.error("{} Unable to Start Offload NodeJS Server with Agent : {}",logPrefix,e);
				throw new Exception(e);
			}
		}		
	}
	

	/**
	 * Same decision as the Node.js variant, but driven by the Java BTM tests and passing the
	 * container flag to the server start.
	 */
	private void socket4JavaTechnology(BTMOffloadAPMSocketConfiguration btmOffloadAPMSocketConfiguration, boolean openOffloadPort, ArrayList currentTests) throws Error, Exception {
		boolean socketsStarted =  AgentJavaSocketServer.isSocketServerStarted();
		boolean isRunningBTMTests = isOffloadTestsEnabled(currentTests);
		AgentStartupLogger.logger.trace("{} Is any Java BTM test(s) running ? : {} & Is server socket already created ? : {} ",logPrefix,isRunningBTMTests,socketsStarted);
		if(!openOffloadPort && !isRunningBTMTests) {
			try {
				if(!openOffloadPort && !isRunningBTMTests && socketsStarted) {
					AgentJavaSocketServer.closeServerSocket();
				}
			}catch(Exception e) {
				AgentStartupLogger.logger.error("{} Unable to close BTM Offload socket server {}",logPrefix,e);
				throw new Exception(e);
			}
		}else {
			try {	
				if(!socketsStarted) {
					// isContainerzHost reflects what checkHostType set before the loop began.
					AgentJavaSocketServer.startServer(btmOffloadAPMSocketConfiguration,javaSocketUtil.isContainerzHost());
					System.out.println(new Date() + " BTM Offload Server Socket Started : "+ true);
				}
			}catch(Exception e) {
				AgentStartupLogger.logger.error("{} Unable to Start Offload Server with Agent : {}",logPrefix,e);
				throw new Exception(e);
			}
		}		
	}
	
	/**
	 * Returns null on Windows, which makes checkHostType skip all container detection there.
	 */
	private DockerContainers getDockerInstance() {
		DockerContainers dockConObj = null;
		if(!EgInstallInfo.isWindows) {
			dockConObj = DockerContainers.getDockerContainerInstance();
		}
		return dockConObj;
	}
	
	/**
	 * Any exception, including an interrupt, is swallowed, so an interrupt only shortens the
	 * current wait and the loop carries on.
	 */
	private void suspendThread(long timePeriod) {
		try {
			Thread.sleep(timePeriod);
		} catch (Exception e) {
		}
	}
	
	/**
	 * True when the list has "BusinessTransTest" or "KBusinessTransTest"; a null or empty list
	 * gives false.
	 */
	private boolean isOffloadTestsEnabled(ArrayList currentTests) {
		boolean isRunningTest = false;
		try {
			if (currentTests != null && currentTests.size() > 0
					&& (currentTests.contains("BusinessTransTest") || currentTests.contains("KBusinessTransTest")))
				isRunningTest = true;
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Unable to check BTM offload testes {} ",logPrefix,e);
		}
		return isRunningTest;
	}
	
	/**
	 * Same rule as isOffloadTestsEnabled, for "NodeTransTest" or "KNodeTransTest".
	 */
	private boolean isOffloadNodeJsTestsEnabled(ArrayList currentTests) {
		boolean isRunningTest = false;
		try {
			if (currentTests != null && currentTests.size() > 0
					&& (currentTests.contains("NodeTransTest") || currentTests.contains("KNodeTransTest")))
				isRunningTest = true;
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Unable to check NodeJS BTM offload testes {} ",logPrefix,e);
		}
		return isRunningTest;
	}
	
	/**
	 * Docker is checked first; CRI-O is probed only when a DockerContainers instance exists but
	 * does not report a Docker server.
	 */
	private void checkHostType() {
		boolean isDockerHost = false, isCrioHost = false;
		DockerContainers dockConObj = getDockerInstance();
		if(dockConObj != null) {
			
			isDockerHost = dockConObj.isDockerServer;
			if(isDockerHost) {
				
				javaSocketUtil.setIsContainerZHost(true);
				String ip = dockConObj.getDockerHostInternalIp();
				// A loopback Docker internal IP is replaced by the agent address, and the agent-IP
				// bind flag is set only when that address is not loopback.
				if(ip.equalsIgnoreCase("127.0.0.1")) {
					String agentIp = getAgentIp();
					AgentStartupLogger.logger.trace("{} Agent IP for binding : {} ",logPrefix,agentIp);
					javaSocketUtil.setContainerHostIp(agentIp, AgentStartupLogger.logger);
					if(!agentIp.equalsIgnoreCase("127.0.0.1")) {
						javaSocketUtil.setAgentIpAsBindIp(true);
						AgentStartupLogger.logger.warn("{} INFO:- This Host found as a docker environment,but unable to find docker internal IP address. Using Agent Host IP address as a Offload Socket bind IP : {}",logPrefix,agentIp);
					}
				}else {
					javaSocketUtil.setContainerHostIp(ip, AgentStartupLogger.logger);
				}
			}else {// Crio server check
				// For CRI-O the agent address is always used and the bind flag always set, even
				// when getAgentIp fell back to 127.0.0.1.
				isCrioHost = isCrioContainer();
				if(isCrioHost) {
					javaSocketUtil.setIsContainerZHost(true);
					String agentIp = getAgentIp();
					AgentStartupLogger.logger.trace("{} Agent IP for binding : {} ",logPrefix,agentIp);
					javaSocketUtil.setContainerHostIp(agentIp, AgentStartupLogger.logger);
					javaSocketUtil.setAgentIpAsBindIp(true);
				}
			}
		}
		AgentStartupLogger.logger.info("{} isDockerHost : {} , isCrioHost : {}, dockConObj : {}",logPrefix,isDockerHost,isCrioHost,dockConObj);	
	}
	
	private String getAgentIp() {
		String ip = "127.0.0.1";
		try {
			String localHostName = InetAddress.getLocalHost().getHostName();
			InetAddress inetAddress[] = InetAddress.getAllByName(localHostName);
			AgentStartupLogger.logger.trace("{} localHostName : {} & InetAddress : {} ",logPrefix,localHostName,inetAddress);

			if (inetAddress != null && inetAddress.length >= 1) {
				for (int i = 0; i < inetAddress.length; i++) {
					InetAddress address = inetAddress[i];
					AgentStartupLogger.logger.trace("{} Ip Address : {} ",logPrefix,address.getHostAddress());
					if ((address != null) && APMUtils.isLoopbackAddress(address)) {
						continue;
					}
					String ipAddr = address.getHostAddress();
					if (ipAddr != null && !ipAddr.startsWith("169.254.") && ipAddr.indexOf(":") <= 0) {
						ip = ipAddr;
						break;
					}
				}
			}
		} catch (UnknownHostException e) {
			AgentStartupLogger.logger.error("{} Exception occurred while getting agent Ip {}",logPrefix,e);
		}
		return ip;
	}
	
	/**
	 * Non-Linux hosts and hosts without /var/run/crio/crio.sock give false at once; otherwise the
	 * crictl output, or the ps listing when crictl prints nothing, is scanned.
	 */
	public boolean isCrioContainer() {
		String osName = System.getProperty("os.name").toLowerCase();		
		String tag     = "[CrioHostFinder]";
		boolean isCrio = false;
		try {
			EgUtilities egUtil = EgUtilities.createInstance();
			ArrayList cmdOut = null; 
			String cmd = "";
			int i,len; 
			if (osName.indexOf("linux") < 0) return isCrio;
			File crioSok = new File("/var/run/crio/crio.sock");
			if (!crioSok.exists()) {
				APMDiscoveryLogger.discoveryLogger.info("{} {} No CRIO SOCK found ",logPrefix,tag);
				return false;
			}

			boolean isCrictlInstalled = true;
			cmd = "crictl";
			cmdOut = egUtil.getCommandOutputLines(cmd);				
			APMDiscoveryLogger.discoveryLogger.warn("{} {} [EG_EVENT_INFO] crio cmd:  {} & output: {} ",logPrefix,tag,cmd,cmdOut);

			// The ps fallback runs only when crictl produced no lines.
			if ((cmdOut == null || cmdOut.size() == 0) && isCrictlInstalled) {
				cmd = "ps -aef | grep \"crio.sock\"";
				cmdOut = egUtil.getCommandOutputLines(cmd);	
				APMDiscoveryLogger.discoveryLogger.warn("{} [EG_EVENT_INFO] {} crio ps cmd  {} & output: {} ",logPrefix,tag,cmd,cmdOut);
			}
			
			if (cmdOut == null || cmdOut.size() == 0 ){
				 return false; } 
			len = cmdOut.size();
			for(i=0;i<len;i++) {
				String cmdLine = (String)cmdOut.get(i);
				cmdLine = cmdLine.trim();
				if (cmdLine == null)    continue;
				// The first line containing "image" or "crio.sock", compared case-insensitively,
				// marks the host as CRI-O and ends the scan.
				if (cmdLine.toLowerCase().indexOf("image") >= 0) {
					APMDiscoveryLogger.discoveryLogger.info("{} {} CRIO image found",logPrefix,tag);
					isCrio = true;
					break;
				} else if (cmdLine.toLowerCase().indexOf("crio.sock") >= 0) {
					APMDiscoveryLogger.discoveryLogger.info("{} {} CRIO SOCK found in the process list ",logPrefix,tag);
					isCrio = true;
					break;
				} 
			}
		} catch (Exception e) {
			// Exceptions are logged and the method returns false, so a failed probe reads as a
			// non-CRI-O host.
			APMDiscoveryLogger.discoveryLogger.warn("{} {} Exception occurred ",logPrefix,tag,e);
		}
		return isCrio;
	}
}
