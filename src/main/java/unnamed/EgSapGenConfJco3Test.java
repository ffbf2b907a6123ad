/*
 * Collects selected configuration text values from SAP CCMS monitoring through JCo BAPI calls and
 * caches them in static tables keyed by server, so every test instance aimed at the same server
 * shares one fetch. setData drives each run: it throttles by the time since the last fetch, logs
 * on to the XMI interface, works out which of the three config tests are associated with this
 * component, then reads the "Entire System" monitor either from a fresh monitor tree or from a
 * cache of node identifier fields built by an earlier tree read. Both readers fetch each matching
 * node's text property and store "instance#object|name|text" strings per monitor; getConfigData
 * later filters those strings down to this instance. Per-server lock strings and three shared lock
 * constants guard the static tables.
 */
package unnamed;

import com.eg.EgAgentInfo;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;

public class EgSapGenConfJco3Test extends AsAbapTblJco3Base {

	private boolean isBapiLoggedIn = false;
	
	public final SimpleDateFormat MTETimeStampSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Server to time in ms when data was last fetched; setData compares it with perfCutoff to
	 * decide whether this run goes to SAP or reuses stored values.
	 */
	private static Hashtable ht_lastTime = new Hashtable();
	/**
	 * Server to time in ms when config values were last stored; compared against 90% of the
	 * smallest config test period for that server.
	 */
	private static Hashtable ht_confLastTime = new Hashtable();
	/**
	 * Server to the smallest measure period seen among config tests on that server, so the fastest
	 * test sets how often config values are refreshed.
	 */
	private static Hashtable ht_minConfTestFreq = new Hashtable();
	/**
	 * Server to a table that maps monitor name to a list of "instance#object|shortname|text"
	 * strings, read by getConfigData.
	 */
	protected static Hashtable ht_ht_confValues = new Hashtable();
	protected static Hashtable ht_sapVersion = new Hashtable();
	/**
	 * Server to a Boolean that records whether the last XMI logon for that server succeeded;
	 * setData turns it into isDynamicInfoTest.
	 */
	protected static Hashtable ht_testStatus = new Hashtable();
	protected static Hashtable ht_ht_mteTimeStamps = new Hashtable();
	protected static Hashtable errCodeTbl;
    
	/**
	 * Server to a String object used as that server's lock; it is created once, so all instances
	 * for one server synchronize on the same object.
	 */
	private static Hashtable syncHash = new Hashtable(); 
	/**
	 * Built with new String so each lock is its own object and not a shared interned literal that
	 * other code could also lock on.
	 */
	private static final String syncString = new String("SAP");
	private static final String syncString2 = new String("SAP2");
	private static final String syncString3 = new String("SAP3");
	
	/**
	 * Monitor names read on each fetch; the matching rules in both readers only select nodes for
	 * "Entire System".
	 */
	private static final ArrayList perfAttrList = new ArrayList();
	/**
	 * Test names checked against the agent's component associations to fill the per-server
	 * running-test table.
	 */
	private static final ArrayList arrCCMSList = new ArrayList();
	private String sapVersion = "";
	
	private static final String MON_SET_NAME = "SAP CCMS Monitor Templates";
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	private Properties connProps;
	private boolean isAbapSystemComp = false;
	String SID=null;
    /**
     * Server to the published node cache; each key has the form
     * "monitor##instance#object|shortname" and each value holds that node's identifier fields.
     */
    protected static Hashtable ht_ht_TidCache = new Hashtable();
	/**
	 * Server to "true" once a non-empty node cache has been published; while set, setData reads
	 * from the cache instead of the monitor tree.
	 */
	protected static Hashtable ht_TidFlag = new Hashtable();
	/**
	 * Server to a table of active test names; both readers check it to pick which nodes belong to
	 * a running test.
	 */
	protected static Hashtable ht_ht_TestRunningFlag  = new Hashtable(); 
	/**
	 * Working node cache for this instance: filled during a tree read and then published, or
	 * pointed at the published table during a cached read.
	 */
	Hashtable ht_TidCache= new Hashtable();
	EgAgentInfo egAgent = new EgAgentInfo("agent");
	
	static {
		// Monitors whose measurements are not separated by instance
		perfAttrList.add("Entire System");
		arrCCMSList.add("AsAbapIcmCnfTest_cf");
		arrCCMSList.add("AsAbapSysTest_cf");
		arrCCMSList.add("AsAbapSrvCnfTest_cf");
	}
	
	/**
	 * Fraction of the measure period that must pass before a new fetch; with a period of 300000 it
	 * is 270000.
	 */
	private long perfCutoff = 0; 
	
	public EgSapGenConfJco3Test(String[] args) {
		super(args);
		fixedTestPeriod = true;
		printOut("INFO : SAP connection identifying string, thisServer = " + thisServer);
		printOut("INFO : Log name of eG user in SAP, eGSapXMIUser = " + eGSapXMIUser);
		instanceName = getInstanceName();
		// An empty, "none" or "default" system id falls back to getSID; any other value is used as
		// given.
		if(sapsid == null || sapsid.equalsIgnoreCase("") || sapsid.equalsIgnoreCase("none") ||sapsid.equalsIgnoreCase("default") || sapsid.length() == 0)
		{
			  SID=this.getSID();
		} 
		else 
		{
			SID = sapsid;
		}
		// Keeps a 10% margin, so a run that fires a little before a full period has passed still
		// counts as due.
		perfCutoff = (long) (measurePeriod * .9D);
	}
	
	protected boolean isSapCCMSConfigTest = false;
	/**
	 * Only way to turn on config fetching; without it getConfData stays false in setData and no
	 * config values are stored.
	 */
	protected void setIsSapCCMSConfigTest() {
		isSapCCMSConfigTest = true;
	}
	
	/**
	 * Returns false when there is no destination, when the logon function cannot be found, or when
	 * the call throws; setData treats false as a failed run for the server.
	 */
	boolean logonToXMI() {
		if (getDestination(destName) == null)
			return false;

		JCoFunction jcoLogon = getFunction("BAPI_XMI_LOGON");
		if (jcoLogon == null) { return false; }
		try {
			JCoParameterList impList = jcoLogon.getImportParameterList();
			impList.setValue("EXTCOMPANY", "eGInnovations");
			impList.setValue("EXTPRODUCT", "eG");
			impList.setValue("INTERFACE", "XAL");
			impList.setValue("VERSION", "1.0");
			executeFunction(jcoLogon, true);
			printOut("INFO : Logged onto XAL interface");
			return true;
		} catch (Exception ex) {
			printOut("Exception while trying to logon to XMI interface : " + ex.toString());
			logToErrorFile("ERROR", entity,"Exception while trying to logon to XMI interface : " + ex.toString());
			printOut(com.eg.EgInstallInfo.getStackTraceAsString(ex));
			return false;
		}
	}
	

	/**
	 * Marks the component as a system component so tree rows from every instance are kept rather
	 * than only this instance's, then runs the normal fetch.
	 */
	protected void setDataForSystem(boolean systemConfig)
	{
        isAbapSystemComp = true;
		setData();
	}
	
	/**
	 * Runs under the per-server lock: it skips SAP entirely when the last fetch is too recent, and
	 * otherwise logs on, updates the running-test table, reads each monitor and publishes the node
	 * cache and config values for the server.
	 */
	protected void setData() {
		// Retrieve CCMS config values from SAP and cache them per server.
		long x = 0, testStart = 0;
		
		testStart = System.currentTimeMillis();
		boolean getConfData = false;
		Hashtable confValues = null;
		Hashtable ht_testRunning=null;
		if (isSapCCMSConfigTest) {
			printOut("config cutoff " + perfCutoff);
			printOut("CONF_DEBUG : Config test with measure period " + measurePeriod);
			
			// On the first call for a server, measurePeriod is stored but the local stays 0, so no
			// lowering happens in that run; later, a test with a period of 60000 against a stored
			// 300000 replaces it with 60000.
			Long minConfTestFreqL = (Long) ht_minConfTestFreq.get(thisServer);
			if (minConfTestFreqL == null) {
				// The lookup is repeated inside the lock so that only one instance initializes the
				// entry when several start together.
				synchronized (syncString3) {
					minConfTestFreqL = (Long) ht_minConfTestFreq.get(thisServer);
					if (minConfTestFreqL == null) {
						printOut("CONF_DEBUG : Setting min conf test freq for first time for " + thisServer);
						minConfTestFreqL = new Long(0);
						ht_minConfTestFreq.put(thisServer, new Long(measurePeriod));
						printOut("CONF_DEBUG : Initialized minConfTestFreq for " + thisServer + " to " + minConfTestFreqL.toString());
					}
				}
			}
			printOut("CONF_DEBUG : comparing measurePeriod " + measurePeriod + " for " + thisServer + " with minConfTestFreq " + minConfTestFreqL.toString());
			if (measurePeriod < minConfTestFreqL) {
				synchronized (syncString3) {
					if (measurePeriod < minConfTestFreqL) {
						printOut("CONF_DEBUG : Updating minConfTestFreq to " + measurePeriod + " for " + thisServer);
						minConfTestFreqL = new Long(measurePeriod);
						ht_minConfTestFreq.put(thisServer, minConfTestFreqL);
					}
				}
			}
		}
		String syncStrL = null;

		// Gets or creates this server's lock object with the same check-lock-recheck pattern, so
		// two instances never end up with different locks for one server.
		syncStrL = (String)syncHash.get(thisServer);
		if (syncStrL == null) {
			synchronized (syncString) {
				syncStrL = (String)syncHash.get(thisServer);
				if (syncStrL == null) {
					syncHash.put(thisServer, new String(thisServer));
					syncStrL = (String)syncHash.get(thisServer);
				}
			}
		}
        printOut("syncHash "+syncHash);
        printOut("Before Syno block ");
		// The whole fetch is serialized per server, while instances pointed at different servers
		// run in parallel.
		synchronized (syncStrL) {
			this.isDynamicInfoTest = false;
			long now = System.currentTimeMillis();
			Long lastL = null;
			
			try { lastL = (Long) ht_lastTime.get(thisServer); }
			catch (Exception ex) { ex.printStackTrace(); }
			long last = 0;
			if (lastL != null)
				last = lastL.longValue();
			// With no earlier fetch, last is 0, so diff equals the current time and the fetch
			// always runs the first time.
			long diff = now - last;
			if (isDebugOn)
				printOut(this.entity + " diff " + diff + " perfCutoff " + perfCutoff);
			
			boolean getDataFromSAP = false;
			// The time is stamped before fetching, so an instance that takes the lock next within
			// perfCutoff skips SAP and reuses the stored values.
			if (diff>=perfCutoff) {
				getDataFromSAP = true;
				long nowL = now;
				synchronized (syncString2) {
					try { 
						ht_lastTime.put(thisServer, new Long(nowL));

					 }
					catch (Exception ex) { ex.printStackTrace();
					printOut("ERROR : ht_lasttime put exception " + ex.toString());
					return;
					}
				}				
			}
			printOut("getDataFromSAP = " + getDataFromSAP );
			if (getDataFromSAP) {
				try { lastL = (Long) ht_confLastTime.get(thisServer); }
				catch (Exception ex) { ex.printStackTrace(); }
				last = 0;
				if (lastL != null)
					last = lastL.longValue();
				diff = now - last;
				if (isDebugOn)
					printOut(this.entity + " diff " + diff + " perfCutoff " + perfCutoff);
				Long minConfTestFreqL = (Long) ht_minConfTestFreq.get(thisServer);
				long minConfTestFreq = 0;
				if (minConfTestFreqL != null)
					minConfTestFreq = minConfTestFreqL.longValue();
				printOut("Before getconf flag diff " + diff + ",minConfTestFreqVal " + (.9D * minConfTestFreq)+ ",isSapCCMSConfigTest "+isSapCCMSConfigTest);
				// Config values are fetched only by a config test, and only once 90% of the
				// smallest config period has passed; with a minimum of 600000, a gap of at least
				// 540000 is needed.
				if (diff>=(.9D * minConfTestFreq) && isSapCCMSConfigTest) {
					getConfData = true;
					printOut("CONF_DEBUG : get Conf Data From SAP = true");
				}

				long setDataStart = System.currentTimeMillis();
				
				// A fresh table is made only when config is due; on a logon failure this empty
				// table replaces the server's config values.
				if (getConfData) {
					printOut("CONF_DEBUG: initializing conf HT");
					confValues = new Hashtable();
				}
				

				try {
					isBapiLoggedIn = false;
					
					long beginTime = System.currentTimeMillis();
					setSessID();
					// A begin-context call runs before logon, and a matching end-context call and
					// endSession run on both the failure path and the success path.
					ContextManager thread=new ContextManager(this,sessID,destName,1);
					
					runThread(thread,"Begin Context");
					
					
					// On logon failure, the cache flag, the node cache and the running-test table
					// are dropped so the next good run rebuilds them from the tree. Storing the
					// empty config table makes getConfigData return null, because it treats a
					// table of size zero as holding no data.
					if (!logonToXMI()) {
						synchronized (syncString2) {
							try {  
								
								if(ht_TidFlag!=null && ht_TidFlag.size()>0 && (ht_TidFlag.get(thisServer)!=null))
									ht_TidFlag.remove(thisServer);
								 if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0 && (ht_ht_TidCache.get(thisServer)!=null))
									ht_ht_TidCache.remove(thisServer);
								if(ht_ht_TestRunningFlag!=null && ht_ht_TestRunningFlag.size()>0 && (ht_ht_TestRunningFlag.get(thisServer)!=null))
									ht_ht_TestRunningFlag.remove(thisServer);
								ht_TidCache=new Hashtable();
							 if (getConfData)
									ht_ht_confValues.put(thisServer, confValues);
							 ht_sapVersion.put(thisServer, new String(sapVersion));
							 ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
						 }
							catch (Exception ex) {
								printOut("Exception while setting data values (after logon error) : "+ex.toString());
								logToErrorFile("ERROR", entity,"Exception while setting data values (after logon error) : "+ex.toString());

							}
						}
						// A false status keeps isDynamicInfoTest false at the end of setData for
						// every instance on this server until a logon succeeds.
						ht_testStatus.put(thisServer, new Boolean(false));
							ContextManager thread1=new ContextManager(this,sessID,destName,2);
							
							runThread(thread1,"End Context");
							endSession();
						return;
					}
					ht_testStatus.put(thisServer, new Boolean(true));
					
					if (isDebugOn) {
						printOut("Tracing - - after export param list " + (System.currentTimeMillis()-setDataStart) +" ms.");
						long timeTaken = System.currentTimeMillis() - beginTime;
						printOut("Repository creation and BAPI_XMI_LOGON took "+ timeTaken +"ms.");
					}
					
					long iniReadStartTime=System.currentTimeMillis();
					// Uses the shared syncString lock, so running-test tables are not updated for
					// two servers at once.
					synchronized(syncString)
					{
						if(ht_testRunning==null)
							ht_testRunning = new Hashtable();
						// Reuses the server's existing table when there is one, so tests recorded
						// by other instances stay in it.
						if(ht_ht_TestRunningFlag.get(thisServer)==null)
							ht_ht_TestRunningFlag.put(thisServer,ht_testRunning);
						else
							ht_testRunning=(Hashtable)ht_ht_TestRunningFlag.get(thisServer);	
						boolean tidRefreshFlagForAddMoreTest=false; 
					    boolean checkBlnUpd=egAgent.checkForUpdate();
					    printOut("checkBlnUpd "+checkBlnUpd);
					    for(int i=0;i<arrCCMSList.size();i++)
					    {
					        String test=(String)arrCCMSList.get(i);
					        ArrayList instSet=egAgent.getComponentsAssociatedForTest(test);
					        // The component is identified as reportingName:portNo and must appear
					        // in the agent's list for the test to count as running.
					        String eGInstanceName = reportingName + ":" + portNo;
					        if(instSet!=null && instSet.size()>0 && instSet.contains(eGInstanceName))
					        {
					        	// A new test with no published cache is simply added. A new test
					        	// that arrives after the cache was built also sets the refresh
					        	// flag, so its nodes get cached. A test already tracked is put
					        	// back, and a test no longer associated is removed, so both
					        	// readers stop selecting its nodes.
					        	if((ht_testRunning.get(test)==null) && ((ht_TidFlag.get(thisServer)==null) || !ht_TidFlag.get(thisServer).equals("true")))
					            {
					        		//for first time
					                ht_testRunning.put(test,"true");
					            }
					        	else if((ht_testRunning.get(test)==null)&&((ht_TidFlag.get(thisServer)!=null) ||ht_TidFlag.get(thisServer).equals("true")))
					        	{	//one more case is if a test is added again
					        		tidRefreshFlagForAddMoreTest=true;// in this case reload the tid cache to get values for the newly added test
					                ht_testRunning.put(test,"true");
					        	}
					            else 
					            {
					                ht_testRunning.remove(test);
					                ht_testRunning.put(test,"true");
					                //marks the test as running; otherwise its data is removed
					            }
					            
					        }
					        else
					        {
					        	if(ht_testRunning.get(test)!=null)
					                ht_testRunning.remove(test);
					        }
					    }
					    if(ht_testRunning!=null && ht_testRunning.size()>0)
					    	ht_ht_TestRunningFlag.put(thisServer,ht_testRunning);
					    // Clearing the flag and the cache forces the monitor loop below onto the
					    // tree path, which rebuilds the cache with the new test's nodes included.
					    if(tidRefreshFlagForAddMoreTest)
					    {
					    	printOut("tidRefreshFlagForAddMoreTest: "+tidRefreshFlagForAddMoreTest);
					    	//clearing tid cache when adding more new test
							if(ht_TidFlag!=null && ht_TidFlag.size()>0 && (ht_TidFlag.get(thisServer)!=null))
								ht_TidFlag.remove(thisServer);
							 if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0 && (ht_ht_TidCache.get(thisServer)!=null))
								ht_ht_TidCache.remove(thisServer);
							ht_TidCache=new Hashtable();
					    }
						
					    printOut("ht_testRunning:"+ht_testRunning);
				}
					long eTimeAgntIniRead = System.currentTimeMillis();
					long timeTaken1 = eTimeAgntIniRead - iniReadStartTime;
					printOut("Agent ini reader time taken for "+ timeTaken1 +" ms.");
					
						printOut("Tracing - - after getMonitors CCMS Monitor set " + (System.currentTimeMillis()-setDataStart) +" ms.");
						
						int eachMonitorToGet = perfAttrList.size();
						for (x = 0; x < eachMonitorToGet; x++) {
							String eachMonitor = perfAttrList.get((int)x).toString();
							if (eachMonitor != null && eachMonitor.length() > 0) {
								if (isDebugOn)
									printOut("Trying to get data from monitor " + " tree root : " + eachMonitor);
								
								// The cached path skips the tree BAPI and only calls the
								// text-property BAPI for each cached node.
								if((ht_TidFlag.get(thisServer)!=null) && ht_TidFlag.get(thisServer).equals("true"))
								{
									//from the created tid cache
									populateMonValuesFromCachedData(eachMonitor, getConfData);
								}	
								else
								{
									//create the tid cache first by reading the monitor tree, then read the text properties
									populateMonValuesFromTree(eachMonitor, getConfData);
								}
							}
						}
						// Publishes this run's cache for the server, then gives the instance a
						// fresh working table. The flag is set once the cache holds entries, so
						// later runs take the cached path.
						synchronized (syncString2) {	
							{
								//storing the created cache
								if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0 && (ht_ht_TidCache.get(thisServer)!=null))
							 	{
									// On the cached path the working table is the published table
									// itself, so putting it back leaves the entry unchanged.
									ht_ht_TidCache.remove(thisServer);
									ht_ht_TidCache.put(thisServer, ht_TidCache);
							 	}
							 	else
							 	{
									ht_ht_TidCache.put(thisServer, ht_TidCache);
							 	}
								
								printOut("ht_TidCache "+ht_ht_TidCache);
								// clearing once it is stored
								ht_TidCache=new Hashtable();
								// The flag is set only when the published cache holds entries;
								// when no text nodes matched, for example because config was not
								// due, the next run reads the tree again.
								if(((Hashtable) ht_ht_TidCache.get(thisServer)).size() > 0 && ((ht_TidFlag.get(thisServer)==null) ||!ht_TidFlag.get(thisServer).equals("true")))
									ht_TidFlag.put(thisServer, "true");
								
							}
						}
						// Logoff runs before the context ends; its result is only logged.
						boolean logoffStatus = logoffFromXMI();
						printOut("Logging off from XMI status : " + logoffStatus);

						
						thread=new ContextManager(this,sessID,destName,2);
						
						runThread(thread,"End Context");
						endSession();
						
						if (isDebugOn)
							printOut("Tracing - - after CCMS Monitor set " + (System.currentTimeMillis()-setDataStart));
					
					if (isDebugOn)
						printOut("Tracing - - after release " + (System.currentTimeMillis()-setDataStart));

					if (isDebugOn) {
						printOut("Tracing printing mon values for instance ..." + thisServer + " " + instanceName);
					}
					
					 // Debug output only; it prints the per-monitor lists now stored for the
					 // server.
					 if(getConfData) {
					 Hashtable confData1 = (Hashtable) ht_ht_confValues.get(thisServer);
					 if(confData1 != null) {
					 Enumeration keysh = confData1.keys();
					 while (keysh.hasMoreElements()) {
					 String mon = (String) keysh.nextElement();
					 ArrayList entries = (ArrayList) confData1.get(mon);						

					 printOut("Config Values. key ( " + mon + " ) Value = " + entries); 
					 }
					 }
					 }
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// The time is stamped again after the fetch, so the throttle counts from the end;
				// a fetch that took 20000 ms moves the next eligible fetch back by that much.
				synchronized (syncString2) {	
					try { ht_lastTime.put(thisServer, new Long(System.currentTimeMillis())); }
					catch (Exception ex) {	ex.printStackTrace();  return;	}
				}
			}
			
			// Applies even when this run skipped the fetch: the status stored by the last fetch
			// for the server decides isDynamicInfoTest.
			Boolean isSAPTestPass = (Boolean)ht_testStatus.get(thisServer);
			if(isSAPTestPass!=null)
			{
				if(isSAPTestPass.booleanValue()==true)
						isDynamicInfoTest = true;
			}
		}
		printOut("Before Syno block ");
		if (isDebugOn) {
			if(isAbapSystemComp)
			   printOut("setData took with Config Abap System "+(System.currentTimeMillis()-testStart)+"ms.");
			else
			   printOut("setData took with Config Abap instances"+(System.currentTimeMillis()-testStart)+"ms.");
			
		}
	}
	
	/**
	 * Lists the monitors in the fixed monitor set for the XMI user and returns the MONITOR_NAMES
	 * table set to its first row; it returns null when the function, the set-name structure or the
	 * table cannot be obtained, or when the call throws.
	 */
	private JCoTable getMonitors() {
		long s1 = System.currentTimeMillis();
		JCoFunction func = null;
		try{
			func = getFunction("BAPI_SYSTEM_MON_GETLIST");
		} catch(Exception e) {
			printOut("BAPI_SYSTEM_MON_GETLIST not found in SAP.");
			logToErrorFile("ERROR", entity,"BAPI_SYSTEM_MON_GETLIST not found in SAP "+e.toString());
			e.printStackTrace();
			return null;
		}
    	JCoParameterList importParamList = func.getImportParameterList();
        importParamList.setValue("EXTERNAL_USER_NAME", this.eGSapXMIUser);
        JCoStructure mon_name = importParamList.getStructure("MONI_SET_NAME");
		
		JCoTable resultsTable = null;
		if(mon_name == null) {
			printOut("ERROR : MONI_SET_NAME structure null");
			return null;
		} else {
			mon_name.setValue("NAME", MON_SET_NAME);
		}

		try {
			executeFunction(func, true);
			JCoParameterList tableParamList = func.getTableParameterList();
			resultsTable = tableParamList.getTable("MONITOR_NAMES");
			if (resultsTable == null) { printOut("Could not obtain monitor_names table"); return null; }
			resultsTable.setRow(0);
			if (isDebugOn)
				printOut("getMonitorsForSet [MON_GETLIST] for set '" + MON_SET_NAME + "' took " + (System.currentTimeMillis()-s1)  + "ms.");
			printOut("got monitor list table");
			return resultsTable;
		} catch (Exception ex) {
			printOut("Error getting monitors : " + ex.toString());
			logToErrorFile("ERROR", entity,"Error getting monitors : " + ex.toString());
			ex.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Reads the monitor tree once, keeps the rows for this instance (or all rows for a system
	 * component) that match an active test's objects and short names, caches their identifier
	 * fields, and fetches each one's text property into the config list. It returns early and
	 * stores nothing when the tree call fails.
	 */
	private void populateMonValuesFromTree(String eachMonitor, boolean getConfData) {
		long s1 = System.currentTimeMillis();
		JCoFunction func = null;
		ArrayList confData = null;		
		printOut("populateMonValuesFromTree Called  ");
		
		try {
			func = getFunction("BAPI_SYSTEM_MON_GETTREE");
		} catch(Exception e) {
			printOut("Error while executing BAPI_SYSTEM_MON_GETTREE : "+e.toString());
			logToErrorFile("ERROR", entity,"Error while executing BAPI_SYSTEM_MON_GETTREE : "+e.toString());
			e.printStackTrace();
			return;
		}
		if (func == null) {
			printOut("Error : Could not create function BAPI_SYSTEM_MON_GETTREE");
			return;
		}
		
		if (getConfData) {
			confData = new ArrayList();
		}

		JCoTable tt = null;
		int i=0;
		Hashtable thisRunningTable = new Hashtable();
		int nRows=0;
		try {
		JCoParameterList importParamList = func.getImportParameterList();
		importParamList.setValue("EXTERNAL_USER_NAME", this.eGSapXMIUser);
		JCoStructure monitor_name = importParamList.getStructure("MONITOR_NAME");
		String eachAttr = eachMonitor;
		monitor_name.setValue("MONI_NAME", eachAttr);
		monitor_name.setValue("MS_NAME", MON_SET_NAME);
		executeFunction(func, true);
		JCoParameterList tableParamList = func.getTableParameterList();
		// Each TREE_NODES row describes one monitoring tree element, with its segment, object
		// name, short name, class and identifier fields.
		tt = tableParamList.getTable("TREE_NODES");
		printOut("Time taken to get monitor tree [MON_GETTREE] for monitor " + eachMonitor + " is " + (System.currentTimeMillis()-s1) + "ms.");

		// If the tree call fails, nothing is stored and the config values of the last fetch stay.
		nRows = tt.getNumRows();
		} catch (Exception ex) {
			printOut("Exception while trying to get monitor tree: "+ex.toString());
			logToErrorFile("ERROR", entity,"Exception while trying to get monitor tree: "+ex.toString());
			ex.printStackTrace();
			return;
		}
		
		String tmpMteTxt = "";
		
		// getting values to identify the running test
		if(ht_ht_TestRunningFlag.get(thisServer)==null)
        {
            ht_ht_TestRunningFlag.put(thisServer,thisRunningTable);
            
        }
        thisRunningTable=(Hashtable)ht_ht_TestRunningFlag.get(thisServer);	
         
					
					
					// The loop walks the table by its current row, so each branch must call
					// nextRow exactly once; a branch that forgets would read the same row again on
					// the next pass.
					for (i = 0; i < nRows; i++) {
						String mseg =  tt.getString("MSEGNAME");
						boolean	isRecord = false;
						if (mseg == null) {
							tt.nextRow();
						} else {
							mseg = mseg.trim();
							// The instance name starts at index 9 of the segment name.
							if (mseg != null && mseg.length() >= 10) {
								// The instance name is everything from index 9 on; for an instance
								// component, rows for other instances are skipped. A segment name
								// shorter than 10 characters is skipped for both kinds of
								// component.
								if(!isAbapSystemComp && !mseg.substring(9).equalsIgnoreCase(this.instanceName))
								{
									tt.nextRow();
									continue;
								}
								String thisInstance = mseg.substring(9);

								String objName = tt.getString("OBJECTNAME");
								String mtClass = tt.getString("MTCLASS");
								String mtNameShrt = tt.getString("MTNAMESHRT");
								String mtMcName = tt.getString("MTMCNAME");
								
								boolean isTidDuplicate = false; 
								Hashtable tempht = new Hashtable();
								// putting the TID fields in a temp HT ready to put in the tid cache
								JCoRecordFieldIterator rfIter = tt.getRecordFieldIterator();
								while (rfIter.hasNextField()) {
									JCoField recordField = rfIter.nextField();			
									String recordFieldName = recordField.getName();
									if ((!(recordFieldName.equalsIgnoreCase("MTSYSID")||recordFieldName.equalsIgnoreCase("MTMCNAME")||recordFieldName.equalsIgnoreCase("MTNUMRANGE")||recordFieldName.equalsIgnoreCase("MTUID")||recordFieldName.equalsIgnoreCase("MTCLASS")||recordFieldName.equalsIgnoreCase("MTINDEX")||recordFieldName.equalsIgnoreCase("EXTINDEX")||recordFieldName.equalsIgnoreCase("MTNAMESHRT")||recordFieldName.equalsIgnoreCase("OBJECTNAME")||recordFieldName.equalsIgnoreCase("MSEGNAME")  ))||(recordField.getValue() == null  ) )
										continue;
									tempht.put(recordFieldName, tt.getString(recordFieldName));
								}// end of fetching all data from JCO Table to temp HT
								// Each test's nodes are selected only while that test is in the
								// running-test table, so removing a test stops its values from
								// being read.
								if(eachMonitor.equalsIgnoreCase("Entire System"))
								{
									if(thisRunningTable.containsKey("AsAbapIcmCnfTest_cf") && objName.equalsIgnoreCase("General")  && (mtNameShrt.equalsIgnoreCase("Version")|| mtNameShrt.equalsIgnoreCase("MaxNoOfThreads") || mtNameShrt.equalsIgnoreCase("MaxNoOfConnections")
											|| mtNameShrt.equalsIgnoreCase("MaxQueueLen")|| mtNameShrt.equalsIgnoreCase("MPISizeTotal")|| mtNameShrt.equalsIgnoreCase("MPIBufferCount")))
									{
										// ICM config values
										isTidDuplicate = false;
										isRecord = true;
									}
									if(thisRunningTable.containsKey("AsAbapSrvCnfTest_cf") && objName.equalsIgnoreCase("Server Configuration") && (mtNameShrt.equalsIgnoreCase("Server Configuration")|| mtNameShrt.equalsIgnoreCase("Host")||mtNameShrt.equalsIgnoreCase("Operating System")||mtNameShrt.equalsIgnoreCase("Machine Type")||mtNameShrt.equalsIgnoreCase("IP Address")||mtNameShrt.equalsIgnoreCase("Start time and date")||mtNameShrt.equalsIgnoreCase("R/3 Kernel Release")||mtNameShrt.equalsIgnoreCase("R/3 Kernel Database Library")||mtNameShrt.equalsIgnoreCase("R/3 Kernel Patch Level")||mtNameShrt.equalsIgnoreCase("Start Profile")||mtNameShrt.equalsIgnoreCase("Instance Profile")||mtNameShrt.equalsIgnoreCase("Home Directory")||mtNameShrt.equalsIgnoreCase("SAP Codepage")||mtNameShrt.equalsIgnoreCase("Total Number of Work Processes") || mtNameShrt.equalsIgnoreCase("Parameter Changes")))
									{
										// Server config values
										isTidDuplicate = false;
										isRecord =true;
									}
									if(thisRunningTable.containsKey("AsAbapSysTest_cf") && objName.equalsIgnoreCase("SAP License")&& (mtNameShrt.equalsIgnoreCase("Installation number")|| mtNameShrt.equalsIgnoreCase("License Expiration Date")))
									{
										// license values
										isTidDuplicate = false;
										isRecord = true;
									}
									
								}
									
								//  tid caching code written here
								if(getConfData && isTextAttribute(mtClass) && isRecord)
								{
									// The key combines monitor, instance, object and short name,
									// for example "Entire System##app01#General|Version". A later
									// row with the same key replaces the earlier entry.
									if(ht_TidCache.get(eachMonitor+"##"+thisInstance+"#"+objName+"|"+tt.getString("MTNAMESHRT"))==null )
									{
											ht_TidCache.put(eachMonitor+"##"+thisInstance+"#"+objName+"|"+tt.getString("MTNAMESHRT"),tempht);
									}
									else
									{
										isTidDuplicate = true;
									}
									if(isTidDuplicate  )// replace the existing cache entry
									{
										ht_TidCache.remove(eachMonitor+"##"+thisInstance+"#"+objName+"|"+tt.getString("MTNAMESHRT"));
										ht_TidCache.put(eachMonitor+"##"+thisInstance+"#"+objName+"|"+tt.getString("MTNAMESHRT"),tempht);
									}
									// tid caching code end here
									tmpMteTxt = getTxtPropMessageValue(tt.getString("MTSYSID"), mtMcName, tt.getString("MTNUMRANGE"), 
											tt.getString("MTUID"), tt.getString("MTCLASS"), tt.getString("MTINDEX"), tt.getString("EXTINDEX"), mtNameShrt, eachMonitor);

									// Stored as "app01#General|Version|<text>"; getConfigData
									// later strips the "app01#" part for the matching instance.
									confData.add(thisInstance + "#" + objName + "|" + tt.getString("MTNAMESHRT") + "|" +  tmpMteTxt);

								}
								tt.nextRow();
							} else {
								tt.nextRow();
							}
						} // end of mseg not null
					} //end of for
				
			
		// Merges into the server's existing table, so lists stored for other monitors are kept.
		Hashtable confVal2 = null;
		try { confVal2 = (Hashtable) ht_ht_confValues.get(thisServer); } catch (Exception e) { printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString()); confVal2 = null; }
		if (confVal2 == null) { printOut("CONF_DEBUG : Initialized config values for " + thisServer); confVal2 = new Hashtable(); }
		if(getConfData) {
			printOut("CONF_DEBUG : Setting confValues for monitor " + eachMonitor);
			printOut("CONF_DEBUG : confValues = " + confData);
		   	// Passing the list through a HashSet removes duplicate strings; the resulting order is
		   	// not defined.
		   	HashSet uniqueConf = new HashSet(confData);
			confData.clear();
			confData.addAll(uniqueConf);	
				confVal2.put(eachMonitor, confData);
		}
		
		synchronized (syncString2) {
			try {				
				if(getConfData) {
					// The config time is stamped only when config values are actually stored, so a
					// run without config leaves the next config refresh still due.
					ht_confLastTime.put(thisServer, new Long(System.currentTimeMillis()));			
					ht_ht_confValues.put(thisServer, confVal2);
				printOut("CONF_DEBUG : Updated config values for server " + thisServer);
				}				
				
				printOut("Updated monitor, status values for server " + thisServer);
				if (sapVersion != null && sapVersion.length() > 0)
					ht_sapVersion.put(thisServer, sapVersion);
			} catch (Exception e) {
				printOut("Exception while storing measures for " + thisServer + " : " + e.toString());				
				logToErrorFile("ERROR","Exception while storing measures for " + thisServer,e.toString());
			}
		}
		
	}
	/**
	 * Rebuilds the config list from the published node cache without reading the tree. It keeps
	 * only the keys for this monitor, applies the same instance filter and the same running-test
	 * matching rules, and fetches each selected node's text property. Any exception in the loop is
	 * logged, and whatever was gathered up to that point is still stored.
	 */
	private void populateMonValuesFromCachedData(String eachMonitor, boolean getConfData) {
		ArrayList confData = null;		
		printOut("populateMonValuesFromCachedData Called  ");
		
		if (getConfData) {
			confData = new ArrayList();
		}

		Hashtable thisRunningTable = new Hashtable();
		String tmpMteTxt = "";
		
		// getting values to identify the running test
		try
		{
			if(ht_ht_TestRunningFlag.get(thisServer)==null)
	        {
	            ht_ht_TestRunningFlag.put(thisServer,thisRunningTable);
	            
	        }
	        thisRunningTable=(Hashtable)ht_ht_TestRunningFlag.get(thisServer);	
	        // The working table now points at the published cache, so entries put back into it
	        // below change the shared table directly.
	        ht_TidCache=(Hashtable)ht_ht_TidCache.get(thisServer);
			Enumeration eTid1 = this.ht_TidCache.keys();		
			
			while(eTid1.hasMoreElements()) // loop to iterate through the cache
			{
				String  pk = (String )eTid1.nextElement();
				// Keys start with the monitor name followed by "##", so this prefix picks out the
				// entries of the current monitor.
				if(!(pk.startsWith(eachMonitor+"##"))) //if it is not belonging to this test continue
					continue;
				Hashtable eachRec =(Hashtable) ht_TidCache.get(pk);
				
				String mseg = (String) eachRec.get("MSEGNAME");
				if(((String) eachRec.get("MTNAMESHRT")).equalsIgnoreCase("Enqueue Request Errors"))
				{
					printOut("mtNameShrt="+(String) eachRec.get("MTNAMESHRT"));
				}	
				boolean	isRecord = false;
				if (mseg == null) {
					continue;
				} else {
					mseg = mseg.trim();
					// The instance name starts at index 9 of the segment name.
					if (mseg != null && mseg.length() >= 10) {
						if(!isAbapSystemComp && !mseg.substring(9).equalsIgnoreCase(this.instanceName))
						{
							continue;
						}
						String thisInstance = mseg.substring(9);

						String objName = (String) eachRec.get("OBJECTNAME");
						String mtClass = (String) eachRec.get("MTCLASS");
						String mtNameShrt =(String) eachRec.get("MTNAMESHRT");
						String mtMcName = (String) eachRec.get("MTMCNAME");
						// The entry is rebuilt with the same ten fields, so the cache keeps its
						// shape for the next cached run.
						Hashtable tempht = new Hashtable();
						tempht.put("MTSYSID", (String) eachRec.get("MTSYSID"));
						tempht.put("MTMCNAME", mtMcName);
						tempht.put("MTNUMRANGE", (String) eachRec.get("MTNUMRANGE"));
						tempht.put("MTUID", (String) eachRec.get("MTUID"));
						tempht.put("MTCLASS", (String) eachRec.get("MTCLASS"));
						tempht.put("MTINDEX", (String) eachRec.get("MTINDEX"));
						tempht.put("EXTINDEX", (String) eachRec.get("EXTINDEX"));
						tempht.put("MTNAMESHRT", (String) eachRec.get("MTNAMESHRT"));
						tempht.put("OBJECTNAME", (String) eachRec.get("OBJECTNAME"));
						tempht.put("MSEGNAME", (String) eachRec.get("MSEGNAME"));
						
						// The running-test checks are made again on every cached read, so a test
						// removed after the cache was built no longer contributes values.
						if(eachMonitor.equalsIgnoreCase("Entire System"))
						{
									// ICM config values
									if(thisRunningTable.containsKey("AsAbapIcmCnfTest_cf") )
										if( objName.equalsIgnoreCase("General") && (mtNameShrt.equalsIgnoreCase("Version")|| mtNameShrt.equalsIgnoreCase("MaxNoOfThreads") || mtNameShrt.equalsIgnoreCase("MaxNoOfConnections")
									|| mtNameShrt.equalsIgnoreCase("MaxQueueLen")|| mtNameShrt.equalsIgnoreCase("MPISizeTotal")|| mtNameShrt.equalsIgnoreCase("MPIBufferCount")))
										{
							
											isRecord = true;
										}	
								
									if(thisRunningTable.containsKey("AsAbapSrvCnfTest_cf")  )
								   if(objName.equalsIgnoreCase("Server Configuration") && (mtNameShrt.equalsIgnoreCase("Server Configuration")|| mtNameShrt.equalsIgnoreCase("Host")||mtNameShrt.equalsIgnoreCase("Operating System")||mtNameShrt.equalsIgnoreCase("Machine Type")||mtNameShrt.equalsIgnoreCase("IP Address")||mtNameShrt.equalsIgnoreCase("Start time and date")||mtNameShrt.equalsIgnoreCase("R/3 Kernel Release")||mtNameShrt.equalsIgnoreCase("R/3 Kernel Database Library")||mtNameShrt.equalsIgnoreCase("R/3 Kernel Patch Level")||mtNameShrt.equalsIgnoreCase("Start Profile")||mtNameShrt.equalsIgnoreCase("Instance Profile")||mtNameShrt.equalsIgnoreCase("Home Directory")||mtNameShrt.equalsIgnoreCase("SAP Codepage")||mtNameShrt.equalsIgnoreCase("Total Number of Work Processes") || mtNameShrt.equalsIgnoreCase("Parameter Changes")))
								   {
										// Server config values
								      isRecord = true;
								   }	
									if(thisRunningTable.containsKey("AsAbapSysTest_cf")  )
								    if( objName.equalsIgnoreCase("SAP License")&& (mtNameShrt.equalsIgnoreCase("Installation number")|| mtNameShrt.equalsIgnoreCase("License Expiration Date")))
								    {
										// license values
								    	isRecord = true;
								    }	
						}
					
						// refresh the cache entry and read the text property
						if(getConfData && isTextAttribute(mtClass) && isRecord)
						{
							if(ht_TidCache.get(eachMonitor+"##"+thisInstance+"#"+objName+"|"+(String)eachRec.get("MTNAMESHRT"))==null)
							{
								ht_TidCache.put(eachMonitor+"##"+thisInstance+"#"+objName+"|"+(String)eachRec.get("MTNAMESHRT"),tempht);
							}
							if(ht_TidCache.get(eachMonitor+"##"+thisInstance+"#"+objName+"|"+(String)eachRec.get("MTNAMESHRT"))!=null)
							{
								ht_TidCache.remove(eachMonitor+"##"+thisInstance+"#"+objName+"|"+(String)eachRec.get("MTNAMESHRT"));
								ht_TidCache.put(eachMonitor+"##"+thisInstance+"#"+objName+"|"+(String)eachRec.get("MTNAMESHRT"),tempht);
							}
							
							tmpMteTxt = getTxtPropMessageValue((String)eachRec.get("MTSYSID"), mtMcName,(String)eachRec.get("MTNUMRANGE"),
									(String)eachRec.get("MTUID"), (String)eachRec.get("MTCLASS"), (String)eachRec.get("MTINDEX"), (String)eachRec.get("EXTINDEX"), mtNameShrt, eachMonitor);

							confData.add(thisInstance + "#" + objName + "|" + (String)eachRec.get("MTNAMESHRT") + "|" +  tmpMteTxt);

						}
					} 
					
				} // end of mseg not null
			} // end of eTid loop
			
		}catch(Exception ex)
		{
			printOut("Exception while trying to get monitor tree: "+ex.toString());
			logToErrorFile("ERROR", entity,"Exception while trying to get monitor tree: "+ex.toString());
			ex.printStackTrace();
		}
		
				
			
		// Stores the results in the same way as the tree path: the lists are merged per monitor,
		// duplicates are removed, and the config time is stamped.
		Hashtable confVal2 = null;
		try { confVal2 = (Hashtable) ht_ht_confValues.get(thisServer); } catch (Exception e) { printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString()); confVal2 = null; }
		if (confVal2 == null) { printOut("CONF_DEBUG : Initialized config values for " + thisServer); confVal2 = new Hashtable(); }
		if(getConfData) {
			printOut("CONF_DEBUG : Setting confValues for monitor " + eachMonitor);
			printOut("CONF_DEBUG : confValues = " + confData);
		   	HashSet uniqueConf = new HashSet(confData);
			confData.clear();
			confData.addAll(uniqueConf);	
				confVal2.put(eachMonitor, confData);
		}
		
		synchronized (syncString2) {
			try {				
				if(getConfData) {
					ht_confLastTime.put(thisServer, new Long(System.currentTimeMillis()));			
					ht_ht_confValues.put(thisServer, confVal2);
				printOut("CONF_DEBUG : Updated config values for server " + thisServer);
				}				
				
				printOut("Updated monitor, status values for server " + thisServer);
				if (sapVersion != null && sapVersion.length() > 0)
					ht_sapVersion.put(thisServer, sapVersion);
			} catch (Exception e) {
				printOut("Exception while storing measures for " + thisServer + " : " + e.toString());				
				logToErrorFile("ERROR","Exception while storing measures for " + thisServer,e.toString());
			}
		}
		
	}

	/**
	 * Copies a table of monitor to string lists, keeping only the entries that belong to this
	 * instance with their "instance#" prefix removed; entries without '#' are kept whole. For
	 * instance app01, "app01#Host|x" becomes "Host|x" and "app02#Host|y" is dropped.
	 */
	public  Hashtable cloneHashtable( Hashtable h)
	{
		Hashtable n = new Hashtable();
				 
		Enumeration eNum = h.keys();
		while(eNum.hasMoreElements())
		{
			String key=(String)eNum.nextElement();
			ArrayList vector=(ArrayList)h.get(key);
			ArrayList vResult=new ArrayList();
			int size=vector.size();
			for(int i=0;i<size;i++)
			{
				String thisVal=(String)vector.get(i);
				int pos=thisVal.indexOf("#");
				String mod;
				if( pos < 0)
				{
					vResult.add(thisVal);
				}
				else
				{
					mod=thisVal.substring(0,pos);	
				
					if(instanceName.equalsIgnoreCase(mod) )
					{
						vResult.add( thisVal.substring(pos+1));
					}
				}
			} //end of inner for loop
				n.put(key, vResult);
		}
		return n;
	}
	
	/**
	 * Returns this instance's config strings for one monitor key, or null when the server has no
	 * stored values or the key is absent. The stored list is cloned under the lock, so the
	 * filtering below works on a private copy.
	 */
	protected ArrayList getConfigData(String monitorKey) {
		Object key = null;
		ArrayList confData = new ArrayList();
		ArrayList ruleData = new ArrayList();
		synchronized (syncString2) {

			try {
				if (ht_ht_confValues == null)
					return null;
				Hashtable confLocal = (Hashtable)ht_ht_confValues.get(thisServer);
				
				if (confLocal == null || confLocal.size() == 0) {
					printOut( "No config data for " + this.entity);
					return null;
				}
				if ((confData = (ArrayList)confLocal.get(monitorKey)) == null)
					return null;
				
				confData = (ArrayList)confData.clone();
			} catch (Exception e) {
				printOut("Exception in getData : " + e.toString());
				logToErrorFile("ERROR", this.reportingName + ":" + this.entity,"Exception in getData : " + e.toString());
			}

		} // end of synch.
		int nos = confData.size();
		// An entry with a '#' is kept only when its prefix equals instanceName, ignoring case, and
		// it is returned without that prefix; an entry with no '#' is returned as it is.
		for (int x = 0; x < nos; x++) {
			String mId = ((String)confData.get(x)) ;
			int  pos=mId.indexOf("#");
			if( pos < 0)
			{
				ruleData.add(mId);
			}
			else
			{
				key=mId.substring(0,pos);	
			
				if(instanceName.equalsIgnoreCase((String)key) )
				{
					ruleData.add( mId.substring(pos+1));
				}
			}
		} //end of inner for loop
		if (isDebugOn)
			printOut(entity + " Instance is " + instanceName + " Got data for monitor " + monitorKey + " : " + ruleData);
		return ruleData;
	}

	/**
	 * Returns the version last stored for this server under the shared lock, or null when none has
	 * been stored.
	 */
	protected String getSapVersion() {
		synchronized (syncString2) {
			printOut("htsapversion: '" + ht_sapVersion + "'");
			if (ht_sapVersion == null)
				return null;
			return (String)ht_sapVersion.get(thisServer);
		}
	}
	
	/**
	 * Inserts a decimal point dimension digits from the right, padding with leading zeros when
	 * needed: "12345" with "2" gives "123.45", and "5" with "3" becomes "005" and then "0.005". A
	 * dimension of zero or less returns the value unchanged, and a dimension that is not a number
	 * makes parseInt throw.
	 */
	private String formatValue(String value, String dimension) {
		if(value == null || dimension == null)
			return null;
		int iDimension = Integer.parseInt(dimension);
		String formatedValue = value;
		if(iDimension > 0) {
			int length = formatedValue.length();
			if(iDimension > length) {
				for(int i=0; i<iDimension - length; i++) {
					formatedValue = "0" + formatedValue;
				}	
			}
			int insertPos = formatedValue.length() - iDimension;
			if(insertPos == 0) {
				formatedValue = "0." + formatedValue;
			} else {
				formatedValue = formatedValue.substring(0, insertPos) + "." + formatedValue.substring(insertPos);
			}
		}
		return formatedValue;
	}
	
	/**
	 * Return Message Value of given Message Id
	 * @param mtSysId
	 * @param mtMcName
	 * @param mtNumRange
	 * @param mtUid
	 * @param mtClass
	 * @param mtIndex
	 * @param extIndex
	 * @return
	 */
	private String getTxtPropMessageValue(String mtSysId, String mtMcName, String mtNumRange, String mtUid, String mtClass, String mtIndex, String extIndex, String mtNameShrt, String eachMonitor ) {
		// Fills the TID structure with the node's seven identifier fields and reads the TEXT field
		// of the exported PROPERTIES structure. A missing function, a missing structure or a
		// failed call all give an empty string instead of an exception.
		long s1 = System.currentTimeMillis();
		String impVal = "";

		printOut("Starting getTxtPropMessageValue [BAPITXTPRP] for monitor name " + eachMonitor + " and mtNameShrt " + mtNameShrt);
		
		JCoFunction function = getFunction("BAPI_SYSTEM_MTE_GETTXTPROP");
		if (function == null) return "";
		JCoParameterList importParams = function.getImportParameterList();
		importParams.setValue("EXTERNAL_USER_NAME", this.eGSapXMIUser);
		JCoStructure structObj = importParams.getStructure("TID");
		if (structObj == null)
			return "";
		structObj.setValue("MTSYSID", mtSysId);
		structObj.setValue("MTMCNAME", mtMcName);
		structObj.setValue("MTNUMRANGE", mtNumRange);
		structObj.setValue("MTUID", mtUid);
		structObj.setValue("MTCLASS", mtClass);
		structObj.setValue("MTINDEX", mtIndex);
		structObj.setValue("EXTINDEX", extIndex);

		try {
			executeFunction(function, true);
		
		} catch (Exception e) {
			printOut("Exception while executing executeFunction : " + e.toString());
			return "";
		}
		try {
			JCoParameterList pmList = function.getExportParameterList();
			structObj = pmList.getStructure("PROPERTIES");
			if (structObj == null)
				return "";
			impVal = structObj.getString("TEXT");
		} catch (Exception e1) {
			printOut("BAPI_SYSTEM_MTE_GETTXTPROP : " + e1.toString());
			logToErrorFile("ERROR", entity,"BAPI_SYSTEM_MTE_GETTXTPROP : " + e1.toString());
			e1.printStackTrace();
			return "";
		}
		if (isDebugOn) {
			printOut("getTxtPropMessageValue [BAPITXTPRP] for monitor name " + eachMonitor + " and mtNameShrt " + mtNameShrt + " returning " + impVal + " and took " + (System.currentTimeMillis()-s1) + "ms.");
		}
		
		return impVal;
	}
	
	/**
	 * Only the class codes "110" and "111" count as text attributes; null, empty and every other
	 * code are rejected, so those nodes are neither cached nor read.
	 */
	private boolean isTextAttribute(String mtClass) {
		if (mtClass == null || mtClass.length() == 0)
			return false;
		if (mtClass.equals("110") || mtClass.equals("111"))
			return true;
		return false;
	}
	
	public static void main(String[] args) {
		// decrypt an encrypted password argument
		for(int i=0; i < args.length; i++) {
			if(args[i].equalsIgnoreCase("-password")) {
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		
		// setIsSapCCMSConfigTest is not called here, so this run fetches no config values and the
		// lookup below reports only what the static tables already hold.
		EgSapGenConfJco3Test test = new EgSapGenConfJco3Test(args);
		test.setData();
		
		test.printOut("Getting config data for System Configuration : ");
		ArrayList data = test.getConfigData("System Configuration");
		if (data != null) {
			test.printOut(data.toString());
		} else {
			test.printOut("Null");
		}
	}
	
	/**
	 * Appends the value to the list stored under the key, creating the list when the key is
	 * missing or maps to null, and puts the list back either way.
	 */
	public void addValue(Hashtable ht, String key, String value) {
		ArrayList vectorObj;
		if (ht.containsKey(key)) {
			vectorObj = (ArrayList)ht.get(key);
			if (vectorObj == null)
				vectorObj = new ArrayList();
			vectorObj.add(value);
		} else {
			vectorObj = new ArrayList();
			vectorObj.add(value);
		}
		ht.put(key, vectorObj);
	}
}
