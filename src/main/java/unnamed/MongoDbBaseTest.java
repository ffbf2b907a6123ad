/*
 * Connects to the MongoDB server at targetHost, runs serverStatus and keeps a few of its parts in
 * a table that getData returns. The constructor reads the port from portNo and reads the
 * credentials and authentication database from the test's parameters. collectMetrics rebuilds the
 * table on each call, so getData only holds data after a collectMetrics call. A failed call leaves
 * the table empty rather than partly filled.
 */
package unnamed;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

/*
* Base of the MongoDB tests: reads the server's serverStatus into a table
* (version, storageEngine, and the values of mem and extra_info in order).
*/
public abstract class MongoDbBaseTest extends GenericTest
{
	private int mongoPort = 27017;
	private String mongoUser = null;
	private String mongoPassword = null;
	private String authDb = "admin";
	private Hashtable statusTable = new Hashtable();

	public MongoDbBaseTest(String[] args)
	{
		super(args);
		try
		{
			// A null or non-numeric portNo throws here and falls back to MongoDB's usual 27017.
			mongoPort = Integer.parseInt(portNo.trim());
		}
		catch(Exception e)
		{
			mongoPort = 27017;
		}
		// getSetting turns "none" and "NULL", in any case, into null, so such a value counts as no
		// user or password.
		mongoUser = getSetting("user");
		mongoPassword = getSetting("password");
		if(getSetting("authdb") != null)
			authDb = getSetting("authdb");
	}

	private String getSetting(String name)
	{
		String value = getValueForParam(name);
		if(value == null || value.equalsIgnoreCase("none") || value.equalsIgnoreCase("NULL"))
			return null;
		return value;
	}

	public void collectMetrics()
	{
		// Starts a fresh table so that values from the previous cycle never survive into this one.
		statusTable = new Hashtable();
		MongoClient client = null;
		try
		{
			// When timeout is zero or negative, server selection waits 30 seconds.
			MongoClientSettings.Builder settings = MongoClientSettings.builder()
					.applyToClusterSettings(b -> b.hosts(Arrays.asList(new ServerAddress(targetHost, mongoPort)))
							.serverSelectionTimeout(timeout > 0 ? timeout : 30, TimeUnit.SECONDS));
			// A credential is only added when a user is set; a missing password is sent as an
			// empty one.
			if(mongoUser != null)
				settings.credential(MongoCredential.createCredential(mongoUser, authDb, (mongoPassword == null ? "" : mongoPassword).toCharArray()));
			client = MongoClients.create(settings.build());
			Document status = client.getDatabase("admin").runCommand(new Document("serverStatus", 1));
			if(status.get("version") != null)
				statusTable.put("version", String.valueOf(status.get("version")));
			Object engine = status.get("storageEngine");
			if(engine instanceof Document && ((Document) engine).get("name") != null)
				statusTable.put("storageEngine", String.valueOf(((Document) engine).get("name")));
			// Only the values of mem and extra_info are kept, as strings in document order; their
			// keys are dropped.
			if(status.get("mem") instanceof Document)
				statusTable.put("mem", valuesOf((Document) status.get("mem")));
			if(status.get("extra_info") instanceof Document)
				statusTable.put("extra_info", valuesOf((Document) status.get("extra_info")));
		}
		catch(Exception e)
		{
			// Any failure discards whatever was stored so far, so getData returns an empty table
			// for that cycle.
			statusTable = new Hashtable();
			logToErrorFile("ERROR", entity, targetHost + ":" + mongoPort + " serverStatus: " + e);
		}
		finally
		{
			if(client != null)
				client.close();
		}
	}

	private static ArrayList valuesOf(Document document)
	{
		ArrayList values = new ArrayList();
		for(Iterator it = document.values().iterator(); it.hasNext();)
			values.add(String.valueOf(it.next()));
		return values;
	}

	/**
	 * Returns the live table itself, which the next collectMetrics call replaces.
	 */
	public Hashtable getData()
	{
		return statusTable;
	}
}
