/*
 * Gives the SAP ABAP tests a JCo 3 destination for the host, system number and client in their
 * arguments, plus helpers that run function modules and read system info. The constructor stores
 * logon Properties in a static table keyed by the destination name. Once per JVM it also registers
 * a DestinationDataProvider that answers JCoDestinationManager lookups from that table, so a test
 * must be built before getDestination can resolve its name. computeMeasures only calls setData,
 * which subclasses override. ContextManager and runThread run context begin and end calls on their
 * own threads with a bounded wait.
 */
package unnamed;

import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.Hashtable;
import java.util.Properties;

/*
* Base of the SAP ABAP tests over JCo 3: the destination of the server the
* arguments name, function calls, and the stateful context of a fetch.
*/
public abstract class AsAbapJco3Base extends GenericTest
{
	// destination name -> its logon Properties, answered by the one provider of this JVM
	private static Hashtable destinationProperties = new Hashtable();
	/**
	 * Read and set under the class lock in the constructor, so the provider is registered once and
	 * later tests only add entries to the shared table.
	 */
	private static boolean providerRegistered = false;

	protected String thisServer = null;
	protected String destName = null;
	protected String sessID = null;
	protected String eGSapXMIUser = null;
	protected String sapsid = null;
	protected boolean isDebugOn = false;
	protected String instanceName = "";
	protected double NaDbl = -1;

	public AsAbapJco3Base(String[] args)
	{
		super(args);
		// getArgument treats a missing value, or "none" in any case, as absent, so sysnr "none"
		// becomes "00".
		String sysnr = getArgument("sysnr", "00");
		String client = getArgument("client", "100");
		String user = getArgument("user", "");
		sapsid = getArgument("sapsid", "none");
		// With no xmiuser argument the XMI user falls back to the logon user.
		eGSapXMIUser = getArgument("xmiuser", user);
		isDebugOn = "true".equalsIgnoreCase(getValueForParam("debug"));
		// Example: host db1, sysnr 00 and client 100 give the destination name db1_00_100. The
		// same string later prefixes the session ids.
		thisServer = targetHost + "_" + sysnr + "_" + client;
		destName = thisServer;
		Properties properties = new Properties();
		properties.setProperty(DestinationDataProvider.JCO_ASHOST, targetHost == null ? "" : targetHost);
		properties.setProperty(DestinationDataProvider.JCO_SYSNR, sysnr);
		properties.setProperty(DestinationDataProvider.JCO_CLIENT, client);
		properties.setProperty(DestinationDataProvider.JCO_USER, user);
		properties.setProperty(DestinationDataProvider.JCO_PASSWD, getArgument("password", ""));
		// Stored before registration so the provider can already answer for this name. A second
		// test with the same host, sysnr and client replaces the earlier Properties.
		destinationProperties.put(destName, properties);
		synchronized(AsAbapJco3Base.class)
		{
			if(!providerRegistered)
			{
				Environment.registerDestinationDataProvider(new DestinationDataProvider()
				{
					public Properties getDestinationProperties(String name)
					{
						return (Properties) destinationProperties.get(name);
					}
				});
				providerRegistered = true;
			}
		}
	}

	private String getArgument(String name, String defaultValue)
	{
		String value = getValueForParam(name);
		return (value == null || value.equalsIgnoreCase("none")) ? defaultValue : value;
	}

	public void computeMeasures(Hashtable h)
	{
		setData();
	}

	protected void setData()
	{
	}

	protected void printOut(String msg)
	{
		System.out.println("[" + entity + "] " + msg);
	}

	protected JCoDestination getDestination(String name)
	{
		try
		{
			return JCoDestinationManager.getDestination(name);
		}
		catch(Exception e)
		{
			printOut("Cannot get the destination " + name + " : " + e);
			return null;
		}
	}

	protected JCoFunction getFunction(String fm)
	{
		try
		{
			// If getDestination returned null, the call here throws. The catch turns that into a
			// logged null result.
			return getDestination(destName).getRepository().getFunction(fm);
		}
		catch(Exception e)
		{
			printOut("Cannot get the function " + fm + " : " + e);
			return null;
		}
	}

	// BAPIs report errors in their RETURN structure
	protected void executeFunction(JCoFunction f, boolean checkReturn) throws Exception
	{
		JCoDestination destination = getDestination(destName);
		// Also catches a function that getFunction could not supply.
		if(f == null || destination == null)
			throw new Exception("No function or destination for " + destName);
		f.execute(destination);
		if(checkReturn)
		{
			// Only TYPE E or A fails the call. Any other value, including an empty one, passes.
			JCoStructure ret = f.getExportParameterList().getStructure("RETURN");
			String type = ret.getString("TYPE");
			if(type.equals("E") || type.equals("A"))
				throw new Exception(ret.getString("MESSAGE"));
		}
	}

	protected boolean logoffFromXMI()
	{
		try
		{
			JCoFunction function = getFunction("BAPI_XMI_LOGOFF");
			function.getImportParameterList().setValue("INTERFACE", "XAL");
			executeFunction(function, true);
			return true;
		}
		catch(Exception e)
		{
			printOut("Logging off from XMI failed : " + e);
			return false;
		}
	}

	private String getSystemInfo(String field)
	{
		try
		{
			JCoFunction function = getFunction("RFC_SYSTEM_INFO");
			executeFunction(function, false);
			// Any failure here, including a missing function, returns an empty string rather than
			// null.
			return function.getExportParameterList().getStructure("RFCSI_EXPORT").getString(field).trim();
		}
		catch(Exception e)
		{
			printOut("RFC_SYSTEM_INFO failed : " + e);
			return "";
		}
	}

	protected String getSID()
	{
		return getSystemInfo("RFCSYSID");
	}

	protected String getInstanceName()
	{
		return getSystemInfo("RFCDEST");
	}

	protected void setSessID()
	{
		sessID = thisServer + "_" + System.currentTimeMillis();
	}

	protected void endSession()
	{
		sessID = null;
	}

	protected void runThread(Thread t, String label)
	{
		t.start();
		try
		{
			// Waits at most timeout seconds, or 60 when timeout is zero or negative; timeout 30
			// waits 30000 ms. An interrupt ends the wait early and falls through to the alive
			// check.
			t.join((timeout > 0 ? timeout : 60) * 1000L);
		}
		catch(InterruptedException e)
		{
		}
		// A thread still running is only reported and logged; it is left running.
		if(t.isAlive())
		{
			printOut(label + " did not finish");
			logToErrorFile("ERROR", entity, label + " did not finish");
		}
	}

	/*
	* Begins (mode 1) or ends (mode 2) the stateful JCo context of a fetch, in a
	* thread of its own.
	*/
	public static class ContextManager extends Thread
	{
		private final AsAbapJco3Base owner;
		private final String sessID;
		private final String destName;
		private final int mode;

		public ContextManager(AsAbapJco3Base owner, String sessID, String destName, int mode)
		{
			this.owner = owner;
			this.sessID = sessID;
			this.destName = destName;
			this.mode = mode;
		}

		public void run()
		{
			try
			{
				JCoDestination destination = owner.getDestination(destName);
				// Mode values other than 1 and 2 fetch the destination but neither begin nor end a
				// context.
				if(mode == 1)
					JCoContext.begin(destination);
				else if(mode == 2)
					JCoContext.end(destination);
			}
			catch(Exception e)
			{
				owner.printOut("Context " + (mode == 1 ? "begin" : "end") + " of " + sessID + " failed : " + e);
				owner.logToErrorFile("ERROR", owner.entity, "Context of " + sessID + " : " + e);
			}
		}
	}
}
