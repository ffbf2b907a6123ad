/*
 * Builds the JDBC URL and driver properties for a SQL Server connection and uses them to open
 * connections and read the server's product version. establishConnection returns the URL, taken
 * whole from the eg.mssql.url system property when that is set. getProperties supplies the user,
 * password and optional NTLM settings. Both results are passed as useoption and p to checkVersion,
 * getVersion and getConnection. Those methods report failures on standard error and return null or
 * an empty map instead of throwing.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/*
* JDBC connections of the MS SQL tests. The setting eg.mssql.url, when given,
* replaces the URL built from the test's arguments.
*/
public final class ConnectionManager
{
	private static final String VERSION_QUERY = "SELECT CAST(SERVERPROPERTY('ProductVersion') AS varchar(50))";

	private ConnectionManager()
	{
	}

	public static String establishConnection(String entity, String host, String user, String pwd, String instance, String db, String port, String ssl,
			boolean ntlmv2, String domain, boolean debug, int timeoutSecs)
	{
		String url = System.getProperty("eg.mssql.url");
		// An empty property counts as unset, and the URL is built from the arguments.
		if(url != null && url.length() > 0)
			return url;
		url = "jdbc:sqlserver://;serverName=" + host;
		// Only an all-digit port is added; anything else leaves portNumber out of the URL.
		if(port != null && port.matches("[0-9]+"))
			url += ";portNumber=" + port;
		if(instance != null && instance.length() > 0)
			url += ";instanceName=" + instance;
		return url + ";databaseName=" + db + ";encrypt=" + ("true".equalsIgnoreCase(ssl) ? "true" : "false") + ";trustServerCertificate=true;loginTimeout=" + timeoutSecs;
	}

	public static Properties getProperties(String user, String pwd, String domain, boolean ntlmv2)
	{
		Properties p = new Properties();
		p.setProperty("user", user == null ? "" : user);
		p.setProperty("password", pwd == null ? "" : pwd);
		// With ntlmv2, integrated security uses NTLM with the user and password above, plus the
		// domain when one is given.
		if(ntlmv2)
		{
			p.setProperty("integratedSecurity", "true");
			p.setProperty("authenticationScheme", "NTLM");
			if(domain != null && domain.length() > 0)
				p.setProperty("domain", domain);
		}
		return p;
	}

	private static String readProductVersion(String useoption, Properties p) throws Exception
	{
		Connection conn = DriverManager.getConnection(useoption, p);
		try
		{
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(VERSION_QUERY);
			rs.next();
			String version = rs.getString(1);
			rs.close();
			stmt.close();
			return version == null ? "" : version.trim();
		}
		finally
		{
			// Closing in finally releases the connection even when the query throws.
			conn.close();
		}
	}

	public static ArrayList checkVersion(String entity, String host, String useoption, Properties p, boolean debug, int timeoutSecs)
	{
		try
		{
			String version = readProductVersion(useoption, p);
			// "15.0.2000.5" gives major "15" and the list ["1"]; "8.00.194" gives ["0"]. A version
			// with no dot is parsed whole, and a non-numeric major falls into the catch and
			// returns null.
			String major = version.indexOf('.') < 0 ? version : version.substring(0, version.indexOf('.'));
			ArrayList result = new ArrayList();
			result.add(Integer.parseInt(major) >= 9 ? "1" : "0");
			return result;
		}
		catch(Exception e)
		{
			System.err.println(entity + " " + host + ": cannot read the server version: " + e);
			return null;
		}
	}

	public static HashMap getVersion(String entity, String host, String useoption, Properties p, boolean debug, String reportingName, String port, String instance, int timeoutSecs)
	{
		HashMap result = new HashMap();
		try
		{
			// On failure the map comes back empty, without productSeries, rather than null.
			result.put("productSeries", readProductVersion(useoption, p));
		}
		catch(Exception e)
		{
			System.err.println(entity + " " + host + ": cannot read the server version: " + e);
		}
		return result;
	}

	public static Connection getConnection(String entity, String host, String useoption, Properties p, boolean debug, int timeoutSecs)
	{
		try
		{
			return DriverManager.getConnection(useoption, p);
		}
		catch(Exception e)
		{
			System.err.println(entity + " " + host + ": cannot connect: " + e);
			return null;
		}
	}
}
