package com.eg.apm;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

/*
* Base of the agent's BTM offload servers.
*/
public class AgentSocketServer
{
	protected AgentSocketServer()
	{
	}

	// current when it is open, else a new socket bound to ip:port; null when the bind fails
	protected ServerSocket createServerSocket(ServerSocket current, int port, String ip)
	{
		if(current != null && !current.isClosed())
			return current;
		ServerSocket socket = null;
		try
		{
			socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(ip, port));
			return socket;
		}
		catch(Throwable t)
		{
			AgentStartupLogger.logger.warn("[AgentSocketServer] Unable to bind {}:{} : {}", ip, port, t);
			try
			{
				if(socket != null)
					socket.close();
			}
			catch(Exception e)
			{
			}
			return null;
		}
	}

	protected void sleepMethod(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
		}
	}
}
