package com.eg.apm;

import com.eg.jtm.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;

/*
* Accepts the offload clients of a BTM offload server socket and hands each
* connection to a worker of the pool. The message forms:
* - Java port: one Java-serialized java.util.Hashtable per connection (only
*   java.lang and java.util classes are accepted), then the client closes.
* - NodeJS port: UTF-8 lines until the client closes, one JSON object each
*   (a line that is not one is dropped and the next is read); objects become
*   Hashtables, arrays ArrayLists, numbers and booleans Strings, and null
*   values are dropped.
* Each message holds the component's "ID" and one of "DATA" (entity ->
* ArrayList, for JVMDataRepository), "DISCOVERY" (the discovery details for
* APMDiscoveryHelper) or "PROPS" (new JVM properties).
*/
public class ClientSocketListener implements Runnable
{
	private static final String logPrefix = " [ClientSocketListener] ";
	private final ServerSocket serverSocket;
	private final ThreadPoolManager pool;
	private final boolean jsonLines;

	public ClientSocketListener(ServerSocket serverSocket)
	{
		this(serverSocket, ThreadPoolManager.getInstance(), false);
	}

	public ClientSocketListener(ServerSocket serverSocket, ThreadPoolManager pool, boolean jsonLines)
	{
		this.serverSocket = serverSocket;
		this.pool = pool;
		this.jsonLines = jsonLines;
	}

	public void run()
	{
		while(!serverSocket.isClosed())
		{
			final Socket socket;
			try
			{
				socket = serverSocket.accept();
			}
			catch(Exception e)
			{
				return;
			}
			if(pool == null || !pool.execute(() -> handle(socket)))
			{
				AgentStartupLogger.logger.warn("{} No worker for the connection from {}, closing it", logPrefix, socket.getRemoteSocketAddress());
				close(socket);
			}
		}
	}

	private void handle(Socket socket)
	{
		try
		{
			if(jsonLines)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line = null;
				while((line = reader.readLine()) != null)
				{
					try
					{
						if(line.trim().length() > 0)
							dispatch((Map) convert(new JSONParser().parse(line)));
					}
					catch(Exception e)
					{
						AgentStartupLogger.logger.warn("{} Offload line from {} dropped: {}", logPrefix, socket.getRemoteSocketAddress(), e);
					}
				}
			}
			else
			{
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
				dispatch((Map) in.readObject());
			}
		}
		catch(Exception e)
		{
			AgentStartupLogger.logger.warn("{} Offload message from {} dropped: {}", logPrefix, socket.getRemoteSocketAddress(), e);
		}
		finally
		{
			close(socket);
		}
	}

	private static Object convert(Object value)
	{
		if(value instanceof Map)
		{
			Hashtable table = new Hashtable();
			for(Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				Object converted = convert(entry.getValue());
				if(entry.getKey() != null && converted != null)
					table.put(String.valueOf(entry.getKey()), converted);
			}
			return table;
		}
		if(value instanceof List)
		{
			ArrayList list = new ArrayList();
			for(Object item : (List) value)
			{
				Object converted = convert(item);
				if(converted != null)
					list.add(converted);
			}
			return list;
		}
		return value == null ? null : String.valueOf(value);
	}

	public static void dispatch(Map message)
	{
		try
		{
			String id = (String) message.get("ID");
			if(message.get("DATA") != null)
			{
				APMComponentIDRepository.addOffloadComponentID(id);
				JVMDataRepository.setData(id, new Hashtable((Map) message.get("DATA")));
			}
			else if(message.get("DISCOVERY") != null)
				APMDiscoveryHelper.storeAutoDiscoveryDetails((Map) message.get("DISCOVERY"), id);
			else if(message.get("PROPS") != null)
				JVMDataRepository.registerJvmNewProps(id, new Hashtable((Map) message.get("PROPS")));
			else
				AgentStartupLogger.logger.warn("{} Offload message of {} without DATA, DISCOVERY or PROPS dropped", logPrefix, id);
		}
		catch(Exception e)
		{
			AgentStartupLogger.logger.warn("{} Offload message dropped: {}", logPrefix, e);
		}
	}

	private static void close(Socket socket)
	{
		try
		{
			socket.close();
		}
		catch(Exception e)
		{
		}
	}
}
