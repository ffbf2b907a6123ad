/*
 * Reads MySQL connection counters from SHOW GLOBAL STATUS for the tests built on this base. Only
 * the connTest tag is accepted. Each returned row is placed by name into the slot of
 * connStatusNames with that name, and the list is returned only when every slot is filled. Any
 * failure is logged and gives null, and the connection is closed either way.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/*
* Base of the MySQL tests: reads the server's global status counters.
*/
public abstract class EGMySqlStatTest extends GenericTest
{
	private static final String[] connStatusNames = {"Connections", "Threads_connected", "Aborted_clients", "Aborted_connects", "Max_used_connections"};

	public EGMySqlStatTest(String[] args)
	{
		super(args);
	}

	/*
	* The connTest counters, in the order of connStatusNames, as Doubles;
	* null when they cannot be read.
	*/
	public ArrayList getMySqlStatusMeasures(String host, String port, String db, String user, String password, String testTag, long measurePeriod)
	{
		Connection conn = null;
		try
		{
			if(!"connTest".equals(testTag))
				throw new Exception("unknown test tag");
			String path = (db == null || db.equals("none")) ? "" : db;
			conn = DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + path, user, password);
			PreparedStatement stmt = conn.prepareStatement("SHOW GLOBAL STATUS WHERE Variable_name IN (?,?,?,?,?)");
			for(int i = 0; i < connStatusNames.length; i++)
				stmt.setString(i + 1, connStatusNames[i]);
			ResultSet rs = stmt.executeQuery();
			Double[] values = new Double[connStatusNames.length];
			while(rs.next())
			{
				String name = rs.getString(1);
				for(int i = 0; i < connStatusNames.length; i++)
				{
					if(connStatusNames[i].equalsIgnoreCase(name))
						values[i] = Double.valueOf(rs.getString(2).trim());
				}
			}
			rs.close();
			stmt.close();
			ArrayList result = new ArrayList();
			for(int i = 0; i < values.length; i++)
			{
				if(values[i] == null)
					throw new Exception("no status value " + connStatusNames[i]);
				result.add(values[i]);
			}
			return result;
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", entity, testTag + ": " + e.getMessage());
			return null;
		}
		finally
		{
			try
			{
				if(conn != null)
					conn.close();
			}
			catch(Exception e)
			{
			}
		}
	}
}
