/*
 * Starts, at most once per JVM, the server socket for NodeJS offload clients, then a daemon thread
 * running ClientSocketListener in JSON-lines mode over a worker pool of its own. The configured
 * Node port is tried first, then each port-list entry until a bind succeeds. The instance, socket
 * and pool are static and shared with isSocketServerStarted and closeServerSocket, which clears
 * all three so a later startServer can build a new server.
 */
package com.eg.apm;

import com.eg.jtm.ThreadPoolManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Date;

/**
 * Starts the NodeJS BTM Offload server socket: as AgentJavaSocketServer, on the NodeJS port and
 * port list, with a worker pool of its own; its clients send JSON lines (see ClientSocketListener).
 */
public final class AgentNodeSocketServer extends AgentSocketServer {
	private static AgentNodeSocketServer instance = null;
	private static ServerSocket serverSocket = null;
	private static ThreadPoolManager pool = null;
	private static final String logPrefix = " [AgentNodeSocketServer] NodeJS - ";
	private static final long AGENT_SOCKET_RETRY_SLEEP_DURATION = 1000;

	private AgentNodeSocketServer(BTMOffloadAPMSocketConfiguration offloadAPMSocketConfiguration) {
		try {
			String ip = getBindIP(offloadAPMSocketConfiguration, SocketIpSelectorUtil.getInstance());
			boolean socketCreated = isSocketCreated(offloadAPMSocketConfiguration.getOffloadNodeServerSocketPort(), ip);
			String[] portList = offloadAPMSocketConfiguration.getOffloadNodePortList();
			// The loop stops at the first port that binds; with a null list only the primary port
			// is tried.
			for (int i = 0; !socketCreated && portList != null && i < portList.length; i++) {
				int port = -1;
				try {
					port = Integer.parseInt(portList[i]);
				} catch (Exception e) {
				}
				// An entry that does not parse keeps -1 and, like any port up to 1024, is skipped
				// with a warning and no wait.
				if (port <= 1024) {
					AgentStartupLogger.logger.warn("{}  Invalid Port No {} is specified.", logPrefix, portList[i]);
					continue;
				}
				sleepMethod(AGENT_SOCKET_RETRY_SLEEP_DURATION);
				// The bind IP is worked out again for each port, so a container host IP set in the
				// meantime is used.
				socketCreated = isSocketCreated(port, getBindIP(offloadAPMSocketConfiguration, SocketIpSelectorUtil.getInstance()));
			}
			if (socketCreated) {
				pool = new ThreadPoolManager("BTM_Offload_NodeJS_Worker", offloadAPMSocketConfiguration.getOffloadWorkers(), offloadAPMSocketConfiguration.getQueueSize());
				Thread socketListenerThread = new Thread(new ClientSocketListener(serverSocket, pool, true));
				socketListenerThread.setName("NodeJS Client Socket Listener");
				socketListenerThread.setDaemon(true);
				socketListenerThread.start();
			} else {
				AgentStartupLogger.logger.error("{} Unable to create agent server socket, returning without socket creation ... ", logPrefix);
			}
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Unable to create server socket due to {} ... ", logPrefix, e);
		}
	}

	private boolean isSocketCreated(int port, String ip) {
		serverSocket = createServerSocket(serverSocket, port, ip);
		if (serverSocket == null)
			return false;
		System.out.println(new Date() + logPrefix + " BTM Offload Server Socket running on port -  " + ip + ":" + port);
		AgentStartupLogger.logger.warn("{} INFO :- BTM Offload Server Socket running on port - {}:{} ", logPrefix, ip, port);
		SocketIpSelectorUtil.getInstance().setListeningIp(ip);
		return true;
	}

	private String getBindIP(BTMOffloadAPMSocketConfiguration offloadAPMSocketConfiguration, SocketIpSelectorUtil ipSelectorUtil) {
		if (offloadAPMSocketConfiguration.isCustomIPAvailable())
			return offloadAPMSocketConfiguration.getCustomOffloadServerSocketIP();
		if (ipSelectorUtil.isContainerzHost() && ipSelectorUtil.isContainerHostIpAvailable())
			return ipSelectorUtil.getContainerHostIp();
		return offloadAPMSocketConfiguration.isBindLocalHostOnly() ? "127.0.0.1" : "0.0.0.0";
	}

	public static boolean isSocketServerStarted() {
		// Both are required, because a constructor whose binds all failed still leaves instance
		// set.
		return instance != null && serverSocket != null;
	}

	public static AgentNodeSocketServer startServer(BTMOffloadAPMSocketConfiguration offloadAPMSocketConfiguration) {
		// The lock makes concurrent first callers share one instance; an instance whose bind
		// failed is returned again, not retried.
		synchronized (AgentNodeSocketServer.class) {
			if (instance == null)
				instance = new AgentNodeSocketServer(offloadAPMSocketConfiguration);
		}
		return instance;
	}

	public static void closeServerSocket() {
		if (serverSocket != null && !serverSocket.isClosed()) {
			try {
				serverSocket.close();
				serverSocket = null;
				AgentStartupLogger.logger.warn("{} eG APM - NodeJS BTM Offload Server Socket Closed", logPrefix);
			} catch (IOException e) {
				AgentStartupLogger.logger.error("{} I/O Error when try to close server socket port  : {}", logPrefix, e);
			}
		}
		// Closing the socket makes the listener's accept throw and its loop end; the instance is
		// cleared even if the close failed.
		instance = null;
		if (pool != null) {
			pool.shutdown();
			pool = null;
		}
	}
}
