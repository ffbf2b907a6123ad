/*
 * Collects CCMS monitoring values from an SAP ABAP system over JCo and shares them between all
 * test objects that monitor the same server. setData opens a session, logs on to the XAL
 * interface, reads the monitor tree for each root name in perfAttrList, and for each node an
 * active test needs, fetches a current performance value or a status message. The results land in
 * static tables keyed by thisServer. Node ids and performance properties are cached per server, so
 * later cycles can skip the tree and property calls. The getter methods read those tables under
 * the syncString2 lock and cut the entries down to one instance or one SAP system.
 */
package unnamed;

import com.eg.EgAgentInfo;
import com.eg.EgInstallInfo;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class which performs the basic functionalities pertaining to CCMS Monitoring
 *
 * BAPI Calls made:
 *
 * 1. BAPI_SYSTEM_MON_GETLIST  - 	to get the monitors
 * 2. BAPI_SYSTEM_MON_GETTREE  - 	to get the monitor tree elements
 * 3. BAPI_SYSTEM_MTE_GETPERFCURVAL - to get the monitor performance values
 *
 * 4. BAPI_SYSTEM_MTE_GETSMVALUE - to get the status message values
 *
 */
public class EgSapGenericJco3Test extends AsAbapTblJco3Base
{
	private boolean isBapiLoggedIn	=	false;
	/**
	 * Set to true only by setDataForSystem. While it is false, both populate methods keep tree
	 * nodes of instanceName alone, and the final timing message of setData names instances rather
	 * than the system.
	 */
	private boolean isAbapSystemComp	=	false;

	/**
	 * Parses the date and time fields of CURRENT_VALUE joined by one space. Each object gets its
	 * own formatter because SimpleDateFormat keeps parse state between calls and is not
	 * thread-safe.
	 */
	public final SimpleDateFormat MTETimeStampSDF   	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** stores the last SAP test performed time */
	private static Hashtable ht_lastTime		= new Hashtable();

 	/** stores all the monitor performance values */
	protected static Hashtable ht_ht_monValues	= new Hashtable();

	/** stores all the monitor status values */
	protected static Hashtable ht_ht_StatusValues	= new Hashtable();

	/**
	 * Maps thisServer to a version string. The populate methods store it only when sapVersion is
	 * non-empty, and getSapVersion reads it under syncString2.
	 */
	protected static Hashtable ht_sapVersion 		= new Hashtable();
	/**
	 * Maps thisServer to a Boolean: false after a failed XAL logon, true after a successful one.
	 * At its end, setData turns a stored true into isDynamicInfoTest, even on cycles that reuse
	 * old data.
	 */
	protected static Hashtable ht_testStatus 		= new Hashtable();
	/**
	 * Maps thisServer to a table keyed monitor|object|MTMCNAME|short name that holds the last MTE
	 * stamp seen. getPerfValueForTID uses it to blank values whose stamp jumped too far forward.
	 */
	protected static Hashtable ht_ht_mteTimeStamps	= new Hashtable();

	protected static Hashtable errCodeTbl;

	/**
	 * Maps thisServer to a String object that setData uses only as that server's lock. Objects for
	 * the same server therefore refresh one at a time, while different servers proceed in
	 * parallel.
	 */
	private static Hashtable syncHash			    =	new Hashtable(); // String - object
 	/**
 	 * new String yields a distinct object, so locking it cannot collide with other code that locks
 	 * the interned literal. syncString guards the creation of per-server locks and the
 	 * running-test bookkeeping. syncString2 guards the shared result and cache tables in most
 	 * places.
 	 */
 	private static final String syncString	   		=	new String("SAP");
 	private static final String syncString2	   		=	new String("SAP2");
 	private static final String syncString3	   		=	new String("SAP3");

 	/**
 	 * Root monitor names that setData walks, one BAPI_SYSTEM_MON_GETTREE or cached pass each. The
 	 * populate methods record performance values only for roots in this list (isPerfMon).
 	 */
 	private static final ArrayList perfAttrList		= new ArrayList();
 	/**
 	 * Test names checked each cycle against the agent's component list. A test switches on its
 	 * node filter in the populate methods only while it is present in the server's running-test
 	 * table.
 	 */
 	private static final ArrayList arrCCMSList		= new ArrayList();

 	private String sapVersion						= "";
 	/**
 	 * Monitor set name sent with both the monitor list call and every monitor tree call.
 	 */
 	private static final String MON_SET_NAME 			= "SAP CCMS Monitor Templates";

	private static String myDatePattern=  "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat( myDatePattern );
	private Properties connProps;

	/**
	 * SAP system id used by the system-wide getters. An instance name is kept only if it contains
	 * "_" + SID + "_"; a null or empty SID keeps every instance.
	 */
	String SID = null;

	/**
	 * Keeps the TID Cache
	 */
	protected static Hashtable ht_ht_TidCache       = new Hashtable();

	/**
	 * Keeps the TID Cache Properties
	 */
	protected static Hashtable ht_ht_TidCacProp     = new Hashtable();

	/**
	 * Keeps the Status of TID Cache
	 */
	protected static Hashtable ht_TidFlag           = new Hashtable();

	/**
	 * Keeps the Status of Tests Running
	 */

	protected static Hashtable ht_ht_TestRunningFlag           = new Hashtable();

	/**
	 * Cache the TID data
	 */
	Hashtable ht_TidCache = new Hashtable();

	/**
	 * Cache the TID properties data
	 */
	Hashtable ht_TidCacProp = new Hashtable();

	/**
	 * Keeps Information about the agent
	 */

	EgAgentInfo egAgent = new EgAgentInfo("agent");

	/** How often perf measurements are to be generated */
	private long perfCutoff = 0;


	/**
	 * Fills both lists once at class load. The order of perfAttrList sets the order in which
	 * setData walks the roots.
	 */
	static
	{
		/** Contructing the list of performance attributes coming from the SAP side */
		// These are the top level MTE perf attributes set in SAP
		perfAttrList.add("Background Processing");
		perfAttrList.add("Buffers");
		perfAttrList.add("Communications");
		perfAttrList.add("Database");
		perfAttrList.add("Enqueue");
		perfAttrList.add("Entire System");
		perfAttrList.add("Spool System");
		perfAttrList.add("System Configuration");

		arrCCMSList.add("AsAbapDbConsTest");
		arrCCMSList.add("R3UsersTest");
		arrCCMSList.add("AsAbapIDocWtTest");
		arrCCMSList.add("AsAbapMemTest");
		arrCCMSList.add("AsSysDBBkUpTest");
		arrCCMSList.add("AsSysDiaActTest");
		arrCCMSList.add("AsSysSpoTest");
		arrCCMSList.add("AsSysUpdPerfTest");
		arrCCMSList.add("BkgroundProcessTest");
		arrCCMSList.add("BkgroundServiceTest");
		arrCCMSList.add("DatabaseBufferTest");
		arrCCMSList.add("DialogActivityTest");
		arrCCMSList.add("DialogResponseTest");
		arrCCMSList.add("EnqueueTest");
		arrCCMSList.add("GatewayTest");
		arrCCMSList.add("MemMgmtTest");
		arrCCMSList.add("R3BufferTest");
		arrCCMSList.add("R3DumpsTest");
		arrCCMSList.add("R3StatusMsgsTest");
		arrCCMSList.add("RfcCallsTest");
		arrCCMSList.add("RollPageTest");
		arrCCMSList.add("SpoolProcessTest");
		arrCCMSList.add("SpoolServiceTest");
		arrCCMSList.add("TableSpaceTest");
		arrCCMSList.add("UpdatePerfTest");
		arrCCMSList.add("AsSysDBSpaTest");
	}

	/**
	 * Constructor for instantiating the class and setting all class level attributes
	 */
	public EgSapGenericJco3Test(String[] args)
	{
		super(args);
		fixedTestPeriod 	= true;
		printOut("INFO : SAP connection identifying string, thisServer = " + thisServer);
		printOut("INFO : Log name of ExampleMonitor user in SAP, eGSapXMIUser = " + eGSapXMIUser);
		instanceName = getInstanceName();

		// A blank sapsid, or "none" or "default" in any case, means no system id was given, so
		// getSID supplies one; any other value is used as it stands.
		if (sapsid == null || sapsid.equalsIgnoreCase("") || sapsid.equalsIgnoreCase("none") || sapsid.equalsIgnoreCase("default") || sapsid.length() == 0)
		{
			SID = getSID();
		}
		else
		{
			SID = sapsid;
		}

		// setData refreshes from SAP only when at least this many milliseconds have passed since
		// the server's stamp. For example, a measurePeriod of 300000 gives 270000. Because the
		// cutoff is below one period, a call made one full period later always refreshes.
		perfCutoff = (long) (0.9*measurePeriod);
	}

	/**
	 * Obtain a logon to the XAL interface
	 *
	 * @return boolean value indicating success or failure
	 */
	boolean logonToXMI()
	{
		// A missing destination or a missing function ends the logon with false before anything is
		// executed.
		if (getDestination(destName) == null) return false;

		JCoFunction function = getFunction("BAPI_XMI_LOGON");
		if (function == null) return false;

		try
		{
			// These four import values identify the caller to the XAL interface. Any JCo error
			// while setting or executing them lands in the catch, which logs it and returns false.
			function.getImportParameterList().setValue("EXTCOMPANY","ExampleCorp");
			function.getImportParameterList().setValue("EXTPRODUCT","ExampleMonitor");
			function.getImportParameterList().setValue("INTERFACE","XAL");
			function.getImportParameterList().setValue("VERSION","1.0");

			executeFunction(function,true);
			printOut("INFO : Logged onto XAL interface");
			return true;
		}
		catch (Exception e)
		{
			printOut("Exception while trying to logon to XMI interface : "+e.toString());
			this.logToErrorFile("ERROR",entity,"Exception while trying to logon to XMI interface : "+e.toString());
			printOut(EgInstallInfo.getStackTraceAsString(e));
			return false;
		}
	}
	/**
	 * Switches this object to system scope before refreshing. With isAbapSystemComp true, tree
	 * nodes of every instance are kept rather than only those of instanceName. Nothing in this
	 * class sets the flag back to false, and isnewRelease is not read.
	 */
	protected  void setDataForSystem(boolean isnewRelease)
	{
		isAbapSystemComp = true;
		setData();
	}

	/**
	 * Obtains measurement via CCMS monitor calls (BAPI_SYSTEM_MON functions) and saves in variable
	 */
	protected void setData()
	{


		// startTime covers the whole call, including the wait for the server lock, and feeds only
		// the final debug timing.
		long startTime = System.currentTimeMillis();

		// Double-checked creation of the per-server lock. The unlocked get is the fast path, and
		// the second get under syncString makes two threads that both saw null end up locking the
		// same object.
		String serverSync = (String)(syncHash.get(thisServer));
		if(serverSync == null)
		{
			synchronized(syncString){
				// make sure one thread enters and creates it
					serverSync = (String)(syncHash.get(thisServer));
					if(serverSync == null)
					{
						syncHash.put(thisServer, new String(thisServer));
						serverSync = (String)(syncHash.get(thisServer));
					}
			}
		}
		printOut("syncHash "+syncHash);
		printOut("Before Syno block ");
		// All refresh work for one thisServer runs under this lock. A second caller for the same
		// server waits, then usually finds a fresh stamp and reuses the stored tables.
		synchronized(serverSync){
		// Cleared first, so a cycle that leaves through an early return keeps it false. It is set
		// again only at the end, from ht_testStatus.
		isDynamicInfoTest		= false;
		long now = System.currentTimeMillis();
		Long lastTime = null;
		try {
			lastTime = (Long)ht_lastTime.get(thisServer);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		long rt = 0;
		// With no stamp yet, rt stays 0, so diff equals the current epoch milliseconds and the
		// first call refreshes unless perfCutoff is even larger.
		if (lastTime!= null) {
			rt = lastTime;
		}
		long diff = now - rt;

		if(isDebugOn) printOut(entity + " diff " + diff + " perfCutoff " + perfCutoff);

		boolean getDataFromSAP = false;
		// Example: with perfCutoff 270000, a last stamp 200000 ms ago serves old data, while one
		// 280000 ms ago triggers a refresh. Stamping before the fetch means callers waiting on the
		// lock see a fresh stamp even if this fetch fails.
		if (diff >= perfCutoff) {
			getDataFromSAP = true;
			long lunow = now;
			/** write time stamp */
			synchronized (syncString2){
				try {
					ht_lastTime.put(thisServer, new Long(lunow));
				} catch (Exception e) {
					e.printStackTrace();
					printOut("ERROR : ht_lasttime put exception "+e.toString());
					return;
				}
			}
		}
		else{
			// serve up the old data since the current is old and does not need to be calculated.
			getDataFromSAP = false;
		}

		printOut("getDataFromSAP = "+getDataFromSAP);

		if (getDataFromSAP) {


			long elapsedTime	= 0;
			long startTime2		= System.currentTimeMillis();

			// These two empty tables are published only on the logon-failure path, where they
			// replace the server's previous values. On success, the populate methods merge into
			// the existing tables instead.
			Hashtable ht_monValues 					= new Hashtable();
			Hashtable h_status 					= new Hashtable();

			try
			{
					isBapiLoggedIn = false;
					long logonStartTime = System.currentTimeMillis();

					// The session id is set before the begin-context thread so that thread gets
					// this cycle's sessID. Each exit below runs the end-context thread (mode 2)
					// and then endSession, in that order.
					setSessID();

					runThread(new AsAbapJco3Base.ContextManager(this,sessID,destName,1),"Begin Context");

					// On a failed logon, every cache and running-test entry for this server is
					// dropped, so the next successful cycle rebuilds them from the tree. Empty
					// value tables are then published and the stamp is renewed.
					if(!logonToXMI())
					{
						synchronized (syncString2){
							try {
								if(ht_TidFlag != null && ht_TidFlag.size() >0 &&
									ht_TidFlag.get(thisServer) != null )	{
										ht_TidFlag.remove(thisServer);
								}
								if(ht_ht_TidCache != null && ht_ht_TidCache.size() >0 &&
									ht_ht_TidCache.get(thisServer) != null)	{
										ht_ht_TidCache.remove(thisServer);
								}
								if(ht_ht_TidCacProp != null && ht_ht_TidCacProp.size() >0 &&
									ht_ht_TidCacProp.get(thisServer) != null )
									ht_ht_TidCacProp.remove(thisServer);

								if(ht_ht_TestRunningFlag != null && ht_ht_TestRunningFlag.size() >0 &&
									ht_ht_TestRunningFlag.get(thisServer) != null )
									ht_ht_TestRunningFlag.remove(thisServer);

								ht_TidCache		= new Hashtable();
								ht_TidCacProp	= new Hashtable();

								ht_ht_monValues.put(thisServer, ht_monValues);
								ht_ht_StatusValues.put(thisServer, h_status);
								ht_sapVersion.put(thisServer, new String(this.sapVersion));
								ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));


							}
							catch (Exception e) {
								printOut("Exception while setting data values (after logon error) : " + e.toString());
								logToErrorFile("ERROR",entity,"Exception while setting data values (after logon error) : " + e.toString());
							}
						}
						// A stored false makes the final step of setData leave isDynamicInfoTest
						// false, on this cycle and on any cycle that reuses data until the next
						// logon.
						ht_testStatus.put(thisServer, new Boolean(false));
						runThread(new AsAbapJco3Base.ContextManager(this,sessID,destName,2),"End Context");
						endSession();
						return;
					}

					// Marked true before any data is read, so isDynamicInfoTest becomes true for
					// this cycle even if every tree call later fails.
					ht_testStatus.put(thisServer, new Boolean(true));
					if (isDebugOn) {
						elapsedTime = System.currentTimeMillis() - startTime2;
						printOut("Tracing - - after export param list "
								+ elapsedTime + " ms.");
						printOut("Repository creation and BAPI_XMI_LOGON took "
								+ (System.currentTimeMillis() - logonStartTime)
								+ "ms.");
					}


					boolean addMoreTest  = false;

					long agentStartTime = System.currentTimeMillis();

					// Rebuilds the running-test table for this server under syncString. The fresh
					// table is stored only when none exists; otherwise the stored table is edited
					// in place.
					synchronized(syncString){
						Hashtable ht_testRunning =null;
						if(ht_testRunning==null)
						ht_testRunning = new Hashtable();
								if (ht_ht_TestRunningFlag.get(thisServer)== null ) {
									ht_ht_TestRunningFlag.put(thisServer,ht_testRunning);
								}
								else{
									ht_testRunning = (Hashtable)ht_ht_TestRunningFlag.get(thisServer);
								}
						// The result is printed; the per-test component lists are then fetched
						// from egAgent for each name in arrCCMSList.
						boolean checkBlnUpd  = egAgent.checkForUpdate();
						printOut("checkBlnUpd "+checkBlnUpd);
						for(int cc=0;cc<arrCCMSList.size();cc++){
							String  currTest = (String) arrCCMSList.get(cc);
							ArrayList arrComps = egAgent.getComponentsAssociatedForTest(currTest);
							String reportingNameAndPortNo = reportingName + ":" + portNo;
							// A test counts for this object when its component list names
							// reportingName:portNo. A newly associated test is marked; if the
							// server cache is already "true", the cached nodes were chosen without
							// this test, so addMoreTest forces a rebuild. A test no longer
							// associated is removed.
							if(arrComps !=null && arrComps.size()>0 && arrComps.contains(reportingNameAndPortNo)){
								if(ht_testRunning.get(currTest)==null && (ht_TidFlag.get(thisServer)== null || !ht_TidFlag.get(thisServer).equals("true"))){
									ht_testRunning.put(currTest,"true");
								}
								else if(ht_testRunning.get(currTest)==null && (ht_TidFlag.get(thisServer)!= null || ht_TidFlag.get(thisServer).equals("true"))){
									addMoreTest=true;
									ht_testRunning.put(currTest,"true");
								}
								else{
									ht_testRunning.remove(currTest);
									ht_testRunning.put(currTest,"true");
								}
							}
							else if(ht_testRunning.get(currTest)!= null ){
								 ht_testRunning.remove(currTest);
							}
						}

								// A non-empty table is put back under the server key; an empty one
								// was already stored at the top of the block when none existed.
								if (ht_testRunning!= null && ht_testRunning.size()>0){
									ht_ht_TestRunningFlag.put(thisServer,ht_testRunning);
									}
								// Removing the flag and both caches makes this cycle's root loop
								// take the tree path, so nodes for the new test get cached.
								// Example: if R3DumpsTest becomes linked while the flag is "true",
								// the Entire System shortdump nodes are read from the tree this
								// cycle.
								if(addMoreTest) {
								printOut("tidRefreshFlagForAddMoreTest: "+addMoreTest);
								if(ht_TidFlag != null && ht_TidFlag.size() >0 &&
									ht_TidFlag.get(thisServer) != null)
									ht_TidFlag.remove(thisServer);
									if(ht_ht_TidCache != null && ht_ht_TidCache.size() >0 &&
									ht_ht_TidCache.get(thisServer) != null)
									ht_ht_TidCache.remove(thisServer);
								if(ht_ht_TidCacProp != null && ht_ht_TidCacProp.size() >0 &&
									ht_ht_TidCacProp.get(thisServer) != null)
									ht_ht_TidCacProp.remove(thisServer);
									ht_TidCache		= new Hashtable();
									ht_TidCacProp	= new Hashtable();
								}
								printOut("ht_testRunning:"+ht_testRunning);
					}
					long agentEndTime = System.currentTimeMillis();
					printOut("Agent ini reader time taken for "+(agentEndTime-agentStartTime)+" ms."  );

					elapsedTime = System.currentTimeMillis() - startTime2;
					printOut("Tracing - - after getMonitors CCMS Monitor set "
							+ elapsedTime + " ms.");


					// Each root is handled on its own. A failure in one root only empties that
					// root's lists, and later roots still run.
					Object perfObjs[] = perfAttrList.toArray(); // Objects from MTEs at root of monitor tree that we are interested in getting performance values

					int monCount =perfObjs.length;
					for (int i=0;i<monCount;i++) {
						// get monitor nodes from the tree
						// and populate attribute values in ht_monValues
						String monName = perfObjs[i].toString();
						if (monName != null && monName.length() > 0)  {
							// update for monitor attribute/status
							if (isDebugOn) printOut("Trying to get data from monitor  tree root : "+monName);
							// A "true" flag means a full tree pass has cached node ids and
							// properties for this server. The cached path reuses them and skips
							// the BAPI_SYSTEM_MON_GETTREE and BAPI_SYSTEM_MTE_GETPERFPROP calls.
							if(ht_TidFlag.get(thisServer) !=null && ht_TidFlag.get(thisServer).equals("true")){
								populateMonValuesFromCachedData(monName,false);
							}
							else {
								populateMonValuesFromTree(monName, false);
								}
						}
					}
					// Publishes this object's caches as the server's caches, then gives the object
					// fresh empty ones. The flag becomes "true" only after the publish, so the
					// cached path sees complete tables from the next cycle on. After a cached
					// pass, ht_TidCache already is the shared table and is just put back.
					synchronized (syncString2)  {
						if(ht_ht_TidCache != null && ht_ht_TidCache.size() >0 &&
						ht_ht_TidCache.get(thisServer) != null){
							ht_ht_TidCache.remove(thisServer);
							ht_ht_TidCache.put(thisServer, ht_TidCache);
						}
						else{
							ht_ht_TidCache.put(thisServer, ht_TidCache);
						}
						if(ht_ht_TidCacProp != null && ht_ht_TidCacProp.size() >0 &&
						   ht_ht_TidCacProp.get(thisServer) != null ){
							ht_ht_TidCacProp.remove(thisServer);
							ht_ht_TidCacProp.put(thisServer, ht_TidCacProp);
						}
						else{
							ht_ht_TidCacProp.put(thisServer, ht_TidCacProp);
						}
						printOut("ht_TidCache "+ht_ht_TidCache);
						printOut("ht_TidCacProp "+ ht_ht_TidCacProp);
						ht_TidCache	= new Hashtable();
						ht_TidCacProp	= new Hashtable();

						if(ht_TidFlag.get(thisServer)== null || !ht_TidFlag.get(thisServer).equals("true") ){
							ht_TidFlag.put(thisServer, "true");
						}
					}


					// Logoff, end context and end session reverse the begin order. They run on
					// this success path only; an exception earlier in the try goes straight to the
					// catch below.
					printOut("Logging off from XMI status : " + logoffFromXMI() );
					runThread(new AsAbapJco3Base.ContextManager(this,sessID,destName,2),"End Context");
					endSession();
					if (isDebugOn) {
						printOut("Tracing - - after CCMS Monitor set "
								+ (System.currentTimeMillis() - startTime2));
					}

					/** Diagnositc and Tracing - Printing out status values **/
					if (isDebugOn) {
						printOut("Tracing - - after release "
								+ (System.currentTimeMillis() - startTime2));
					}

					if(isDebugOn) {
						printOut("Tracing printing mon values for instance ..."
								+ thisServer + " " + instanceName);
					}


					// Prints every key of the server's value table and then of its status table,
					// including roots stored by earlier cycles.
					Hashtable ht = (Hashtable) ht_ht_monValues.get(thisServer);
					if (ht != null) {
						Enumeration e = ht.keys();
						while (e.hasMoreElements()) {
							String key = (String) e.nextElement();
							ArrayList array = (ArrayList) ht.get(key);
							printOut("Monitor Values. key ( " + key + " ) Value = "+ array );

						}
					}

					ht = (Hashtable) ht_ht_StatusValues.get(thisServer);
					if (ht != null) {
						Enumeration e = ht.keys();
						while (e.hasMoreElements()) {
							String key = (String) e.nextElement();
							ArrayList array = (ArrayList) ht.get(key);
							printOut("Status Values. key ( " + key + " ) Value =  " + array);
						}
					}


		}
		catch (Exception e) {
			// Any exception from the refresh is printed, and the cycle still renews the stamp
			// below.
			e.printStackTrace();
		}


		// Renewing the stamp after the fetch makes the next cutoff count from the end of this
		// refresh, so a slow fetch does not shorten the gap between refreshes.
		synchronized (syncString2){
			try {
				ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	// Reached both after a refresh and on reuse. The status the last logon stored for the server
	// decides isDynamicInfoTest; with no entry yet, it stays false.
	Boolean bTestStatus = (Boolean)ht_testStatus.get(thisServer);
	if(bTestStatus != null) {
		if(bTestStatus.booleanValue()) isDynamicInfoTest=true;
	}


}
	printOut("Before Syno block ");
	if(isDebugOn){
		if(isAbapSystemComp)
			printOut("setData took with Abap System " + (System.currentTimeMillis() - startTime) + "ms.");
		else
			printOut("setData took with Abap Instances " + (System.currentTimeMillis() - startTime) + "ms.");
	}

	}

	/**
	 * Gets the table of monitor names for the CCMS monitor templates set from BAPI_SYSTEM_MON_GETLIST
	 *
	 * @return - JCoTable of monitor names, or null on failure
	 */
	private JCoTable getMonitors()
	{
		long startTime	= System.currentTimeMillis();

		JCoFunction function = null;
		try {
			function = getFunction("BAPI_SYSTEM_MON_GETLIST");
		} catch (Exception e) {
			printOut("BAPI_SYSTEM_MON_GETLIST not found in SAP.");
			logToErrorFile("ERROR",entity,"BAPI_SYSTEM_MON_GETLIST not found in SAP " + e.toString());
			e.printStackTrace();
			return null;
		}

		function.getImportParameterList().setValue("EXTERNAL_USER_NAME",eGSapXMIUser);
		JCoStructure strucMonSetName = function.getImportParameterList().getStructure("MONI_SET_NAME");
		if(strucMonSetName == null) {
			printOut("ERROR : MONI_SET_NAME structure null");
			return null;
		}
		String ms_name = MON_SET_NAME;

		strucMonSetName.setValue("NAME",ms_name);

		try
		{
			executeFunction(function,true);
			// A missing MONITOR_NAMES table returns null. Otherwise the cursor is put on row 0, so
			// the caller can read the first monitor name at once.
			JCoTable monitorTable = function.getTableParameterList().getTable("MONITOR_NAMES");
			if (monitorTable == null) {
				printOut("Could not obtain monitor_names table");
				return null;
			}

			// get the first row
			monitorTable.setRow(0);

			if(isDebugOn) printOut("getMonitorsForSet [MON_GETLIST] for set '" + MON_SET_NAME + "' took " + (System.currentTimeMillis() - startTime) + "ms.");

			printOut("got monitor list table");
			return monitorTable;

		}
		catch (Exception e) {
			printOut("Error getting monitors : "+ e.toString());
			logToErrorFile("ERROR",entity,"Error getting monitors : "+e.toString());
			e.printStackTrace();
			return null;
		}

	}


	/**
	 * Populates ht_monValues with diagnostic data available in the SAP system monitor tree obtained through function BAPI_SYSTEM_MON_GETTREE
	 */


	private void populateMonValuesFromTree(String mon_name,boolean doCheck)
	{
		// Works in three steps. It fetches the root's nodes, keeps the ones a running test needs
		// and reads their values, then merges the root's lists into the server tables. Every kept
		// node also goes into this object's ht_TidCache, which setData publishes afterwards.
		long startTime	= System.currentTimeMillis();
		String mtName					= null;
		String instance					= null;

		printOut("populateMonValuesFromTree Called  ");



		String methodName = "BAPI_SYSTEM_MON_GETTREE";
		JCoFunction rfcMethod			= null;
		JCoTable rfcMethodTable			= null;

		try {
			rfcMethod = getFunction(methodName);
		} catch (Exception e) {
			printOut("Error while executing "+methodName+" : "+e.toString());
			logToErrorFile("ERROR",entity,"Error while executing "+methodName+" : "+e.toString());
			e.printStackTrace();
			return;
		}

		// A thrown error and a null function both end the method before the server tables are
		// touched, so the root keeps its previous values.
		if(rfcMethod == null) {
			printOut("Error : Could not create function " + methodName);
			return;
		}



		String strName		 = 	null;

		ArrayList alRecords 		=	new ArrayList();
		ArrayList alStatus			=	new ArrayList();

		String mteClass				=	null;

		String monNameInt 			=	"";
		String mtNameShrt 			=	"";

		boolean isPerfMon 			=	false;
		boolean isPerf				=	false;
		boolean isStatus			=	false;

		JCoField field				= 	null;
		JCoRecordFieldIterator iterator = null;

		// get the monitor data
		// given monitor name and mon set name
		// and given monitor name, if readonly attribute get the row
		// and get the monitor attribute field and monitor status field
		int numRows = 0;
		// An execution error leaves numRows at 0. The loop is then skipped and empty lists are
		// merged for this root, replacing its earlier values.
		try {
			rfcMethod.getImportParameterList().setValue("EXTERNAL_USER_NAME",eGSapXMIUser);

			JCoStructure strucMonName = rfcMethod.getImportParameterList().getStructure("MONITOR_NAME");
			strucMonName.setValue("MONI_NAME",mon_name);
			strucMonName.setValue("MS_NAME",MON_SET_NAME);
			executeFunction(rfcMethod,true);

			rfcMethodTable = rfcMethod.getTableParameterList().getTable("TREE_NODES");

			printOut("Time taken to get monitor tree [" + methodName + "] for monitor " + mon_name + " is " + (System.currentTimeMillis() - startTime) + "ms.");

			// True for each root that setData passes, since those come from perfAttrList;
			// performance records are added only when it holds.
			isPerfMon	= perfAttrList.contains(mon_name);
			numRows 	= rfcMethodTable.getNumRows();
		}

		catch (Exception e) {
			printOut("Exception while trying to get monitor tree: "+ e.toString());
			logToErrorFile("ERROR",entity,"Exception while trying to get monitor tree: "+e.toString());
			e.printStackTrace();
			numRows = 0;

		}

		// Uses the server's running-test table, storing an empty one first if none exists, so the
		// filters below see the tests setData marked.
		Hashtable ht_testRunning = new Hashtable();
		if (ht_ht_TestRunningFlag.get(thisServer)== null ) {
			ht_ht_TestRunningFlag.put(thisServer,ht_testRunning);
		}
		ht_testRunning = (Hashtable)ht_ht_TestRunningFlag.get(thisServer);
		// The cursor starts on the first row. Each path through the body, including every
		// continue, calls nextRow once; without it, the next iteration would read the same row
		// again.
		for (int row = 0; row<numRows; row++) {

			mtName = rfcMethodTable.getString("MSEGNAME");
			// performance / status selection is decided per row
			isPerf = false;
			isStatus = false;

			if (mtName == null) {
				rfcMethodTable.nextRow();
				continue;
			}
			mtName = mtName.trim();

			// A trimmed MSEGNAME shorter than ten characters is skipped. Otherwise the instance
			// name is everything after the first nine characters.
			if (mtName.length() < 10) {
				rfcMethodTable.nextRow();
				continue;
			}


			instance = mtName.substring(9);

			// used for system monitor. need to get all
			// the child instance monitors as well.
			if (isAbapSystemComp == false) {
				// For an instance object, only nodes whose instance equals instanceName (ignoring
				// case) are kept. A system object keeps all nodes, and the getters filter them
				// later.
				if (instance.equalsIgnoreCase(instanceName) == false) {
					rfcMethodTable.nextRow();
					continue;
				}
			}




			mtNameShrt = rfcMethodTable.getString("MTNAMESHRT");
			monNameInt  = rfcMethodTable.getString("OBJECTNAME");
			mteClass = rfcMethodTable.getString("MTCLASS");


			// Copies the ten id fields whose value is not null into a fresh table. That table
			// becomes the node's cache entry, which populateMonValuesFromCachedData later reads
			// back.
			Hashtable hash = new Hashtable();
			iterator  =  rfcMethodTable.getRecordFieldIterator();
			while( iterator.hasNextField() )
			{
				field			=	iterator.nextField();
				strName			=	field.getName();
				if(strName.equalsIgnoreCase("MTSYSID") ||
				strName.equalsIgnoreCase("MTMCNAME") ||
				strName.equalsIgnoreCase("MTNUMRANGE") ||
				strName.equalsIgnoreCase("MTUID") ||
				strName.equalsIgnoreCase("MTCLASS") ||
				strName.equalsIgnoreCase("MTINDEX") ||
				strName.equalsIgnoreCase("EXTINDEX") ||
				strName.equalsIgnoreCase("MTNAMESHRT") ||
				strName.equalsIgnoreCase("OBJECTNAME") ||
				strName.equalsIgnoreCase("MSEGNAME")) {
					if(field.getValue() != null)
						hash.put(strName, rfcMethodTable.getString(strName));
				}
			}

			// For each root, a node is wanted as a performance node only if a running test matches
			// its OBJECTNAME and MTNAMESHRT; the first matching branch wins. For example, under
			// Database with DatabaseBufferTest running, a node with object Buffers and short name
			// Library cache sets isPerf.
			if(mon_name.equalsIgnoreCase("Database") ){
				if(ht_testRunning.containsKey("AsAbapDbConsTest") &&
				   (monNameInt.equalsIgnoreCase("Objects missing in the database") ||
				   monNameInt.equalsIgnoreCase("Inconsistent objects") ||
				   monNameInt.equalsIgnoreCase("Other checks"))	&&
				   (mtNameShrt.equalsIgnoreCase("Primary indexes") ||
				   mtNameShrt.equalsIgnoreCase("Secondary indexes")	||
				   mtNameShrt.equalsIgnoreCase("Tables") ||
				   mtNameShrt.equalsIgnoreCase("Views")) ){
					isPerf=true;
				}
				else if(ht_testRunning.containsKey("AsSysDBBkUpTest") &&
					monNameInt.equalsIgnoreCase("Last Backup") &&
					 (mtNameShrt.equalsIgnoreCase("Last successful Complete Data Backup")||
				   mtNameShrt.equalsIgnoreCase("Days since last backup of R/3 db")||
				   mtNameShrt.equalsIgnoreCase("Last succ. complete database backup")) ){
					isPerf=true;
				}
				else if (ht_testRunning.containsKey("DatabaseBufferTest") &&
					monNameInt.equalsIgnoreCase("Buffers") &&
					   (mtNameShrt.equalsIgnoreCase("Buffer cache")||
					   mtNameShrt.equalsIgnoreCase("Library cache") ||
					   mtNameShrt.equalsIgnoreCase("Redo log buffer") )) {
					isPerf=true;
				}
				else if (ht_testRunning.containsKey("AsSysDBSpaTest")  &&
						  (monNameInt.indexOf("SYSTEM")<0 && monNameInt.indexOf("PSAP")<0) &&
						  (mtNameShrt.indexOf("Free space")>-1 || mtNameShrt.indexOf("Used Log Space")>-1 ||
						  mtNameShrt.indexOf("Used space")>-1 || mtNameShrt.indexOf("Free Data Space")>-1 ||
						  mtNameShrt.indexOf("Used Data Space")>-1 || mtNameShrt.indexOf("Free Log Space")>-1 )) {
					// AsSysDBSpaTest takes space nodes whose object name contains neither SYSTEM
					// nor PSAP. TableSpaceTest, below, takes every node whose object name contains
					// either, whatever its short name.
					isPerf=true;
				}
				else if ((ht_testRunning.containsKey("TableSpaceTest")) &&
					(monNameInt.indexOf("SYSTEM")>-1 || monNameInt.indexOf("PSAP")>-1)){
					isPerf=true;
				}
			}
			else if(mon_name.equalsIgnoreCase("Communications") ){
				if(ht_testRunning.containsKey("AsAbapIDocWtTest") &&
					monNameInt.indexOf("1 hour waited")>-1	&&
					(mtNameShrt.equalsIgnoreCase("open changepointers") ||
					mtNameShrt.equalsIgnoreCase("Outbound: IDoc ready for dispatch") ||
					mtNameShrt.equalsIgnoreCase("Outbound: IDoc in external system") ||
					mtNameShrt.equalsIgnoreCase("Outbound: Error in IDoc interface") ||
					mtNameShrt.equalsIgnoreCase("Outbound: Error in external system") ||
					mtNameShrt.equalsIgnoreCase("Inbound: IDoc generated") ||
					mtNameShrt.equalsIgnoreCase("Inbound: Error in IDoc interface") ||
					mtNameShrt.equalsIgnoreCase("Inbound: Error in application"))){
					isPerf=true;
				}
				else if(ht_testRunning.containsKey("GatewayTest") &&
					monNameInt.equalsIgnoreCase("Gateway_Reader")	&&
					(mtNameShrt.equalsIgnoreCase("Gateway_Clients") ||
					mtNameShrt.equalsIgnoreCase("Gateway_Connections")||
					mtNameShrt.equalsIgnoreCase("Gateway_RemGateways") ||
					mtNameShrt.equalsIgnoreCase("Gateway_CommAdmEnty") ||
					mtNameShrt.equalsIgnoreCase("Gateway_Workprocess") ||
					mtNameShrt.equalsIgnoreCase("Gateway_OverflowUsage"))) {
					isPerf=true;
				}
				else if (ht_testRunning.containsKey("RfcCallsTest") &&
							monNameInt.indexOf("ARFC")>-1	&&
							(mtNameShrt.equalsIgnoreCase("Calls w/Communication Errors - CPICERR") ||
							mtNameShrt.equalsIgnoreCase("Calls w/Execution Errors - SYSFAIL") ||
							mtNameShrt.equalsIgnoreCase("Calls w/o RFC Server Resources - SYSLOAD") ||
							mtNameShrt.equalsIgnoreCase("Total Calls"))) {
					isPerf=true;
				}
			}
			else if (mon_name.equalsIgnoreCase("Entire System") ) {
				// AsAbapMemTest and MemMgmtTest share one filter, so either one alone selects the
				// same memory nodes. The dialog and update branches below likewise accept any of
				// their listed tests.
				if ((ht_testRunning.containsKey("AsAbapMemTest")||
					 ht_testRunning.containsKey("MemMgmtTest")) &&
					monNameInt.indexOf("R3MemMgmtResources")>-1  &&
					(mtNameShrt.equalsIgnoreCase("EsTotal") ||
					mtNameShrt.equalsIgnoreCase("EsAct") ||
					mtNameShrt.equalsIgnoreCase("EsAttached")||
					mtNameShrt.equalsIgnoreCase("HeapTotal")||
					mtNameShrt.equalsIgnoreCase("HeapAct")||
					mtNameShrt.equalsIgnoreCase("EmSlotsTotal")||
					mtNameShrt.equalsIgnoreCase("EmSlotsAct")||
					mtNameShrt.equalsIgnoreCase("PrivWpNo") ||
					mtNameShrt.equalsIgnoreCase("WpDiaRestart") ||
					mtNameShrt.equalsIgnoreCase("WpNonDiaRestart")||
					mtNameShrt.equalsIgnoreCase("EsPeak")||
					mtNameShrt.equalsIgnoreCase("EsRecentPeak") ||
					mtNameShrt.equalsIgnoreCase("HeapPeak") ||
					mtNameShrt.equalsIgnoreCase("EmSlotRecentPeak") ||
					mtNameShrt.equalsIgnoreCase("HeapRecentPeak") ||
					mtNameShrt.equalsIgnoreCase("EmSlotsPeak"))) {
					isPerf=true;
				}
				else if ((ht_testRunning.containsKey("AsSysDiaActTest") ||
							ht_testRunning.containsKey("DialogActivityTest") ||
							ht_testRunning.containsKey("DialogResponseTest")) &&
							monNameInt.equalsIgnoreCase("Dialog") &&
							( mtNameShrt.equalsIgnoreCase("ResponseTime") ||
							 mtNameShrt.equalsIgnoreCase("Utilisation") ||
							 mtNameShrt.equalsIgnoreCase("NumberOfWpDIA") ||
							 mtNameShrt.equalsIgnoreCase("QueueLength") ||
							 mtNameShrt.equalsIgnoreCase("LongRunners") ||
							 mtNameShrt.equalsIgnoreCase("DialogSteps") ||
							 mtNameShrt.equalsIgnoreCase("UsersLoggedIn") ||
							 mtNameShrt.equalsIgnoreCase("FrontendResponseTime") ||
							 mtNameShrt.equalsIgnoreCase("FrontEndNetTime") ||
							 mtNameShrt.equalsIgnoreCase("QueueTime") ||
							 mtNameShrt.equalsIgnoreCase("DBRequestTime") ||
							 mtNameShrt.equalsIgnoreCase("GuiCallbackTime")	||
							 mtNameShrt.equalsIgnoreCase("Load+GenTime")  ||
							 mtNameShrt.equalsIgnoreCase("ResponseTime(StandardTran.)"))) {
					isPerf=true;
				}
				else if((ht_testRunning.containsKey("AsSysUpdPerfTest")||
						 ht_testRunning.containsKey("UpdatePerfTest")) &&
						(monNameInt.equalsIgnoreCase("PerformanceU1") ||
						 monNameInt.indexOf("Performance")>0||
						 monNameInt.equalsIgnoreCase("PerformanceU2") ) &&
						(mtNameShrt.equalsIgnoreCase("NumberOfWpUD1") ||
						 mtNameShrt.equalsIgnoreCase("NumberOfWpUD2") ||
						 mtNameShrt.equalsIgnoreCase("ResponseTime") ||
						 mtNameShrt.equalsIgnoreCase("QueueTime") ||
						 mtNameShrt.equalsIgnoreCase("Utilisation") ||
						 mtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD1")||
						 mtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD2"))) {
					// indexOf("Performance") > 0 rejects names that start with Performance, which
					// is why PerformanceU1 and PerformanceU2 need their exact checks. A name such
					// as UpdatePerformance passes through the indexOf test.
					isPerf=true;
				}
				else if (ht_testRunning.containsKey("RollPageTest") &&
						 (monNameInt.indexOf("R3RollPaging")>-1  || monNameInt.indexOf("R3Paging")>-1)	&&
						(mtNameShrt.equalsIgnoreCase("R3PagingUsed") ||
						 mtNameShrt.equalsIgnoreCase("R3RollUsed"))) {
					isPerf=true;
				}

			}
			else if (mon_name.equalsIgnoreCase("Spool System")	) {
				if(ht_testRunning.containsKey("AsSysSpoTest") &&
						(monNameInt.indexOf("Frontend")>-1 ||
						monNameInt.indexOf("SpoolNumbers")>-1) &&
						(mtNameShrt.equalsIgnoreCase("WaitTime") ||
						mtNameShrt.equalsIgnoreCase("UsedNumbers"))) {
					isPerf=true;
				}
				else if (ht_testRunning.containsKey("SpoolProcessTest") &&
						monNameInt.indexOf("ProcessingGroup")>-1 &&
						(mtNameShrt.equalsIgnoreCase("GroupWPs") ||
						mtNameShrt.equalsIgnoreCase("GroupJobs") ||
						mtNameShrt.equalsIgnoreCase("GroupPages"))) {
					isPerf=true;
				}
				else if (ht_testRunning.containsKey("SpoolServiceTest") &&
						monNameInt.indexOf("SpoolService")>-1 &&
						(mtNameShrt.equalsIgnoreCase("Utilisation") ||
						 mtNameShrt.equalsIgnoreCase("NumberOfWpSPO") ||
						 mtNameShrt.equalsIgnoreCase("QueueLength") ||
						 mtNameShrt.equalsIgnoreCase("ServiceQueue") ||
						 mtNameShrt.equalsIgnoreCase("ServiceQueuePriv") ||
						 mtNameShrt.equalsIgnoreCase("ServiceQueuePages")||
						 mtNameShrt.equalsIgnoreCase("DeviceCacheUsed") ||
						 mtNameShrt.equalsIgnoreCase("DeviceCacheFixed") ||
						 mtNameShrt.equalsIgnoreCase("HostspoolListUsed") )) {
					isPerf=true;
				}
			}
			else if (mon_name.equalsIgnoreCase("Background Processing")) {
				if (ht_testRunning.containsKey("BkgroundServiceTest") &&
					monNameInt.indexOf("BackgroundService")>-1 &&
					(mtNameShrt.equalsIgnoreCase("SystemWideQueueLength") ||
					mtNameShrt.equalsIgnoreCase("SystemWideClassABPWP") ||
					mtNameShrt.equalsIgnoreCase("SystemWideFreeBPWP") ||
					mtNameShrt.equalsIgnoreCase("SystemWideTotalBPWP"))) {
					isPerf=true;
				}
				else if (ht_testRunning.containsKey("BkgroundProcessTest") &&
						 monNameInt.indexOf("Background")>-1 &&
						(mtNameShrt.equalsIgnoreCase("Utilisation") ||
						mtNameShrt.equalsIgnoreCase("NumberOfWpBTC") ||
						mtNameShrt.equalsIgnoreCase("ServerSpecificQueueLength"))) {
					isPerf=true;
				}
			}
			else if (mon_name.equalsIgnoreCase("Enqueue"))	 {
				if(ht_testRunning.containsKey("EnqueueTest") &&
				   (monNameInt.indexOf("EnqueueClient")>-1 || monNameInt.indexOf("Enqueue Server")>-1) &&
				   (mtNameShrt.equalsIgnoreCase("EnqueueFreq") ||
				   mtNameShrt.equalsIgnoreCase("QueueLength")   ||
				   mtNameShrt.equalsIgnoreCase("Owner Names Actual Utilisation") ||
				   mtNameShrt.equalsIgnoreCase("Granule Arguments Actual Utilisation") ||
				   mtNameShrt.equalsIgnoreCase("Granule Entries Actual Utilisation") ||
				   mtNameShrt.equalsIgnoreCase("Enqueue Request Errors")	||
				   mtNameShrt.equalsIgnoreCase("Dequeue Request Errors")) ) {
					isPerf=true;
				}

			}
			else if (mon_name.equalsIgnoreCase("Buffers")) {
				// This filter checks only the short name, so any node under Buffers with one of
				// these four names is taken, whatever its object.
				if(ht_testRunning.containsKey("R3BufferTest") &&
					  (mtNameShrt.equalsIgnoreCase("DirectoryUsed") ||
						mtNameShrt.equalsIgnoreCase("SpaceUsed") ||
						mtNameShrt.equalsIgnoreCase("HitRatio") ||
						mtNameShrt.equalsIgnoreCase("Swap"))) {
					isPerf=true;
				}
			}
			else if(mon_name.equalsIgnoreCase("System Configuration")){
				if(ht_testRunning.containsKey("R3UsersTest") &&
					monNameInt.indexOf("Concurrent Users")>-1 && mtNameShrt.indexOf("Concurrent Users")>-1){
					isPerf=true;
				}
			}

			// Status selection is independent of isPerf. R3StatusMsgsTest takes every node of
			// roots other than Entire System and Operating System whose short name does not end in
			// Ok. R3DumpsTest takes Entire System nodes with Shortdumps in the short name.
			if(ht_testRunning.containsKey("R3StatusMsgsTest") && !mon_name.equalsIgnoreCase("Entire System") && !mon_name.equalsIgnoreCase("Operating System")  && !mtNameShrt.endsWith("Ok")){
				isStatus =true;
			}
			else if(ht_testRunning.containsKey("R3DumpsTest") && mon_name.equalsIgnoreCase("Entire System")  && (mtNameShrt.indexOf("Shortdumps")>-1)){
				isStatus =true;
			}


			// The MTCLASS check decides which list a selected node enters. Class "100" with isPerf
			// gives a performance record, and class "102" with isStatus gives a status record. A
			// node of any other class is read but not recorded.
			if (isPerformanceAttribute(mteClass) && isPerf) {
				if (isPerfMon) {

/* 	Caching Existing Values */

					if( ht_TidCache.get(	mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT")) == null)
						ht_TidCache.put( 	mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT"), hash);

					// Put-if-absent followed by remove-and-put leaves the entry equal to this
					// node's hash in every case, so the cache holds the latest ids. Example key:
					// Database##app1_ABC_00#Buffers|Buffer cache.
					if(ht_TidCache.get(	mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT")) !=null){
						ht_TidCache.remove(	mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT"));
						ht_TidCache.put( 	mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT"), hash);
					}

					// populate mon value in ht
					// for use when send to backend
					String mtePerfVal = getPerfValueForTID(rfcMethodTable.getString("MTSYSID"),rfcMethodTable.getString("MTMCNAME"),
												  rfcMethodTable.getString("MTNUMRANGE"),rfcMethodTable.getString("MTUID"),
												  rfcMethodTable.getString("MTCLASS"),rfcMethodTable.getString("MTINDEX"),
												  rfcMethodTable.getString("EXTINDEX"),mtNameShrt,mon_name,monNameInt);

					// The record format is instance#object|short|value, for example
					// app1_ABC_00#Dialog|ResponseTime|412.5. The getters split on the first # and
					// getMonData4AllInst splits on the last |. An empty value is still recorded.
					String perfindex = instance+ "#" +monNameInt+"|"+  rfcMethodTable.getString("MTNAMESHRT") +"|"+mtePerfVal;
					alRecords.add( perfindex );
				}

			}
			else if(isStatusMessageAttribute(mteClass) && isStatus){

/* Caching Existing Values */

				if(ht_TidCache.get( mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT")) == null)
					ht_TidCache.put( mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT"), hash);

				if(ht_TidCache.get(	mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT")) !=null ){
					ht_TidCache.remove(mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT"));
					ht_TidCache.put( mon_name + "##"+ instance+ "#" + monNameInt+"|"+ rfcMethodTable.getString("MTNAMESHRT"), hash);
				}


				// get and populate status message value for tid
				String msgStatusVal = getStatusMessageValue(rfcMethodTable.getString("MTSYSID"),rfcMethodTable.getString("MTMCNAME"),
											  rfcMethodTable.getString("MTNUMRANGE"),rfcMethodTable.getString("MTUID"),
											  rfcMethodTable.getString("MTCLASS"),rfcMethodTable.getString("MTINDEX"),
											  rfcMethodTable.getString("EXTINDEX"),mtNameShrt,mon_name) ;


				// A status record is instance#message, where the message may end in the Ok that
				// getStatusMessageValue appends.
				String perfindex = instance+ "#" +msgStatusVal;
				alStatus.add( perfindex );

			}
			rfcMethodTable.nextRow();

		}


		Hashtable ht_monValues 					= null;    // Hashtable object to save in ht_monValues
		Hashtable h_status 						= null;    // Hashtable object to save in h_status

		/** First moditying general instance info tables */
		try {
			ht_monValues = (Hashtable) ht_ht_monValues.get(thisServer);
			h_status = (Hashtable) ht_ht_StatusValues.get(thisServer);
		}
		catch (Exception e) {
			printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
			ht_monValues = null;
			h_status = null;
		}

		// Merges this root into the server's existing table, so the lists of other roots from this
		// or earlier cycles remain.
		if (ht_monValues == null) ht_monValues = new Hashtable();
		if (h_status == null) h_status = new Hashtable();

		// The HashSet pass drops duplicate records, such as two nodes that give the same instance,
		// object, short name and value. List order is not kept.
		HashSet hs = new HashSet(alRecords);
		alRecords.clear();
		alRecords.addAll(hs);

		ht_monValues.put(mon_name,alRecords);

		hs = new HashSet(alStatus);
		alStatus.clear();
		alStatus.addAll(hs);

		h_status.put(mon_name,alStatus);

		// The tables are published under syncString2, the same lock the getters hold while they
		// clone lists.
		synchronized (syncString2)  {
			try {
				ht_ht_monValues.put(thisServer,ht_monValues);
				ht_ht_StatusValues.put(thisServer, h_status);
				printOut("Updated monitor, status values for server "+ thisServer);
				if(this.sapVersion != null && sapVersion.length() > 0) {
					ht_sapVersion.put(this.thisServer, this.sapVersion);
				}
			}
			catch (Exception e) {
				printOut("Exception while storing measures for " + thisServer + " : " + e.toString());
				logToErrorFile("ERROR","Exception while storing measures for " + thisServer,e.toString());
			}
		}

		rfcMethodTable = null;
	}
	/**
	 * Does the same selection and value reading as populateMonValuesFromTree, but it is driven by
	 * the node ids cached for this server instead of a tree call. Only cache keys that start with
	 * the root name plus "##" belong to this root. A node that appears in SAP after the last tree
	 * pass is not seen until the cache is rebuilt.
	 */
	private void populateMonValuesFromCachedData(String mon_name,boolean doCheck)
	{
		String mtName					= null;
		String instance					= null;




		ArrayList alRecords 		= new ArrayList();
		ArrayList alStatus			= new ArrayList();

		String mtClass				= null;
		String msgStatusVal			= null;

		String mtNmShrt 			= null;
		String monNameInt 			= null;

		boolean isPerfMon 			= false;
		boolean isPerf				= false;
		boolean isStatus			= false;

		try
		{
			printOut("populateMonValuesFromCachedData Called");


			isPerfMon	= perfAttrList.contains(mon_name);


			Hashtable ht_testRunning = new Hashtable();
			if (ht_ht_TestRunningFlag.get(thisServer)== null ) {
				ht_ht_TestRunningFlag.put(thisServer,ht_testRunning);
			}
			ht_testRunning = (Hashtable)ht_ht_TestRunningFlag.get(thisServer);
			// Points the instance fields at the shared tables for this server. The entries re-put
			// below therefore land in the tables that setData publishes again, even in a cycle
			// whose values are all stale and read no properties.
			ht_TidCache = (Hashtable)ht_ht_TidCache.get(thisServer);
			ht_TidCacProp = (Hashtable)ht_ht_TidCacProp.get(thisServer);
			// Any exception in the walk, such as a missing cache table, ends it, and the records
			// gathered so far are still merged below.
			Enumeration e = ht_TidCache.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if(!key.startsWith( mon_name + "##"))continue;
				Hashtable ht = (Hashtable)ht_TidCache.get(key);
				mtName=(String)ht.get("MSEGNAME");

				// Diagnostic print for one short name; it does not affect the selection.
				if(((String)ht.get("MTNAMESHRT")).equalsIgnoreCase("Enqueue Request Errors"))	{
					printOut("mtNameShrt="+(String)ht.get("MTNAMESHRT"));
				}

				// performance / status selection is decided per cached entry
				isPerf = false;
				isStatus = false;

				if (mtName == null) {
					continue;
				}
				mtName = mtName.trim();

				if (mtName.length() < 10) {
					continue;
				}


				instance = mtName.substring(9);

				// used for system monitor. need to get all
				// the child instance monitors as well.
				if (isAbapSystemComp == false) {
					if (instance.equalsIgnoreCase(instanceName) == false) {
						continue;
					}
				}




				mtNmShrt = (String)ht.get("MTNAMESHRT");
				monNameInt  =(String)ht.get("OBJECTNAME");
				mtClass = (String)ht.get("MTCLASS");

				// Hashtable rejects null values, so an id field missing from the cached entry
				// throws here and ends the walk through the catch below.
				Hashtable hash = new Hashtable();
				hash.put("MTSYSID", (String)ht.get("MTSYSID"));
				hash.put("MTMCNAME", (String)ht.get("MTMCNAME"));
				hash.put("MTNUMRANGE", (String)ht.get("MTNUMRANGE"));
				hash.put("MTUID", (String)ht.get("MTUID"));
				hash.put("MTCLASS", (String)ht.get("MTCLASS"));
				hash.put("MTINDEX", (String)ht.get("MTINDEX"));
				hash.put("EXTINDEX", (String)ht.get("EXTINDEX"));
				hash.put("MTNAMESHRT", (String)ht.get("MTNAMESHRT"));
				hash.put("OBJECTNAME", (String)ht.get("OBJECTNAME"));
				hash.put("MSEGNAME", (String)ht.get("MSEGNAME"));

				// These filters match the tree pass condition for condition. A change to one must
				// be repeated in the other, or cached cycles will select different nodes than tree
				// cycles.
				if(mon_name.equalsIgnoreCase("Database") ){
					if(ht_testRunning.containsKey("AsAbapDbConsTest") &&
						(monNameInt.equalsIgnoreCase("Objects missing in the database") ||
						monNameInt.equalsIgnoreCase("Inconsistent objects") ||
						monNameInt.equalsIgnoreCase("Other checks"))	&&
						(mtNmShrt.equalsIgnoreCase("Primary indexes") ||
						mtNmShrt.equalsIgnoreCase("Secondary indexes")	||
						mtNmShrt.equalsIgnoreCase("Tables") ||
						mtNmShrt.equalsIgnoreCase("Views")) ){
						isPerf=true;
					}
					else if(ht_testRunning.containsKey("AsSysDBBkUpTest") &&
						monNameInt.equalsIgnoreCase("Last Backup") &&
						 (mtNmShrt.equalsIgnoreCase("Last successful Complete Data Backup")||
						mtNmShrt.equalsIgnoreCase("Days since last backup of R/3 db")||
						mtNmShrt.equalsIgnoreCase("Last succ. complete database backup")) ){
						isPerf=true;
					}
					else if (ht_testRunning.containsKey("DatabaseBufferTest") &&
						monNameInt.equalsIgnoreCase("Buffers") &&
						(mtNmShrt.equalsIgnoreCase("Buffer cache")||
						mtNmShrt.equalsIgnoreCase("Library cache") ||
						mtNmShrt.equalsIgnoreCase("Redo log buffer") )) {
						isPerf=true;
					}
					else if (ht_testRunning.containsKey("AsSysDBSpaTest")  &&
							  (monNameInt.indexOf("SYSTEM")<0 && monNameInt.indexOf("PSAP")<0) &&
							  (mtNmShrt.indexOf("Free space")>-1 || mtNmShrt.indexOf("Used Log Space")>-1 ||
							  mtNmShrt.indexOf("Used space")>-1 || mtNmShrt.indexOf("Free Data Space")>-1 ||
							  mtNmShrt.indexOf("Used Data Space")>-1 || mtNmShrt.indexOf("Free Log Space")>-1 )) {
						isPerf=true;
					}
					else if ((ht_testRunning.containsKey("TableSpaceTest")) &&
							(monNameInt.indexOf("SYSTEM")>-1 || monNameInt.indexOf("PSAP")>-1)){
						isPerf=true;
					}
				}
				else if(mon_name.equalsIgnoreCase("Communications") ){
					if(ht_testRunning.containsKey("AsAbapIDocWtTest") &&
						monNameInt.indexOf("1 hour waited")>-1	&&
						(mtNmShrt.equalsIgnoreCase("open changepointers") ||
						mtNmShrt.equalsIgnoreCase("Outbound: IDoc ready for dispatch") ||
						mtNmShrt.equalsIgnoreCase("Outbound: IDoc in external system") ||
						mtNmShrt.equalsIgnoreCase("Outbound: Error in IDoc interface") ||
						mtNmShrt.equalsIgnoreCase("Outbound: Error in external system") ||
						mtNmShrt.equalsIgnoreCase("Inbound: IDoc generated") ||
						mtNmShrt.equalsIgnoreCase("Inbound: Error in IDoc interface") ||
						mtNmShrt.equalsIgnoreCase("Inbound: Error in application"))){
						isPerf=true;
					}
					else if(ht_testRunning.containsKey("GatewayTest") &&
						monNameInt.equalsIgnoreCase("Gateway_Reader")	&&
						(mtNmShrt.equalsIgnoreCase("Gateway_Clients") ||
						mtNmShrt.equalsIgnoreCase("Gateway_Connections")||
						mtNmShrt.equalsIgnoreCase("Gateway_RemGateways") ||
						mtNmShrt.equalsIgnoreCase("Gateway_CommAdmEnty") ||
						mtNmShrt.equalsIgnoreCase("Gateway_Workprocess") ||
						mtNmShrt.equalsIgnoreCase("Gateway_OverflowUsage"))) {
						isPerf=true;
					}
					else if (ht_testRunning.containsKey("RfcCallsTest") &&
								monNameInt.indexOf("ARFC")>-1	&&
								(mtNmShrt.equalsIgnoreCase("Calls w/Communication Errors - CPICERR") ||
								mtNmShrt.equalsIgnoreCase("Calls w/Execution Errors - SYSFAIL") ||
								mtNmShrt.equalsIgnoreCase("Calls w/o RFC Server Resources - SYSLOAD") ||
								mtNmShrt.equalsIgnoreCase("Total Calls"))) {
						isPerf=true;
					}
				}
				else if (mon_name.equalsIgnoreCase("Entire System") ) {
					if ((ht_testRunning.containsKey("AsAbapMemTest")||
						 ht_testRunning.containsKey("MemMgmtTest")) &&
						monNameInt.indexOf("R3MemMgmtResources")>-1  &&
						(mtNmShrt.equalsIgnoreCase("EsTotal") ||
						mtNmShrt.equalsIgnoreCase("EsAct") ||
						mtNmShrt.equalsIgnoreCase("EsAttached")||
						mtNmShrt.equalsIgnoreCase("HeapTotal")||
						mtNmShrt.equalsIgnoreCase("HeapAct")||
						mtNmShrt.equalsIgnoreCase("EmSlotsTotal")||
						mtNmShrt.equalsIgnoreCase("EmSlotsAct")||
						mtNmShrt.equalsIgnoreCase("PrivWpNo") ||
						mtNmShrt.equalsIgnoreCase("WpDiaRestart") ||
						mtNmShrt.equalsIgnoreCase("WpNonDiaRestart")||
						mtNmShrt.equalsIgnoreCase("EsPeak")||
						mtNmShrt.equalsIgnoreCase("EsRecentPeak") ||
						mtNmShrt.equalsIgnoreCase("HeapPeak") ||
						mtNmShrt.equalsIgnoreCase("EmSlotRecentPeak") ||
						mtNmShrt.equalsIgnoreCase("HeapRecentPeak") ||
						mtNmShrt.equalsIgnoreCase("EmSlotsPeak"))) {
						isPerf=true;
					}
					else if ((ht_testRunning.containsKey("AsSysDiaActTest") ||
								ht_testRunning.containsKey("DialogActivityTest") ||
								ht_testRunning.containsKey("DialogResponseTest")) &&
								monNameInt.equalsIgnoreCase("Dialog") &&
								( mtNmShrt.equalsIgnoreCase("ResponseTime") ||
								 mtNmShrt.equalsIgnoreCase("Utilisation") ||
								 mtNmShrt.equalsIgnoreCase("NumberOfWpDIA") ||
								 mtNmShrt.equalsIgnoreCase("QueueLength") ||
								 mtNmShrt.equalsIgnoreCase("LongRunners") ||
								 mtNmShrt.equalsIgnoreCase("DialogSteps") ||
								 mtNmShrt.equalsIgnoreCase("UsersLoggedIn") ||
								 mtNmShrt.equalsIgnoreCase("FrontendResponseTime") ||
								 mtNmShrt.equalsIgnoreCase("FrontEndNetTime") ||
								 mtNmShrt.equalsIgnoreCase("QueueTime") ||
								 mtNmShrt.equalsIgnoreCase("DBRequestTime") ||
								 mtNmShrt.equalsIgnoreCase("GuiCallbackTime")	||
								 mtNmShrt.equalsIgnoreCase("Load+GenTime")  ||
								 mtNmShrt.equalsIgnoreCase("ResponseTime(StandardTran.)"))) {
						isPerf=true;
					}
					else if((ht_testRunning.containsKey("AsSysUpdPerfTest")||
							 ht_testRunning.containsKey("UpdatePerfTest")) &&
                            (monNameInt.equalsIgnoreCase("PerformanceU1") ||
							 monNameInt.indexOf("Performance")>0||
							 monNameInt.equalsIgnoreCase("PerformanceU2") ) &&
							(mtNmShrt.equalsIgnoreCase("NumberOfWpUD1") ||
							 mtNmShrt.equalsIgnoreCase("NumberOfWpUD2") ||
							 mtNmShrt.equalsIgnoreCase("ResponseTime") ||
							 mtNmShrt.equalsIgnoreCase("QueueTime") ||
							 mtNmShrt.equalsIgnoreCase("Utilisation") ||
							 mtNmShrt.equalsIgnoreCase("ErrorFreqInWpUD1")||
							 mtNmShrt.equalsIgnoreCase("ErrorFreqInWpUD2"))) {
						isPerf=true;
					}
					else if (ht_testRunning.containsKey("RollPageTest") &&
							 (monNameInt.indexOf("R3RollPaging")>-1  || monNameInt.indexOf("R3Paging")>-1)	&&
							(mtNmShrt.equalsIgnoreCase("R3PagingUsed") ||
							 mtNmShrt.equalsIgnoreCase("R3RollUsed"))) {
						isPerf=true;
					}

				}
				else if (mon_name.equalsIgnoreCase("Spool System")	) {
					if(ht_testRunning.containsKey("AsSysSpoTest") &&
							(monNameInt.indexOf("Frontend")>-1 ||
							monNameInt.indexOf("SpoolNumbers")>-1) &&
							(mtNmShrt.equalsIgnoreCase("WaitTime") ||
							mtNmShrt.equalsIgnoreCase("UsedNumbers"))) {
						isPerf=true;
					}
					else if (ht_testRunning.containsKey("SpoolProcessTest") &&
							monNameInt.indexOf("ProcessingGroup")>-1 &&
							(mtNmShrt.equalsIgnoreCase("GroupWPs") ||
							mtNmShrt.equalsIgnoreCase("GroupJobs") ||
							mtNmShrt.equalsIgnoreCase("GroupPages"))) {
						isPerf=true;
					}
					else if (ht_testRunning.containsKey("SpoolServiceTest") &&
							monNameInt.indexOf("SpoolService")>-1 &&
							(mtNmShrt.equalsIgnoreCase("Utilisation") ||
							 mtNmShrt.equalsIgnoreCase("NumberOfWpSPO") ||
							 mtNmShrt.equalsIgnoreCase("QueueLength") ||
							 mtNmShrt.equalsIgnoreCase("ServiceQueue") ||
							 mtNmShrt.equalsIgnoreCase("ServiceQueuePriv") ||
							 mtNmShrt.equalsIgnoreCase("ServiceQueuePages")||
							 mtNmShrt.equalsIgnoreCase("DeviceCacheUsed") ||
							 mtNmShrt.equalsIgnoreCase("DeviceCacheFixed") ||
							 mtNmShrt.equalsIgnoreCase("HostspoolListUsed") )) {
						isPerf=true;
					}
				}
				else if (mon_name.equalsIgnoreCase("Background Processing")) {
					if (ht_testRunning.containsKey("BkgroundServiceTest") &&
						monNameInt.indexOf("BackgroundService")>-1 &&
						(mtNmShrt.equalsIgnoreCase("SystemWideQueueLength") ||
						mtNmShrt.equalsIgnoreCase("SystemWideClassABPWP") ||
						mtNmShrt.equalsIgnoreCase("SystemWideFreeBPWP") ||
						mtNmShrt.equalsIgnoreCase("SystemWideTotalBPWP"))) {
						isPerf=true;
					}
					else if (ht_testRunning.containsKey("BkgroundProcessTest") &&
							 monNameInt.indexOf("Background")>-1 &&
							(mtNmShrt.equalsIgnoreCase("Utilisation") ||
							mtNmShrt.equalsIgnoreCase("NumberOfWpBTC") ||
							mtNmShrt.equalsIgnoreCase("ServerSpecificQueueLength"))) {
						isPerf=true;
					}
				}
				else if (mon_name.equalsIgnoreCase("Enqueue"))	 {
					if(ht_testRunning.containsKey("EnqueueTest") &&
					   (monNameInt.indexOf("EnqueueClient")>-1 || monNameInt.indexOf("Enqueue Server")>-1) &&
					   (mtNmShrt.equalsIgnoreCase("EnqueueFreq") ||
					   mtNmShrt.equalsIgnoreCase("QueueLength")   ||
					   mtNmShrt.equalsIgnoreCase("Owner Names Actual Utilisation") ||
					   mtNmShrt.equalsIgnoreCase("Granule Arguments Actual Utilisation") ||
					   mtNmShrt.equalsIgnoreCase("Granule Entries Actual Utilisation") ||
					   mtNmShrt.equalsIgnoreCase("Enqueue Request Errors")	||
					   mtNmShrt.equalsIgnoreCase("Dequeue Request Errors")) ) {
						isPerf=true;
					}

				}
				else if (mon_name.equalsIgnoreCase("Buffers")) {
					if(ht_testRunning.containsKey("R3BufferTest") &&
						  (mtNmShrt.equalsIgnoreCase("DirectoryUsed") ||
							mtNmShrt.equalsIgnoreCase("SpaceUsed") ||
							mtNmShrt.equalsIgnoreCase("HitRatio") ||
							mtNmShrt.equalsIgnoreCase("Swap"))) {
						isPerf=true;
					}
				}
				else if(mon_name.equalsIgnoreCase("System Configuration")){
					if(ht_testRunning.containsKey("R3UsersTest") &&
						monNameInt.indexOf("Concurrent Users")>-1 && mtNmShrt.indexOf("Concurrent Users")>-1){
						isPerf=true;
					}
				}

				if(ht_testRunning.containsKey("R3StatusMsgsTest") && !mon_name.equalsIgnoreCase("Entire System") && !mon_name.equalsIgnoreCase("Operating System")  && !mtNmShrt.endsWith("Ok")){
					isStatus =true;
				}
				else if(ht_testRunning.containsKey("R3DumpsTest") && mon_name.equalsIgnoreCase("Entire System")  && (mtNmShrt.indexOf("Shortdumps")>-1)){
					isStatus =true;
				}


				if (isPerformanceAttribute(mtClass) && isPerf) {
					if (isPerfMon) {

	/* 	Caching Existing Values */
						if(ht_TidCache.get(	mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt) == null){
							ht_TidCache.put( 	mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt, hash);
							}

						// As in the tree pass, the entry ends up replaced by hash. setData takes
						// this path only when ht_TidFlag is "true", so getPerfValueForTID below
						// reads DECIMALS from the cached properties.
						if(ht_TidCache.get(	mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt) !=null ) {
							ht_TidCache.remove(	mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt) ;
							ht_TidCache.put( 	mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt, hash);
							}

						// populate mon value in ht
						// for use when send to backend
						String mtePerfVal = getPerfValueForTID((String)hash.get("MTSYSID"),(String)hash.get("MTMCNAME"),
													  (String)hash.get("MTNUMRANGE"),(String)hash.get("MTUID"),
													  (String)hash.get("MTCLASS"),(String)hash.get("MTINDEX"),
													  (String)hash.get("EXTINDEX"),mtNmShrt,mon_name,monNameInt);
						String perfindex = instance+ "#" + monNameInt+"|"+  (String)hash.get("MTNAMESHRT") +"|"+mtePerfVal;
						alRecords.add( perfindex );
					}

				}
				else if(isStatusMessageAttribute(mtClass) && isStatus){

	/* Caching Existing Values */

					if(ht_TidCache.get( mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt) == null){
						ht_TidCache.put( mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt, hash);
						}

					if(ht_TidCache.get(	mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt) !=null ){
						ht_TidCache.remove(mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt);
						ht_TidCache.put( mon_name + "##"+ instance + "#" + monNameInt+"|"+ mtNmShrt, hash);
						}

					// get and populate status message value for tid
					msgStatusVal = getStatusMessageValue((String)hash.get("MTSYSID"),(String)hash.get("MTMCNAME"),
												  (String)hash.get("MTNUMRANGE"),(String)hash.get("MTUID"),
												  (String)hash.get("MTCLASS"),(String)hash.get("MTINDEX"),
												  (String)hash.get("EXTINDEX"),mtNmShrt,mon_name) ;


					String perfindex = instance+ "#" +msgStatusVal;
					alStatus.add( perfindex );

				}
			}

		}
		catch (Exception e)	{
			printOut("Exception while trying to get monitor tree: "+ e.toString());
			logToErrorFile("ERROR",entity,"Exception while trying to get monitor tree: "+e.toString());
			e.printStackTrace();
		}

		Hashtable ht_monValues 					= null;    // Hashtable object to save in ht_monValues
		Hashtable h_status 						= null;    // Hashtable object to save in h_status

		/** First moditying general instance info tables */
		try {
			ht_monValues = (Hashtable) ht_ht_monValues.get(thisServer);
			h_status = (Hashtable) ht_ht_StatusValues.get(thisServer);
		}
		catch (Exception e) {
			printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
			ht_monValues = null;
			h_status = null;
		}

		// Same merge, deduplication and publication as the tree pass.
		if (ht_monValues == null) ht_monValues = new Hashtable();
		if (h_status == null) h_status = new Hashtable();

		HashSet hs = new HashSet(alRecords);
		alRecords.clear();
		alRecords.addAll(hs);
		ht_monValues.put(mon_name,alRecords);

		 hs = new HashSet(alStatus);
		alStatus.clear();
		alStatus.addAll(hs);
		h_status.put(mon_name,alStatus);


		synchronized (syncString2)  {
			try {
				ht_ht_monValues.put(thisServer,ht_monValues);
				ht_ht_StatusValues.put(thisServer, h_status);
				printOut("Updated monitor, status values for server "+ thisServer);
				if(this.sapVersion != null && sapVersion.length() > 0) {
					ht_sapVersion.put(this.thisServer, this.sapVersion);
				}
			}
			catch (Exception e) {
				printOut("Exception while storing measures for " + thisServer + " : " + e.toString());
				logToErrorFile("ERROR","Exception while storing measures for " + thisServer,e.toString());
			}
		}

	}

	/**
	 * Return the performance values obtained earlier
	 *
	 * @param monitorName - name of the monitor tree root whose values are returned
	 */
	protected ArrayList getData(String monitorName)
	{
		Hashtable ht = null;
		ArrayList al = new ArrayList();
		ArrayList alReturn = new ArrayList();

		synchronized(syncString2){
			/** Check for valid value of the monitorname parameter passed */
			try {
				if(ht_ht_monValues == null) return null;
				ht = (Hashtable) ht_ht_monValues.get(thisServer);
				if (ht == null || ht.size() == 0) {
					printOut("No data for " + entity);
					return null;
				}


				al = (ArrayList) ht.get(monitorName);
				if (al == null ) { return null; }

				// The list is cloned under the lock, so the filtering below runs without the lock
				// while the populate methods may replace the table.
				al = (ArrayList)al.clone();

			}
			catch (Exception e) {
				printOut("Exception in getData : " + e.toString());
			}

		}
		// If the catch ran before al was reassigned, al is still the empty list and an empty
		// result is returned instead of null.
		int len = al.size();
		for (int i=0;i<len;i++) {
			String str = (String)al.get(i);
			// Entries without # pass through unchanged. The others are kept only when the part
			// before the first # equals instanceName (ignoring case), and that prefix is removed.
			// Example: app1_ABC_00#Dialog|ResponseTime|412.5 becomes Dialog|ResponseTime|412.5 for
			// instance app1_ABC_00.
			int inst = str.indexOf("#");
			if (inst < 0) alReturn.add(str);
			else {
				String instName = str.substring(0,inst);

				if (this.instanceName.equalsIgnoreCase(instName) ==false) continue;

				str = str.substring(inst+1);
				alReturn.add(str);
			}
		}

		if (isDebugOn) printOut(entity + " Instance is " + instanceName + " Got data for monitor " + monitorName + " : " + alReturn);
		return alReturn;
	}

	/**
	 * Works like getData but keeps entries of every instance that passes the SID filter. Equal
	 * object and short names from different instances therefore appear as separate entries once
	 * the prefixes are removed.
	 */
	protected ArrayList getSystemWideData(String monitorName) {
		Hashtable ht = null;
		ArrayList al = new ArrayList();
		ArrayList alReturn = new ArrayList();

		synchronized(syncString2){
			try {
				if(ht_ht_monValues == null) return null;
				ht = (Hashtable) ht_ht_monValues.get(thisServer);
				if (ht == null || ht.size() == 0) {
					printOut("No data for " + entity);
					return null;
				}

				al = (ArrayList) ht.get(monitorName);

				if (al == null) { printOut("No data for : " + monitorName); return null; }

				al =  (ArrayList)al.clone();
			}
			catch (Exception e) {
				printOut("Exception in getData : " + e.toString());
			}

		}

		int len = al.size();
		for (int i=0;i<len;i++) {
			String str = (String)al.get(i);
			int inst = str.indexOf("#");
			if (inst < 0) alReturn.add(str);
			else {
				String instName = str.substring(0,inst);

				// Example: with SID ABC, app1_ABC_00 is kept and app1_XYZ_00 is skipped; with no
				// SID, every instance is kept.
				if (SID!=null && !SID.equals("") && instName.indexOf("_"+SID+"_") == -1)  continue;


				str = str.substring(inst+1);

				printOut(entity + " Instance is " + instName + " systemwide : Got rest '" + str + "' for monitor " + monitorName);

				alReturn.add(str);
			}
		}



		if (isDebugOn) printOut(entity + " Instance is " + instanceName + " Got systemwide data for monitor " + monitorName + " : " + alReturn);
		return alReturn;
	}


	/*  Gets the monitor data of all instances of the system, keyed by instance name */
	protected Hashtable getMonData4AllInst(String monitorName,boolean stripSysId) {
		Hashtable ht = null;
		ArrayList al = null;
		Hashtable htReturn = new Hashtable();

		synchronized(syncString2){
			try {
				if(ht_ht_monValues == null) return null;

				ht = (Hashtable) ht_ht_monValues.get(thisServer);
				if (ht == null || ht.size() == 0) {
					printOut("No data for " + entity);
					return null;
				}

				al = (ArrayList) ht.get(monitorName);
				if (al == null) { printOut("No data for : " + monitorName); return null; }

				al = (ArrayList)al.clone();
			} catch (Exception e) {
				printOut("Exception in getData : " + e.toString());
				this.logToErrorFile("ERROR",reportingName + ":" + entity, "Exception in getSystemWideDataByInst : " + e.toString());
			}
		}
		int len = al.size();
		Double dbl = null;
		Hashtable inst_monValues = new Hashtable();
		for (int i=0;i<len;i++) {
			String str = (String)al.get(i);
			int inst = str.indexOf("#");
			// Entries without # are skipped here, unlike in the list getters.
			if (inst == -1) continue;

			String instName = str.substring(0,inst);
			if (SID!=null && !SID.equals("") && instName.indexOf("_"+SID+"_") == -1)  continue;

			// get status value
			int sysId = str.lastIndexOf("|");
			// The value follows the last |. From app1_ABC_00#Dialog|ResponseTime|412.5, the name
			// is Dialog|ResponseTime, or ResponseTime with stripSysId, and the value is 412.5. An
			// entry with no | is skipped.
			if (sysId == -1) continue;
			String name = str.substring(inst+1,sysId);
			if (stripSysId) {
				int sysIdStr = name.indexOf("|");
				if (sysIdStr != -1)
					name = name.substring(sysIdStr+1);
			}

			String val = str.substring(sysId+1);
			// An empty or non-numeric value, such as the "" recorded for stale or unread measures,
			// becomes NaDbl.
			try {
				dbl = new Double(val);
			}
			catch (NumberFormatException nfe) {
				dbl = NaDbl;
			}

			// The result maps instance name to a table from name to Double. A later entry with the
			// same instance and name overwrites an earlier one, which can happen when stripSysId
			// merges object names.
			inst_monValues = (Hashtable)htReturn.get(instName);
			if (inst_monValues == null) {
				inst_monValues = new Hashtable();
				htReturn.put(instName,inst_monValues);
			}

			inst_monValues.put(name,dbl);
		}

		if (isDebugOn) printOut(entity + " Instance is " + instanceName + " getMonData4AllInst for monitor " + monitorName + " : " + htReturn);
		return htReturn;
	}
	/** Returns Status message in ArrayList of Status values */
	protected ArrayList getSystemWideStatusMessage(String monitorName) {
		// Status counterpart of getSystemWideData: it takes lists from the status table and
		// applies the same SID filter and prefix removal, so each item is a message that may end
		// in Ok.
		Hashtable ht = null;
		ArrayList al = new ArrayList();
		ArrayList alReturn = new ArrayList();

		synchronized(syncString2){
			try {
				if(ht_ht_StatusValues == null) return null;
				ht = (Hashtable) ht_ht_StatusValues.get(thisServer);
				if (ht == null || ht.size() == 0) {
					printOut("No data for " + entity);
					return null;
				}

				al = (ArrayList) ht.get(monitorName);

				if (al == null) { return null; }
				al =  (ArrayList)al.clone();

			}
			catch (Exception e) {
				printOut("Exception in getData : " + e.toString());
			}

		}
		int len = al.size();
		for (int i=0;i<len;i++) {
			String str = (String)al.get(i);
			int inst = str.indexOf("#");
			if (inst < 0) alReturn.add(str);
			else {
				String instName = str.substring(0,inst);
				if (SID!=null && !SID.equals("") && instName.indexOf("_"+SID+"_") == -1)  continue;
				str = str.substring(inst+1);
				alReturn.add(str);
			}
		}


		if (isDebugOn) printOut(entity + " Instance is " + instanceName + " Got data for monitor " + monitorName + " : " + alReturn);
		printOut("Got system specific values : " + alReturn);
		return alReturn;
	}

	/*
	 * This function is used to create a clone of the input table
	 */
	public Hashtable cloneHashtable(Hashtable inputTable) {
		// Builds a new table with a new list for each key and applies the getData instance filter
		// to every list. Each value must be an ArrayList of Strings.
		Hashtable returnTable = new Hashtable();

		Enumeration e = inputTable.keys();

		while ( e.hasMoreElements() )
		{

			String mName = (String) e.nextElement();

			ArrayList al = (ArrayList)inputTable.get(mName);
			ArrayList alToPut = new ArrayList();

			int len = al.size();
			for (int i=0;i<len;i++) {
				String str = (String)al.get(i);
				int inst = str.indexOf("#");
				if (inst < 0) alToPut.add(str);
				else {
					String instName = str.substring(0,inst);

					if (this.instanceName.equalsIgnoreCase(instName) ==false) continue;

					str = str.substring(inst+1);
					alToPut.add(str);
				}
			}

			returnTable.put(mName, alToPut);

		}
		return returnTable;

	}
	/**
	 * Return any status information obtained earlier
	 */
	protected Hashtable getStatus()
	{
		// Returns null when the map itself is null, and an empty table when no server has stored
		// status yet. Otherwise it returns this server's status lists filtered to instanceName,
		// copied while syncString2 is held.
		synchronized(syncString2){
			if (ht_ht_StatusValues == null) { return null; }
			if (ht_ht_StatusValues.size() == 0) return new Hashtable();
			return  cloneHashtable((Hashtable)ht_ht_StatusValues.get(thisServer));
		}
	}

	/**
	 * Gets the status values of this instance for the given monitor
	 *
	 * @param attrib - name of the monitor tree root whose status values are returned
	 */
	public ArrayList getValue(String attrib)
	{
		Hashtable ht = null;
		ArrayList al = new ArrayList();
		ArrayList alReturn = new ArrayList();

		synchronized(syncString2){
			try {
				if(ht_ht_StatusValues == null) return null;

				ht = (Hashtable) ht_ht_StatusValues.get(thisServer);
				if (ht == null || ht.size() == 0) {
					printOut("No value");
					return null;
				}

				// The inner catch only prints; al then stays the empty list and an empty result is
				// returned.
				try {
					al = (ArrayList) ht.get(attrib);
					if (al == null) { return null; }
					al = (ArrayList)al.clone();
				} catch (Exception e) {
					printOut("Exception in getValue(): " + e.toString());
				}
			} catch (Exception e) {
				printOut("Exception in getValue() : " + e.toString());
			}

		}
		int len = al.size();
		for (int i=0;i<len;i++) {
			String str = (String)al.get(i);
			int inst = str.indexOf("#");
			if (inst < 0) alReturn.add(str);
			else {
				String instName = str.substring(0,inst);

				if (this.instanceName.equalsIgnoreCase(instName) ==false) continue;

				str = str.substring(inst+1);

				alReturn.add(str);
			}
		}

		return alReturn;

	}


	/**
	 * Returns the SAP version
	 *
	 * @return - String value depicting the SAP version used
	 */
	protected String getSapVersion()
	{
  	   	// Read under syncString2 because the populate methods write ht_sapVersion under the same
  	   	// lock. The result is null until a version has been stored for thisServer.
  	   	synchronized(syncString2){
			printOut("htsapversion: '" + ht_sapVersion + "'");
			if (ht_sapVersion == null) { return null; }
			return (String) ht_sapVersion.get(thisServer);
		}
	}

	/**
	 * Formats the value
	 *
	 * @param valStr - String value of the performance measure taken
	 * @param decimalsStr - String value of the decimals
	 */
	private String formatValue(String valStr,String decimalsStr)
	{
		String value = valStr;
		int decimals =0;

		// A missing value or decimals count gives null. A non-numeric decimals string throws
		// NumberFormatException to the caller.
		if( value==null || decimalsStr==null) {
            		return null;
		}

		decimals = Integer.parseInt(decimalsStr);

		// Inserts a point decimals places from the right, padding with leading zeros first.
		// Example: 12345 with 2 gives 123.45, and 5 with 3 is padded to 005 and gives 0.005. A
		// count of 0 or less returns the value unchanged.
		if(decimals>0){
			int valLen = value.length();

			if(decimals>valLen){
				for(int i=0;i<(decimals-valLen);i++)
					value="0"+value;
			}

			int decPos = value.length()-decimals;

			if(decPos==0)
				value="0."+value;
			else
				value=value.substring(0,decPos)+"."+value.substring(decPos);
		}

		return value;
	}

	/**
	 * Obtains the monitor attribute value using BAPI_SYSTEM_MTE_GETPERFCURVAL with inputs obtained from the intialization of mon. tree
	 *
	 * @param mtSysId - String obtained from MS initialization which is required for BAPI_SYSTEM_MTE_GETPERFCURVAL
	 * @param mtmcnm - String value of MTMCNAME field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFCURVAL
	 * @param mtnmrg - String value of MTNUMRANGE field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFCURVAL
	 * @param mtUid - String value of MTUID field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFCURVAL
	 * @param mtClass - String value of MTCLASS field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFCURVAL
	 * @param mtIndex - String value of MTINDEX field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFCURVAL
	 * @param mtExt - String value of EXTINDEX field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFCURVAL
	 * @param mtNmSt -String value of MTNAMESHRT field in the monitor tree
	 * @param monName - String name of the monitor tree root node used
	 * @param monNameInt - String value of OBJECTNAME field in the monitor tree
	 *
	 * @return - String value of the performance measure taken
	 */
	private String getPerfValueForTID(String mtSysId,String mtmcnm,String mtnmrg,String mtUid,String mtClass,String mtIndex,String mtExt,String mtNmSt,String monName, String monNameInt)
	{
		// The result is "" when the function is missing, execution fails, the value has no date or
		// time, or the value is judged stale. Otherwise it is the value, formatted when properties
		// are found.
		String perfValue 		= "";

		long startTime = System.currentTimeMillis();
		String methodName = "BAPI_SYSTEM_MTE_GETPERFCURVAL";
		// The seven TID fields identify one monitor tree element. They come from the tree row or
		// from the cache entry, depending on the caller.
		JCoFunction rfcMethod	= getFunction(methodName);
		if(rfcMethod == null) {
			printOut(methodName + " not found in SAP.");
			logToErrorFile("ERROR",entity,methodName + " not found in SAP");
			return "";
		}
		rfcMethod.getImportParameterList().setValue("EXTERNAL_USER_NAME",eGSapXMIUser);
		JCoStructure rfcMethodStruc = rfcMethod.getImportParameterList().getStructure("TID");
		rfcMethodStruc.setValue("MTSYSID",mtSysId);
		rfcMethodStruc.setValue("MTMCNAME",mtmcnm);
		rfcMethodStruc.setValue("MTNUMRANGE",mtnmrg);
		rfcMethodStruc.setValue("MTUID",mtUid);
		rfcMethodStruc.setValue("MTCLASS",mtClass);
		rfcMethodStruc.setValue("MTINDEX",mtIndex);
		rfcMethodStruc.setValue("EXTINDEX",mtExt);


		try
		{
			executeFunction(rfcMethod,true);
		}
		catch (Exception e) {
			printOut("Exception while executing getPerfValueForTID : "+e.toString());
			return ""; // prevents null pointer exception downstream.
		}

		try
		{
			// process perf curve val
			JCoStructure rfcMTEStruc = rfcMethod.getExportParameterList().getStructure("CURRENT_VALUE");
			perfValue	= rfcMTEStruc.getString("ALRELEVVAL");
			String dtStmp	= rfcMTEStruc.getString("ALRELVALDT").trim();
			String tmStmp	= rfcMTEStruc.getString("ALRELVALTI").trim();
			// A value with an empty date or time counts as no value, so it skips both the
			// staleness check and the property lookup.
			if (dtStmp.length() == 0 || tmStmp.length() == 0) { perfValue = ""; return perfValue; }
			String mteTimeStmp = dtStmp + " " + tmStmp;
			// Example key: Entire System|Dialog|<MTMCNAME>|ResponseTime. Each server keeps its own
			// stamp table in ht_ht_mteTimeStamps.
			String key = monName + "|" + monNameInt + "|" + mtmcnm + "|" + mtNmSt;
			java.util.Date mteTimeStampDate = null;

			try {
				mteTimeStampDate = MTETimeStampSDF.parse(mteTimeStmp);
			} catch (Exception e) {
				printOut("Exception while parsing MTE timestamp " + mteTimeStmp + " : " + e.toString());
			}

			// A stamp that fails to parse skips the staleness check and is not stored, but the
			// value is still returned.
			if (mteTimeStampDate != null) {
				java.util.Date prevDate = null;
				Hashtable ht_mteTimeStamps = (Hashtable)ht_ht_mteTimeStamps.get(thisServer);
				if (ht_mteTimeStamps == null) {
					ht_mteTimeStamps = new Hashtable();
					ht_ht_mteTimeStamps.put(thisServer, ht_mteTimeStamps);
				}

				prevDate = (java.util.Date)ht_mteTimeStamps.get(key);
				if (prevDate != null) {
					long t = prevDate.getTime();
					long d = mteTimeStampDate.getTime() - t;
					// d is in milliseconds and timeSinceLastTest is treated as seconds. For
					// example, with timeSinceLastTest 300, a value whose stamp moved more than 900
					// s past the last one seen for this key is returned as "". Only a forward move
					// is checked, and the new stamp is kept, so the next value is compared with it.
					if (d > 0 && (d/1000) > 3.0*timeSinceLastTest) {
						printOut("Stale measure found " + key + ". prevDate " + prevDate.toString() + ", currDate " + mteTimeStampDate.toString());
						ht_mteTimeStamps.put(key,mteTimeStampDate);
						perfValue = "";
						return perfValue;
					}
				}

				// The first value seen for a key only records its stamp; comparison starts with
				// the next value.
				ht_mteTimeStamps.put(key,mteTimeStampDate);
			}

			String mtePropVal[]=new String[10];
			// Properties come from the server cache once ht_TidFlag is "true". Before that they
			// come from BAPI_SYSTEM_MTE_GETPERFPROP, which also fills this object's property
			// cache.
			if(ht_TidFlag.get(thisServer)!=null &&
				ht_TidFlag.get(thisServer).equals("true")){
				mtePropVal = getPerfPropsForTIDCacheData(mtSysId,mtmcnm,mtnmrg,mtUid,mtClass,mtIndex,mtExt,mtNmSt);
			}
			else {
				mtePropVal = getPerfPropsForTID(mtSysId,mtmcnm,mtnmrg,mtUid,mtClass,mtIndex,mtExt,mtNmSt);
			}

			// Index 9 holds DECIMALS. A null property array leaves the raw value. An exception in
			// this block is logged, and the value as read before it is returned.
			if(mtePropVal!=null) {
				perfValue = formatValue(perfValue,mtePropVal[9]);
			}
		}
		catch (Exception e)
		{
			printOut(methodName + " : "+ e.toString());
			logToErrorFile("ERROR",entity,methodName + " : "+e.toString());
			e.printStackTrace();

		}


		if(isDebugOn)
			printOut("getPerfValueForTID for monitor name " + monName + " and mtNameshrt "+ mtNmSt +"  returning " + perfValue + " and took " + (System.currentTimeMillis() - startTime) + " ms." );

		return perfValue;
	}


	/**
	 * Obtains the monitor attribute value  BAPI_SYSTEM_MTE_GETPERFPROP with inputs obtained from the intialization of mon. tree
	 *
	 * @param mtSysId - String obtained from MS initialization, required for BAPI_SYSTEM_MTE_GETPERFPROP
	 * @param mtmcnm - String value of MTMCNAME field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFPROP
	 * @param mtnmrg - String value of MTNUMRANGE field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFPROP
	 * @param mtUid - String value of MTUID field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFPROP
	 * @param mtClass - String value of MTCLASS field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFPROP
	 * @param mtIndex - String value of MTINDEX field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFPROP
	 * @param mtExt - String value of EXTINDEX field in the monitor tree used for BAPI_SYSTEM_MTE_GETPERFPROP
	 * @param mtNmSt -String value of MTNAMESHRT field in the monitor tree
	 *
	 * @return - String[] value of the performance property values
	 */

	private String[] getPerfPropsForTID(String mtSysId,String mtmcnm,String mtnmrg,String mtUid,String mtClass,String mtIndex,String mtExt,String mtNmSt)
	{
		// Slot order: RELVALTYPE, THRESHDIR, TRESHG2Y, TRESHY2R, TRESHY2G, TRESHR2Y, MSGCLASS,
		// MSGID, VALUNIT, DECIMALS. getPerfValueForTID relies on DECIMALS at index 9, and the
		// cached copy uses the same order.
		String mtePropVal[]=new String[10];
		{
			String methodName = "BAPI_SYSTEM_MTE_GETPERFPROP";
			JCoFunction rfcMethod	= getFunction(methodName);
			if(rfcMethod == null) {
				printOut(methodName + " not found in SAP.");
				logToErrorFile("ERROR",entity,methodName + " not found in SAP");
				return null;
			}


			rfcMethod.getImportParameterList().setValue("EXTERNAL_USER_NAME",eGSapXMIUser);
			JCoStructure rfcMethodStruc = rfcMethod.getImportParameterList().getStructure("TID");
			rfcMethodStruc.setValue("MTSYSID",mtSysId);
			rfcMethodStruc.setValue("MTMCNAME",mtmcnm);
			rfcMethodStruc.setValue("MTNUMRANGE",mtnmrg);
			rfcMethodStruc.setValue("MTUID",mtUid);
			rfcMethodStruc.setValue("MTCLASS",mtClass);
			rfcMethodStruc.setValue("MTINDEX",mtIndex);
			rfcMethodStruc.setValue("EXTINDEX",mtExt);



			try
			{
				executeFunction(rfcMethod,true);
			}
			catch (Exception e) {
				printOut("Exception while executing getPerfPropsForTID "+e.toString());
				return null;
			}


			try
			{
				// process perf property val
				JCoStructure rfcMTEStruc = rfcMethod.getExportParameterList().getStructure("PROPERTIES");
				mtePropVal[0]=rfcMTEStruc.getString("RELVALTYPE");
				mtePropVal[1]=rfcMTEStruc.getString("THRESHDIR");
				mtePropVal[2]=rfcMTEStruc.getString("TRESHG2Y");
				mtePropVal[3]=rfcMTEStruc.getString("TRESHY2R");
				mtePropVal[4]=rfcMTEStruc.getString("TRESHY2G");
				mtePropVal[5]=rfcMTEStruc.getString("TRESHR2Y");
				mtePropVal[6]=rfcMTEStruc.getString("MSGCLASS");
				mtePropVal[7]=rfcMTEStruc.getString("MSGID");
				mtePropVal[8]=rfcMTEStruc.getString("VALUNIT");
				mtePropVal[9]=rfcMTEStruc.getString("DECIMALS");
				// The seven id parts joined by | form the property key.
				// getPerfPropsForTIDCacheData must build the identical string to find it.
				String mtPrKey =  mtSysId + "|" + mtmcnm + "|" + mtnmrg + "|" + mtUid + "|" + mtClass + "|" + mtIndex + "|" + mtExt ;
				Hashtable ht = new Hashtable();
				ht.put("RELVALTYPE",mtePropVal[0]);
				ht.put("THRESHDIR",mtePropVal[1]);
				ht.put("TRESHG2Y",mtePropVal[2]);
				ht.put("TRESHY2R",mtePropVal[3]);
				ht.put("TRESHY2G",mtePropVal[4]);
				ht.put("TRESHR2Y",mtePropVal[5]);
				ht.put("MSGCLASS",mtePropVal[6]);
				ht.put("MSGID",mtePropVal[7]);
				ht.put("VALUNIT",mtePropVal[8]);
				ht.put("DECIMALS",mtePropVal[9]);
				// The pair of checks leaves the entry replaced by the newly read properties
				// whether or not one existed.
				if(ht_TidCacProp.get( mtPrKey) == null){
					ht_TidCacProp.put( mtPrKey, ht);
				}
				if(ht_TidCacProp.get( mtPrKey) !=null ){
					ht_TidCacProp.remove(mtPrKey);
					ht_TidCacProp.put( mtPrKey, ht);
				}

			}
			catch (Exception e)	{
				printOut(methodName + " : "+ e.toString());
				logToErrorFile("ERROR",entity,methodName + " : "+e.toString());
				e.printStackTrace();
				return null;
			}

		}

		return mtePropVal;

	}
	/**
	 * Cached counterpart of getPerfPropsForTID: it looks up the TID key in this server's shared
	 * property table and returns the same ten-slot array without a BAPI call. A missing key leaves
	 * every slot null, so formatValue then returns null. It repoints ht_TidCacProp at the shared
	 * table and re-puts an equal entry. A missing server table throws inside the try, and the
	 * method returns null.
	 */
	private String[] getPerfPropsForTIDCacheData(String mtSysId,String mtmcnm,String mtnmrg,String mtUid,String mtClass,String mtIndex,String mtExt,String mtNmSt)
	{
		String mtePropVal[]=new String[10];
		{
			String methodName = "BAPI_SYSTEM_MTE_GETPERFPROP";


			try
			{
				ht_TidCacProp = (Hashtable)ht_ht_TidCacProp.get(thisServer);

				if( ht_TidCacProp.containsKey( 	mtSysId+"|"+mtmcnm+"|"+mtnmrg+"|"+
								mtUid+"|"+mtClass+"|"+mtIndex+"|"+mtExt)) {
					Hashtable ht = (Hashtable)ht_TidCacProp.get(mtSysId+"|"+mtmcnm+
									"|"+mtnmrg+"|"+mtUid+"|"+mtClass+"|"+mtIndex+"|"+mtExt);
					mtePropVal[0]= (String)ht.get("RELVALTYPE");
					mtePropVal[1]= (String)ht.get("THRESHDIR");
					mtePropVal[2]= (String)ht.get("TRESHG2Y");
					mtePropVal[3]= (String)ht.get("TRESHY2R");
					mtePropVal[4]= (String)ht.get("TRESHY2G");
					mtePropVal[5]= (String)ht.get("TRESHR2Y");
					mtePropVal[6]= (String)ht.get("MSGCLASS");
					mtePropVal[7]= (String)ht.get("MSGID");
					mtePropVal[8]= (String)ht.get("VALUNIT");
					mtePropVal[9]= (String)ht.get("DECIMALS");
					ht = new Hashtable();
					ht.put("RELVALTYPE",mtePropVal[0]);
					ht.put("THRESHDIR",mtePropVal[1]);
					ht.put("TRESHG2Y",mtePropVal[2]);
					ht.put("TRESHY2R",mtePropVal[3]);
					ht.put("TRESHY2G",mtePropVal[4]);
					ht.put("TRESHR2Y",mtePropVal[5]);
					ht.put("MSGCLASS",mtePropVal[6]);
					ht.put("MSGID",mtePropVal[7]);
					ht.put("VALUNIT",mtePropVal[8]);
					ht.put("DECIMALS",mtePropVal[9]);
					if(ht_TidCacProp.get( mtSysId+"|"+mtmcnm+
									"|"+mtnmrg+"|"+mtUid+"|"+mtClass+"|"+mtIndex+"|"+mtExt) == null)
						ht_TidCacProp.put(
									mtSysId+"|"+mtmcnm+"|"+mtnmrg+"|"+mtUid+"|"+mtClass+"|"+mtIndex+"|"+mtExt, ht);
					if(ht_TidCacProp.get( mtSysId+"|"+mtmcnm+
									"|"+mtnmrg+"|"+mtUid+"|"+mtClass+"|"+mtIndex+"|"+mtExt) !=null){
						ht_TidCacProp.remove(	mtSysId+"|"+mtmcnm+
									"|"+mtnmrg+"|"+mtUid+"|"+mtClass+"|"+mtIndex+"|"+mtExt);
						ht_TidCacProp.put(
									mtSysId+"|"+mtmcnm+"|"+mtnmrg+"|"+mtUid+"|"+mtClass+"|"+mtIndex+"|"+mtExt, ht);
					}
				}
			}
			catch (Exception e)	{
				printOut(methodName + " : "+ e.toString());
				logToErrorFile("ERROR",entity,methodName + " : "+e.toString());
				e.printStackTrace();
				return null;
			}

		}

		return mtePropVal;

	}

	/**
	 * Obtains the Status Message Value using BAPI_SYSTEM_MTE_GETSMVALUE
	 *
	 * @param mtSysId - String obtained from MS initialization, required for BAPI_SYSTEM_MTE_GETSMVALUE
	 * @param mtmcnm - String value of MTMCNAME field in the monitor tree used for BAPI_SYSTEM_MTE_GETSMVALUE
	 * @param mtnmrg - String value of MTNUMRANGE field in the monitor tree used for BAPI_SYSTEM_MTE_GETSMVALUE
	 * @param mtUid - String value of MTUID field in the monitor tree used for BAPI_SYSTEM_MTE_GETSMVALUE
	 * @param mtClass - String value of MTCLASS field in the monitor tree used for BAPI_SYSTEM_MTE_GETSMVALUE
	 * @param mtIndex - String value of MTINDEX field in the monitor tree used for BAPI_SYSTEM_MTE_GETSMVALUE
	 * @param mtExt - String value of EXTINDEX field in the monitor tree used for BAPI_SYSTEM_MTE_GETSMVALUE
	 * @param mtNmSt -String value of MTNAMESHRT field in the monitor tree
	 * @param monName - String name of the monitor tree root node used
	 *
	 * @return - String value of the status message obtained
	 */

	private String getStatusMessageValue(String mtSysId,String mtmcnm,String mtnmrg,String mtUid,String mtClass,String mtIndex,String mtExt,String mtNmSt,String monName)
	{
		long startTime = System.currentTimeMillis();
		String rfcValue = "";
		// smssVal starts as "0" but is overwritten by the export field before it is tested.
		String smssVal="0",msgVal="";

		{

				String methodName = "BAPI_SYSTEM_MTE_GETSMVALUE";
				JCoFunction rfcMethod	= getFunction(methodName);
				if(rfcMethod == null) {
					return "";
				}


				rfcMethod.getImportParameterList().setValue("EXTERNAL_USER_NAME",eGSapXMIUser);
				JCoStructure rfcMethodStruc = rfcMethod.getImportParameterList().getStructure("TID");
				// A missing function, TID structure or VALUE structure returns "" instead of
				// throwing, so the status record then holds only the instance prefix and #.
				if(rfcMethodStruc == null) { return ""; }

				rfcMethodStruc.setValue("MTSYSID",mtSysId);
				rfcMethodStruc.setValue("MTMCNAME",mtmcnm);
				rfcMethodStruc.setValue("MTNUMRANGE",mtnmrg);
				rfcMethodStruc.setValue("MTUID",mtUid);
				rfcMethodStruc.setValue("MTCLASS",mtClass);
				rfcMethodStruc.setValue("MTINDEX",mtIndex);
				rfcMethodStruc.setValue("EXTINDEX",mtExt);


				try
				{
					executeFunction(rfcMethod,true);
				}
				catch (Exception e) {
					printOut("Exception while executing executeFunction : "+e.toString());
					return "";
				}


				try
				{
					// process status message value
					JCoStructure rfcMTEStruc = rfcMethod.getExportParameterList().getStructure("VALUE");
					if(rfcMTEStruc == null) { return ""; }
					smssVal = rfcMTEStruc.getString("SMSGVALUE");
					msgVal = rfcMTEStruc.getString("MSG");
				}
				catch (Exception e)	{
					printOut(methodName + " : "+ e.toString());
					logToErrorFile("ERROR",entity,methodName + " : "+e.toString());
					e.printStackTrace();
					return "";
				}

				// The result is the MSG text, with Ok appended when SMSGVALUE is 1 or 0. Examples:
				// message Disk nearly full with 2 stays Disk nearly full, with 1 it becomes Disk
				// nearly fullOk, and an empty message with 0 gives just Ok.
				if(msgVal!=null && msgVal.length()!=0)
					rfcValue = msgVal;

				if(smssVal!=null && (smssVal.equals("1") ||smssVal.equals("0")))
					rfcValue = rfcValue + "Ok";


				if(isDebugOn)
					printOut("getStatusMessageValue [MTE_GETSMVALUE] for monitor name " + monName + " and mtNameShrt " + mtNmSt + " returning " + rfcValue +" and took "+ (System.currentTimeMillis() - startTime) + "ms.");

		}
		return rfcValue;
	}

	/**
	 * Reads the TEXT field of the PROPERTIES export from BAPI_SYSTEM_MTE_GETTXTPROP for one TID.
	 * It returns "" when the function or a structure is missing or a call fails; mtNmSt and
	 * monName appear only in log lines.
	 */
	private String getTxtPropMessageValue(String mtSysId,String mtmcnm,String mtnmrg,String mtUid,String mtClass,String mtIndex,String mtExt,String mtNmSt,String monName)
	{
		long startTime = System.currentTimeMillis();
		String rfcValue = "";
		printOut("Starting getTxtPropMessageValue [BAPITXTPRP] for monitor name " + monName + " and mtNameShrt " + mtNmSt);

		{

				String methodName = "BAPI_SYSTEM_MTE_GETTXTPROP";
				JCoFunction rfcMethod	= getFunction(methodName);
				if(rfcMethod == null) {
					return "";
				}


				rfcMethod.getImportParameterList().setValue("EXTERNAL_USER_NAME",eGSapXMIUser);
				JCoStructure rfcMethodStruc = rfcMethod.getImportParameterList().getStructure("TID");
				if(rfcMethodStruc == null) { return ""; }

				rfcMethodStruc.setValue("MTSYSID",mtSysId);
				rfcMethodStruc.setValue("MTMCNAME",mtmcnm);
				rfcMethodStruc.setValue("MTNUMRANGE",mtnmrg);
				rfcMethodStruc.setValue("MTUID",mtUid);
				rfcMethodStruc.setValue("MTCLASS",mtClass);
				rfcMethodStruc.setValue("MTINDEX",mtIndex);
				rfcMethodStruc.setValue("EXTINDEX",mtExt);


				try	{
					executeFunction(rfcMethod,true);
				}
				catch (Exception e) {
					printOut("Exception while executing executeFunction : "+e.toString());
					return "";
				}


				try	{
					// process text property
					JCoStructure rfcMTEStruc = rfcMethod.getExportParameterList().getStructure("PROPERTIES");
					if(rfcMTEStruc == null) { return ""; }
					rfcValue = rfcMTEStruc.getString("TEXT");
				}
				catch (Exception e)	{
					printOut(methodName + " : "+ e.toString());
					logToErrorFile("ERROR",entity,methodName + " : "+e.toString());
					e.printStackTrace();
					return "";
				}

				if(isDebugOn)
					printOut("getTxtPropMessageValue [BAPITXTPRP] for monitor name " + monName + " and mtNameShrt " + mtNmSt + " returning " + rfcValue + " and took "+ (System.currentTimeMillis() - startTime) + "ms.");

		}
		return rfcValue;
	}

	/** The following methods are for checking the class of the performance attribute */
	private boolean isPerformanceAttribute(String mtClass)
	{
		// The class checks compare the MTCLASS string exactly, so an empty or padded value matches
		// nothing and null gives false. The populate methods use "100" here and "102" in
		// isStatusMessageAttribute to decide which list a node enters.
		if (mtClass!=null && mtClass.length() != 0)
                	return (mtClass.equals("100"));
		return false;
	}
	/**
	 * True only for the exact class string "101".
	 */
	private boolean isMessageLogAttribute(String mtClass)
	{
		if (mtClass!=null && mtClass.length() != 0)
                	return (mtClass.equals("101"));
		return false;
	}
	private boolean isStatusMessageAttribute(String mtClass)
	{
		if (mtClass!=null && mtClass.length() != 0)
                	return (mtClass.equals("102"));
		return false;
	}
	/**
	 * True only for the exact class strings "110" and "111".
	 */
	private boolean isTextAttribute(String mtClass)
	{
		if (mtClass!=null && mtClass.length() != 0)
                	return (mtClass.equals("110") || mtClass.equals("111"));
		return false;
	}

 	/** Main testing method */
  	public static void main(String args[])
	{

		// The value after the first -password is replaced by the result of EgCrypt.decrypt before
		// the arguments reach the constructor; later occurrences are left as they are.
		for (int i=0;i<args.length;i++) {
			String arg = args[i];
			if (arg.equalsIgnoreCase("-password")) {
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		EgSapGenericJco3Test test = new EgSapGenericJco3Test(args);
		// Runs one refresh, then prints the Entire System values of all instances, with object
		// names stripped from the keys.
		test.setData();

		String meName = "Entire System";
		test.printOut("getMonData4AllInst(" + meName + ") = " + test.getMonData4AllInst(meName, true));

  	}
  	/**
  	 * Groups this server's values for one root by instance name, keeping only instances that pass
  	 * the SID filter; each list holds entries with the prefix removed. It returns null when
  	 * nothing is stored. Entries without # go only to the debug list, not into the result.
  	 */
  	protected Hashtable getSystemData(String monitorName) {
		Hashtable ht = null;
		Hashtable ht1= null;
		ArrayList al = new ArrayList();
		ArrayList alReturn = new ArrayList();

		synchronized(syncString2){
			try {
				if(ht_ht_monValues == null) return null;
				ht = (Hashtable) ht_ht_monValues.get(thisServer);
				if (ht == null || ht.size() == 0) {
					printOut("No System data for " + entity);
					return null;
				}

				al = (ArrayList) ht.get(monitorName);

				if (al == null) { return null; }

				al =  (ArrayList)al.clone();

			}
			catch (Exception e) {
				printOut("Exception in getSystemData : " + e.toString());
				this.logToErrorFile("ERROR",reportingName + ":" + entity,"Exception in getData : " + e.toString());
			}

		}
		int len = al.size();

		ht1= new Hashtable();

		for (int i=0;i<len;i++) {
			String str = (String)al.get(i);
			int inst = str.indexOf("#");
			if (inst < 0) alReturn.add(str);
			else {
				String instName = str.substring(0,inst);

				if (SID!=null && !SID.equals("") && instName.indexOf("_"+SID+"_") == -1)  continue;


				str = str.substring(inst+1);

				alReturn.add(str);
				addValue(ht1, instName, str);

			}
		}


		if (isDebugOn) printOut(entity + " Instance is " + instanceName + " Got data for monitor " + monitorName + " : " + alReturn);
		return ht1;
	}
	/**
	 * Appends value to the list under key, creating the list when the key is absent or maps to
	 * null, then stores the list back. Hashtable rejects a null key.
	 */
	public void addValue(Hashtable ht, String key, String value) {
		ArrayList al;

		if( ht.containsKey(key) == true) {

			al = (ArrayList)ht.get(key);
			if (al == null) al = new ArrayList();
			al.add(value);

		} else {

			al = new ArrayList();
			al.add(value);

		}
		ht.put(key,al);
	}
}
