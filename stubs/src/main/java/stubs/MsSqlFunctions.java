// Stands in for SQL Server's built-in functions db_name, objectproperty and SERVERPROPERTY, as H2 aliases (stubs/mssql/dmv.sql).
package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MsSqlFunctions
{
	private static Object first(Connection conn, String sql, Object value) throws Exception
	{
		PreparedStatement stmt = conn.prepareStatement(sql);
		try
		{
			stmt.setObject(1, value);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
		finally
		{
			stmt.close();
		}
	}

	public static String dbName(Connection conn, Integer id) throws Exception
	{
		return (String) first(conn, "SELECT name FROM sys.databases WHERE database_id = ?", id);
	}

	public static Integer objectProperty(Connection conn, Integer id, String prop) throws Exception
	{
		// Only IsUserTable is answered; other properties give null, and an unknown id gives 0 here
		// but NULL in SQL Server.
		if(prop == null || !prop.equalsIgnoreCase("IsUserTable"))
			return null;
		Object type = first(conn, "SELECT type FROM sys.objects WHERE object_id = ?", id);
		return (type != null && type.toString().trim().equals("U")) ? 1 : 0;
	}

	public static String serverProperty(Connection conn, String name) throws Exception
	{
		return (String) first(conn, "SELECT val FROM sys.stub_serverproperty WHERE UPPER(name) = UPPER(?)", name);
	}
}
