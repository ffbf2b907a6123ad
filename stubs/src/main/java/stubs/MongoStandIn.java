// Stands in for a MongoDB server's serverStatus: mongo-java-server, with the status fields from the tester's JSON file.
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.ServerVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.exception.MongoServerException;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* The status file is read anew on every serverStatus; each of its top-level
* keys replaces or adds to the server's own status fields.
*/
public class MongoStandIn extends MemoryBackend
{
	private final Path statusFile;

	private MongoStandIn(Path statusFile)
	{
		this.statusFile = statusFile;
	}

	public static MongoServer start(int port, Path statusFile)
	{
		MongoServer server = new MongoServer(new MongoStandIn(statusFile).version(ServerVersion.MONGO_5_0));
		server.bind(new InetSocketAddress("127.0.0.1", port));
		return server;
	}

	public static void main(String[] args)
	{
		MongoServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("MongoStandIn listening on 127.0.0.1:" + server.getLocalAddress().getPort());
	}

	@Override
	public de.bwaldvogel.mongo.bson.Document getServerStatus()
	{
		// The file's fields replace live values, so they stay fixed between calls, unlike a real
		// server's counters, and an unreadable file fails the command.
		de.bwaldvogel.mongo.bson.Document status = super.getServerStatus();
		org.bson.Document file;
		try
		{
			file = org.bson.Document.parse(Files.readString(statusFile));
		}
		catch(Exception e)
		{
			throw new MongoServerException("status file " + statusFile + ": " + e);
		}
		for(Map.Entry entry : file.entrySet())
			status.put((String) entry.getKey(), convert(entry.getValue()));
		return status;
	}

	private static Object convert(Object value)
	{
		if(value instanceof org.bson.Document)
		{
			de.bwaldvogel.mongo.bson.Document document = new de.bwaldvogel.mongo.bson.Document();
			for(Map.Entry entry : ((org.bson.Document) value).entrySet())
				document.put((String) entry.getKey(), convert(entry.getValue()));
			return document;
		}
		if(value instanceof List)
		{
			List list = new ArrayList();
			for(Object item : (List) value)
				list.add(convert(item));
			return list;
		}
		return value;
	}
}
