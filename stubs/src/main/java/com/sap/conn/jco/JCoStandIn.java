// Stands in for SAP JCo 3 (not served by any registry): the core that Environment hands the destination provider to, with an in-memory SAP system filled from the tester's properties file (system property sap.stub.data).
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/*
* The data file holds the one accepted logon (user, password), the system
* (sid, rfcdest) and the monitoring elements: mte.<n>.monitor (the monitor
* tree it belongs to) and mte.<n>.<FIELD> for each tree column and exported
* field. It is read at first use and at each BAPI_XMI_LOGON.
*
* The function modules answered: RFC_SYSTEM_INFO, BAPI_XMI_LOGON,
* BAPI_XMI_LOGOFF, BAPI_SYSTEM_MON_GETTREE and BAPI_SYSTEM_MTE_GETPERFCURVAL,
* _GETPERFPROP, _GETSMVALUE and _GETTXTPROP. Inside a JCoContext the calls of
* a destination share one session, which holds the XMI logon; outside, each
* call is a session of its own. BAPI errors come back in RETURN (TYPE E).
*/
public class JCoStandIn
{
	private static final String TID = "TID:MTSYSID,MTMCNAME,MTNUMRANGE,MTUID,MTCLASS,MTINDEX,EXTINDEX";
	private static final String RETURN = "RETURN:TYPE,MESSAGE";
	private static final String TREE_COLUMNS = "MSEGNAME,OBJECTNAME,MTNAMESHRT,MTSYSID,MTMCNAME,MTNUMRANGE,MTUID,MTCLASS,MTINDEX,EXTINDEX";
	// function -> {import fields, import structures, export structures, tables}
	private static final Map FUNCTIONS = new LinkedHashMap();
	static
	{
		// The real RFCSI_EXPORT structure has many more fields than RFCSYSID and RFCDEST; here any
		// other field name throws IllegalArgumentException.
		FUNCTIONS.put("RFC_SYSTEM_INFO", new String[][] {{}, {}, {"RFCSI_EXPORT:RFCSYSID,RFCDEST"}, {}});
		FUNCTIONS.put("BAPI_XMI_LOGON", new String[][] {{"EXTCOMPANY", "EXTPRODUCT", "INTERFACE", "VERSION"}, {}, {RETURN}, {}});
		FUNCTIONS.put("BAPI_XMI_LOGOFF", new String[][] {{"INTERFACE"}, {}, {RETURN}, {}});
		FUNCTIONS.put("BAPI_SYSTEM_MON_GETTREE", new String[][] {{"EXTERNAL_USER_NAME"}, {"MONITOR_NAME:MONI_NAME,MS_NAME"}, {RETURN}, {"TREE_NODES:" + TREE_COLUMNS}});
		FUNCTIONS.put("BAPI_SYSTEM_MTE_GETPERFCURVAL", new String[][] {{"EXTERNAL_USER_NAME"}, {TID}, {"CURRENT_VALUE:ALRELEVVAL,ALRELVALDT,ALRELVALTI", RETURN}, {}});
		FUNCTIONS.put("BAPI_SYSTEM_MTE_GETPERFPROP", new String[][] {{"EXTERNAL_USER_NAME"}, {TID},
				{"PROPERTIES:RELVALTYPE,THRESHDIR,TRESHG2Y,TRESHY2R,TRESHY2G,TRESHR2Y,MSGCLASS,MSGID,VALUNIT,DECIMALS", RETURN}, {}});
		FUNCTIONS.put("BAPI_SYSTEM_MTE_GETSMVALUE", new String[][] {{"EXTERNAL_USER_NAME"}, {TID}, {"VALUE:SMSGVALUE,MSG", RETURN}, {}});
		FUNCTIONS.put("BAPI_SYSTEM_MTE_GETTXTPROP", new String[][] {{"EXTERNAL_USER_NAME"}, {TID}, {"PROPERTIES:TEXT", RETURN}, {}});
	}

	private static DestinationDataProvider provider = null;
	private static final Hashtable destinations = new Hashtable();
	private static Properties data = null;

	public static synchronized void registerProvider(DestinationDataProvider dataProvider)
	{
		if(provider != null)
			throw new IllegalStateException("A DestinationDataProvider is already registered");
		provider = dataProvider;
	}

	static synchronized JCoDestination getDestination(String name) throws JCoException
	{
		if(provider == null)
			throw new JCoException("No DestinationDataProvider is registered");
		Properties properties = provider.getDestinationProperties(name);
		if(properties == null)
			throw new JCoException("Destination " + name + " does not exist");
		Destination destination = (Destination) destinations.get(name);
		if(destination == null)
			destinations.put(name, destination = new Destination());
		destination.properties = properties;
		return destination;
	}

	static void begin(JCoDestination destination)
	{
		synchronized(destination)
		{
			((Destination) destination).depth++;
		}
	}

	static void end(JCoDestination destination) throws JCoException
	{
		Destination d = (Destination) destination;
		synchronized(d)
		{
			if(d.depth == 0)
				throw new JCoException("No context is open for this destination");
			if(--d.depth == 0)
				d.loggedOn = false;
		}
	}

	private static synchronized Properties data(boolean reload) throws JCoException
	{
		if(data == null || reload)
		{
			// JCo gets this data from the SAP server; this stub reads it from the file named by
			// sap.stub.data and reloads it only at BAPI_XMI_LOGON, so a rewritten file takes
			// effect at the next logon.
			String file = System.getProperty("sap.stub.data");
			if(file == null)
				throw new JCoException("The system property sap.stub.data names no SAP data file");
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(file))
			{
				p.load(in);
			}
			catch(Exception e)
			{
				throw new JCoException("Cannot read the SAP data file " + file + ": " + e);
			}
			data = p;
		}
		return data;
	}

	static class Destination implements JCoDestination, JCoRepository
	{
		Properties properties = null;
		int depth = 0;
		boolean loggedOn = false;

		public JCoRepository getRepository()
		{
			return this;
		}

		public JCoFunction getFunction(String name)
		{
			String[][] definition = (String[][]) FUNCTIONS.get(name);
			return definition == null ? null : new Function(name, definition);
		}
	}

	static class Function implements JCoFunction
	{
		private final String name;
		private final ParameterList imports;
		private final ParameterList exports;
		private final ParameterList tables;

		Function(String name, String[][] definition)
		{
			this.name = name;
			imports = new ParameterList(definition[0], definition[1], new String[0]);
			exports = new ParameterList(new String[0], definition[2], new String[0]);
			tables = new ParameterList(new String[0], new String[0], definition[3]);
		}

		public JCoParameterList getImportParameterList()
		{
			return imports;
		}

		public JCoParameterList getExportParameterList()
		{
			return exports;
		}

		public JCoParameterList getTableParameterList()
		{
			return tables;
		}

		public void execute(JCoDestination destination) throws JCoException
		{
			if(destination == null)
				throw new JCoException("No destination");
			Destination d = (Destination) destination;
			Properties system = data(name.equals("BAPI_XMI_LOGON"));
			String user = d.properties.getProperty(DestinationDataProvider.JCO_USER, "");
			String password = d.properties.getProperty(DestinationDataProvider.JCO_PASSWD, "");
			// JCo checks user and password when it opens a connection; this stub checks them at
			// every execute against the data file's single user, ignoring case for the user, and
			// throws the logon JCoException.
			if(!user.equalsIgnoreCase(system.getProperty("user", "")) || !password.equals(system.getProperty("password", "")))
				throw new JCoException("Name or password is incorrect (repeat logon)");
			synchronized(d)
			{
				boolean inContext = d.depth > 0;
				boolean loggedOn = inContext && d.loggedOn;
				if(name.equals("RFC_SYSTEM_INFO"))
				{
					exports.getStructure("RFCSI_EXPORT").setValue("RFCSYSID", system.getProperty("sid", ""));
					exports.getStructure("RFCSI_EXPORT").setValue("RFCDEST", system.getProperty("rfcdest", ""));
				}
				else if(name.equals("BAPI_XMI_LOGON"))
				{
					if(imports.value("INTERFACE").equals("XAL"))
						loggedOn = true;
					else
						fail("Interface " + imports.value("INTERFACE") + " is unknown");
				}
				else if(!loggedOn)
					fail("not logged on");
				else if(name.equals("BAPI_XMI_LOGOFF"))
					loggedOn = false;
				else if(name.equals("BAPI_SYSTEM_MON_GETTREE"))
					fillTree(system, imports.getStructure("MONITOR_NAME").getString("MONI_NAME"));
				else
					exportMte(system);
				if(inContext)
					d.loggedOn = loggedOn;
			}
		}

		private void fail(String message)
		{
			exports.getStructure("RETURN").setValue("TYPE", "E");
			exports.getStructure("RETURN").setValue("MESSAGE", message);
		}

		private static TreeSet mteNumbers(Properties system)
		{
			TreeSet numbers = new TreeSet();
			for(Enumeration e = system.propertyNames(); e.hasMoreElements();)
			{
				String[] parts = ((String) e.nextElement()).split("\\.");
				if(parts.length == 3 && parts[0].equals("mte") && parts[1].matches("[0-9]+"))
					numbers.add(Integer.valueOf(parts[1]));
			}
			return numbers;
		}

		private void fillTree(Properties system, String monitor)
		{
			Table tree = (Table) tables.getTable("TREE_NODES");
			for(Iterator it = mteNumbers(system).iterator(); it.hasNext();)
			{
				String prefix = "mte." + it.next() + ".";
				if(!system.getProperty(prefix + "monitor", "").equals(monitor))
					continue;
				LinkedHashMap row = new LinkedHashMap();
				for(int i = 0; i < tree.columns.size(); i++)
					row.put(tree.columns.get(i), system.getProperty(prefix + tree.columns.get(i), ""));
				tree.rows.add(row);
			}
			tree.setRow(0);
		}

		private void exportMte(Properties system)
		{
			Record tid = (Record) imports.getStructure("TID");
			for(Iterator it = mteNumbers(system).iterator(); it.hasNext();)
			{
				String prefix = "mte." + it.next() + ".";
				boolean match = true;
				for(Iterator f = tid.fields.keySet().iterator(); f.hasNext() && match;)
				{
					String field = (String) f.next();
					match = system.getProperty(prefix + field, "").equals(tid.getString(field));
				}
				if(!match)
					continue;
				for(Iterator s = exports.structures.values().iterator(); s.hasNext();)
				{
					Record export = (Record) s.next();
					if(export.name.equals("RETURN"))
						continue;
					for(Iterator f = export.fields.keySet().iterator(); f.hasNext();)
					{
						String field = (String) f.next();
						export.setValue(field, system.getProperty(prefix + field, ""));
					}
				}
				return;
			}
			fail("MTE not found");
		}
	}

	static class ParameterList implements JCoParameterList
	{
		private final Record fields;
		final Map structures = new LinkedHashMap();
		private final Map tables = new LinkedHashMap();

		ParameterList(String[] fieldNames, String[] structureDefinitions, String[] tableDefinitions)
		{
			fields = new Record("parameters", Arrays.asList(fieldNames));
			for(int i = 0; i < structureDefinitions.length; i++)
			{
				String[] parts = structureDefinitions[i].split(":");
				structures.put(parts[0], new Record(parts[0], Arrays.asList(parts[1].split(","))));
			}
			for(int i = 0; i < tableDefinitions.length; i++)
			{
				String[] parts = tableDefinitions[i].split(":");
				tables.put(parts[0], new Table(Arrays.asList(parts[1].split(","))));
			}
		}

		String value(String name)
		{
			return fields.getString(name);
		}

		public void setValue(String name, String value)
		{
			fields.setValue(name, value);
		}

		public JCoStructure getStructure(String name)
		{
			Record structure = (Record) structures.get(name);
			if(structure == null)
				throw new IllegalArgumentException("Structure " + name + " is not a parameter of this list");
			return structure;
		}

		public JCoTable getTable(String name)
		{
			Table table = (Table) tables.get(name);
			if(table == null)
				throw new IllegalArgumentException("Table " + name + " is not a parameter of this list");
			return table;
		}
	}

	static class Record implements JCoStructure
	{
		final String name;
		final LinkedHashMap fields = new LinkedHashMap();

		Record(String name, List fieldNames)
		{
			this.name = name;
			for(int i = 0; i < fieldNames.size(); i++)
				fields.put(fieldNames.get(i), "");
		}

		public void setValue(String field, String value)
		{
			// JCo reports an unknown field with a JCoRuntimeException; this stub throws
			// IllegalArgumentException instead.
			if(!fields.containsKey(field))
				throw new IllegalArgumentException("Field " + field + " is not a member of " + name);
			fields.put(field, value == null ? "" : value);
		}

		public String getString(String field)
		{
			if(!fields.containsKey(field))
				throw new IllegalArgumentException("Field " + field + " is not a member of " + name);
			return (String) fields.get(field);
		}
	}

	static class Table implements JCoTable
	{
		final List columns;
		final ArrayList rows = new ArrayList();
		private int row = 0;

		Table(List columns)
		{
			this.columns = columns;
		}

		private Map current()
		{
			return row < rows.size() ? (Map) rows.get(row) : new LinkedHashMap();
		}

		public String getString(String name)
		{
			if(!columns.contains(name))
				throw new IllegalArgumentException("Field " + name + " is not a column of this table");
			Object value = current().get(name);
			return value == null ? "" : (String) value;
		}

		public boolean nextRow()
		{
			if(row + 1 >= rows.size())
				return false;
			row++;
			return true;
		}

		public void setRow(int row)
		{
			this.row = row;
		}

		public int getNumRows()
		{
			return rows.size();
		}

		public JCoRecordFieldIterator getRecordFieldIterator()
		{
			final Map values = current();
			final Iterator names = columns.iterator();
			return new JCoRecordFieldIterator()
			{
				public boolean hasNextField()
				{
					return names.hasNext();
				}

				public JCoField nextField()
				{
					final String name = (String) names.next();
					return new JCoField()
					{
						public String getName()
						{
							return name;
						}

						public Object getValue()
						{
							return values.get(name);
						}
					};
				}
			};
		}
	}
}
