/*
 * Holds, in one shared instance, the container-host facts that decide the offload servers' bind
 * IP, and records the IP a server actually bound. The fields are volatile, so values set by one
 * thread are seen by the threads that start the sockets, without locking.
 */
package com.eg.apm;

import org.slf4j.Logger;

/*
* The IP that the BTM offload servers bind to on container hosts, and the IP
* they listen on.
*/
public class SocketIpSelectorUtil
{
	private static final SocketIpSelectorUtil instance = new SocketIpSelectorUtil();
	private volatile String containerHostIp = null;
	private volatile String listeningIp = null;
	private volatile boolean containerzHost = false;
	private volatile boolean agentIpAsBindIp = false;

	public static SocketIpSelectorUtil getInstance()
	{
		return instance;
	}

	public boolean isContainerHostIpAvailable()
	{
		// An IP that is null or only whitespace counts as unavailable, so getBindIP falls through
		// to the configured default.
		return containerHostIp != null && containerHostIp.trim().length() > 0;
	}

	public String getContainerHostIp()
	{
		return containerHostIp;
	}

	public void setContainerHostIp(String ip, Logger logger)
	{
		containerHostIp = ip;
		logger.info("[SocketIpSelectorUtil] Container host IP for the offload socket: {}", ip);
	}

	public boolean isAgentIPAssignedAsBindIp()
	{
		return agentIpAsBindIp;
	}

	public void setAgentIpAsBindIp(boolean agentIpAsBindIp)
	{
		this.agentIpAsBindIp = agentIpAsBindIp;
	}

	public void setListeningIp(String ip)
	{
		listeningIp = ip;
	}

	public boolean isContainerzHost()
	{
		return containerzHost;
	}

	public void setIsContainerZHost(boolean containerzHost)
	{
		this.containerzHost = containerzHost;
	}
}
