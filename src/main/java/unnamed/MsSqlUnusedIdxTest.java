/*
 * Reports, for each online user database of a SQL Server instance, how many indexes with zero
 * recorded user seeks, scans and lookups had their update count change since the previous run. The
 * constructor normalizes parameters and prepares connection options through ConnectionManager.
 * Each computeMeasures call checks the server version once, then switches into each database with
 * USE and compares each index's user_updates with the value kept from the last call. It emits one
 * measure per database plus a Summary total. Per-index detail rows go into
 * msSqlUnusedIdxHashtableDD under the same measure name.
 */
package unnamed;

import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class MsSqlUnusedIdxTest extends GenericTest{
	/**
	 * Each database reports one value per run, namely its count of changed unused indexes.
	 */
	private static final int unusedIdxMeasureCount = 1;
	/**
	 * The constructor turns null, "NULL" and "none" into an empty string for user, password,
	 * instance and domain before they reach ConnectionManager.
	 */
	private  String user = new String("");

	private  String passwd = new String("");
	private  String instance = new String("");
	private  String domain = new String("");;
	/**
	 * Becomes "true" when the parameter is y or yes; any other value, including null, is passed to
	 * ConnectionManager unchanged.
	 */
	private  String ssl = "false";

	/**
	 * Maps each emitted measure name to its list of detail rows, one per reported index, with
	 * fields joined by fieldSep.
	 */
	public Hashtable msSqlUnusedIdxHashtableDD = new Hashtable();

	/**
	 * Shared by all instances and filled once from EgTesterInfo by the first constructor that
	 * finds it empty; fieldSepLock guards the fill.
	 */
	private static String fieldSep = new String("");
	private static String fieldSepLock = new String("x");

	private boolean debugFlag = false;
	private boolean isNTLMv2=false;

	public String useoption="";
	private boolean firstTime = true;
	/**
	 * isFirst marks the first database entry ever emitted and isFirstTime the first Summary; each
	 * gets -5.0 once and neither is reset.
	 */
	private boolean isFirst = true;
	private boolean isFirstTime = true;
/**
 * Holds user_updates per index from the previous computeMeasures call, keyed as
 * database_id#index_id#table_id; reported changes are measured against it.
 */
Hashtable prev_index = new Hashtable();
private Properties infoProperties;
/**
 * Set by the one-time version check; computeMeasures stops early while isvalidTest is false.
 */
private boolean isvalidTest = false;
private boolean validCheckDone = false;
private boolean isMessageLogged=false;
/**
 * Timeout passed to every ConnectionManager call; it stays 10 when the parameter is missing, NULL,
 * none or not an integer.
 */
private int timeoutSecs = 10;


	/**
	 * infoCaseHash maps a lowercased database name to the spellings seen with it; infoCaseList
	 * holds every measure name handed out, so names stay stable across runs.
	 */
	private Hashtable infoCaseHash = new Hashtable();
	private ArrayList infoCaseList = new ArrayList();
	
	public MsSqlUnusedIdxTest(String[] args)
	{
		super(args);
		setMeasureCount(unusedIdxMeasureCount);
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
		portNo = getValueForParam("port");
		isNewDynamicInfoTest = true;
		if ((user == null)|| user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")){
			user = "";
		}
		if ((passwd == null)|| passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")){
			passwd = "";
		}
		if ((instance == null)|| instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none")){
			instance = "";
		}
		if ((domain == null)|| domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")){
			domain = "";
		}
		String isntlm=getValueForParam("isntlmv2");
		
		// Only true, yes or y, ignoring case and surrounding spaces, enable NTLMv2.
		if((isntlm!=null) && (isntlm.trim().equalsIgnoreCase("true") || isntlm.trim().equalsIgnoreCase("yes") ||isntlm.trim().equalsIgnoreCase("y")) ) {
			isNTLMv2 = true;
		}else {
			isNTLMv2 = false;
		}
		if(ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes"))) {
			ssl = "true";
		}
		
		
		String seconds=getValueForParam("timeout(seconds)");
		if ((seconds == null)|| seconds.equalsIgnoreCase("NULL") || seconds.equalsIgnoreCase("none")){
			seconds = "10";
		}
		try {
			timeoutSecs=Integer.parseInt(seconds);
		}catch(Exception ex) {
			timeoutSecs=10;
		}
		// check whether supports ipv6 or not
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		// The returned useoption is kept for the later checkVersion and getConnection calls, so
		// those calls depend on the setup done here.
		useoption=ConnectionManager.establishConnection(entity, targetHost, user, passwd,instance,"master", portNo,
    			ssl,isNTLMv2,domain,debug,timeoutSecs);
    	
    	 infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);
		
		// Double-checked so only the first constructor takes the lock to load the separator; later
		// ones see a non-empty value and skip it.
		if (fieldSep.length() == 0){
			synchronized (fieldSepLock){
				if (fieldSep.length() == 0){
					EgTesterInfo egv = new EgTesterInfo("agent");
					fieldSep = egv.getDDSeparator1();
				}
			}
		}
	}
	public void computeMeasures(Hashtable keyhash)
	{
		// The version check repeats on every call until it returns a non-empty result; a null or
		// empty result leaves validCheckDone false so the next call retries.
		if(!validCheckDone) {
			ArrayList output=ConnectionManager.checkVersion(entity, targetHost, useoption, infoProperties,debug,timeoutSecs);
			if(output == null || output.size() <= 0) {
				return;
			}
			validCheckDone=true;
			String outVal=(String)output.get(0);
			// Only a first value of "1" marks a supported server; anything else disables the test
			// for the life of this object.
			if(outVal.equalsIgnoreCase("1")) {
			   isvalidTest=true;
			}
		}
		if(!isvalidTest) {
			// Logged once per instance so repeated runs against an older server write the note
			// only once.
			if(!isMessageLogged) {
				isMessageLogged=true;
				logToErrorFile("Info :"," MsSqlUnusedIdxTest support from MsSql server 2005 onwards ",targetHost);
			}
			isNewDynamicInfoTest = true;
			return ;
		}
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		String selectQuery = "";
		Hashtable index = new Hashtable();
		
		// A fresh connection is taken on each call; the finally block at the end closes it along
		// with the statement and result set.
		conn= ConnectionManager.getConnection(entity, targetHost, useoption, infoProperties,debug,timeoutSecs);
		if (conn == null)
		{
			logToErrorFile("ERROR:", entity, " connection is null for targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());
			return;
		}

		try{
			stmt = conn.createStatement();
		}
		catch(Exception ex)
		{
			logToErrorFile("ERROR:", entity + " Failed to Create Statement targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance , ex.toString());
			closeConn(conn);
			ex.printStackTrace();
			return;
		}

		// Lists only online databases (state 0), skipping the system and report-server databases.
		String dbListquery = "select name,database_id from sys.databases where name not in ('master','tempdb','model','msdb','ReportServer','ReportServerTempDB') and state=0";
		ArrayList dbNameList = new ArrayList();
		Hashtable metricDDHash = new Hashtable();
		ArrayList outMeasList = new ArrayList();
		try
		{
			rs = stmt.executeQuery(dbListquery);
			String dbName = "";
			while(rs.next())
			{
				dbName = rs.getString(1);
				dbNameList.add(dbName);
			}
			closeRs(rs);
			
			System.out.println(entity +":" + "dbNameList::" +dbNameList +" targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());
			

			Hashtable dbNameMeasurementHashtable = new Hashtable();
			// The same statement serves every database: USE switches its context, and a database
			// whose USE fails is skipped.
			for(int k=0;k<dbNameList.size();k++){
				dbName = (String)dbNameList.get(k);
				// quotes in the database name are doubled so the name stays a single identifier / literal
				String use = "USE " + "\"" + dbName.replace("\"", "\"\"") + "\"";
				try{
					stmt.execute(use);
				}catch(Exception ex){
					ex.printStackTrace();
					continue;
				}
				// Picks indexes of user tables, excluding heaps and system objects, that have a
				// usage-stats row for this database but no user seeks, scans or lookups, ordered
				// with the most-updated first. Single quotes in the name are doubled for the
				// literal.
				selectQuery = "select  indusage.database_id, db_name(indusage.database_id) as database_name,  ind.index_id, ind.name as indexname, obj.object_id as table_id, obj.name as tablename, ind.type_desc as indextype,  indusage.user_seeks, indusage.user_scans,  indusage.user_lookups, indusage.user_updates from sys.indexes as ind join sys.objects as obj " + 
				"on ind.object_id=obj.object_id left join  sys.dm_db_index_usage_stats indusage on ind.object_id = indusage.object_id and ind.index_id=indusage.index_id  where db_name(indusage.database_id)='"+dbName.replace("'", "''")+"' and ind.type_desc<>'HEAP' and obj.type<>'S' and objectproperty(obj.object_id,'isusertable') = 1 and " + 
				"(isnull(indusage.user_seeks,0)=0 and isnull(indusage.user_scans,0)=0 and isnull(indusage.user_lookups,0)=0) and isnull(indusage.database_id,0)>0 order by indusage.user_updates desc ,obj.name,ind.name";
				
		        System.out.println(entity +":" + "selectQuery::" +selectQuery +" targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());

				rs = stmt.executeQuery(selectQuery);
				String database_id = "";
				String database_name = "";
				String IndexId = "";
				String IndexName = "";
				String TableId = "";
				String TableName = "";
				String IndexType = "";
				String userSeeks = "";
				String userScans = "";
				String userLookups = "";
				String userUpdates = "";
				String val = "";
				
				while(rs.next())
				{
					 // val is cleared per row, so a row adds to the counts only when the branch
					 // below builds it.
					 val = "";
					 database_id = rs.getString("database_id");
					 // A missing, empty or "none" field becomes "-" in the detail row.
					 if((database_id == null) || (database_id.length() == 0) || (database_id.equalsIgnoreCase("none"))){
					 	database_id = "-";
					 }	
					 database_name = rs.getString("database_name");
					 if((database_name == null) || (database_name.length() == 0) || (database_name.equalsIgnoreCase("none"))){
					 	database_name = "-";
					 }
					 IndexId = rs.getString("Index_id");
					 if	((IndexId == null) || (IndexId.length() == 0) ||(IndexId.equalsIgnoreCase("none"))){
					 	IndexId = "-";
					 }
					 IndexName = rs.getString("IndexName");
					 if	((IndexName == null) || (IndexName.length() == 0) ||(IndexName.equalsIgnoreCase("none"))){
					 	IndexName = "-";
					 }	
					 TableId = rs.getString("Table_id");
					 if	((TableId == null) || (TableId.length() == 0) ||(TableId.equalsIgnoreCase("none"))){
					 	TableId = "-";
					 }	
					 TableName = rs.getString("TableName");
					 if	((TableName == null) || (TableName.length() == 0) ||(TableName.equalsIgnoreCase("none"))){
					 	TableName = "-";
					 }
					 IndexType = rs.getString("IndexType");
					 if	((IndexType == null) || (IndexType.length() == 0) ||(IndexType.equalsIgnoreCase("none"))){
					 	IndexType = "-";
					 }
					 userSeeks = rs.getString("user_seeks");
					 if	((userSeeks == null) || (userSeeks.length() == 0) ||(userSeeks.equalsIgnoreCase("none"))){
					 	userSeeks = "-";
					 }
					 userScans = rs.getString("user_scans");
					 if	((userScans == null) || (userScans.length() == 0) ||(userScans.equalsIgnoreCase("none"))){
					 	userScans = "-";
					 }
					 userLookups = rs.getString("user_lookups");
					 if	((userLookups == null) || (userLookups.length() == 0) ||(userLookups.equalsIgnoreCase("none"))){
					 	userLookups = "-";
					 }
					 userUpdates = rs.getString("user_updates");
					 if	((userUpdates == null) || (userUpdates.length() == 0) ||(userUpdates.equalsIgnoreCase("none"))){
					 	userUpdates = "-";
					 }
					 // The key identifies an index across runs; its current user_updates is stored
					 // for the next call's comparison.
					 String key = database_id + "#" + IndexId + "#" + TableId;
					 index.put(key,new Double(userUpdates));
					 Double tempdouble = (Double)prev_index.get(key);
					 // An index is reported only when it was seen last run and its update count
					 // changed. For example, 10 updates last time and 25 now gives a detail row
					 // ending in 15.0; on the first run prev_index is empty, so nothing is
					 // reported.
					 if(tempdouble != null){
					 	double temp = tempdouble.doubleValue();
					 	double temp1 = Double.parseDouble(userUpdates);
					 	if(temp != temp1){
						temp = temp1 - temp;
						// The difference is made positive, so a drop from 25 to 10 also reports
						// 15.0.
						if(temp < 0){
					  	 temp = - temp;
					  	}
					  	val =  database_id  + fieldSep + IndexId + fieldSep +IndexName + fieldSep + TableId + fieldSep + TableName + fieldSep + IndexType + fieldSep + userSeeks + fieldSep + userScans + fieldSep + userLookups + fieldSep + temp;
						}else{
							val = "";
						}
				      }
					 // Counts reported indexes per database name and collects their detail rows in
					 // metricDDHash under the same name; a database with no reported index gets no
					 // entry and so no measure.
					 if(dbNameMeasurementHashtable.containsKey(database_name)){
					 	if(val.length() > 0){
						 double value = Double.valueOf(dbNameMeasurementHashtable.get(database_name).toString());
						 dbNameMeasurementHashtable.put(database_name, new Double(value + 1));
						 ArrayList metricDDList = (ArrayList)metricDDHash.get(database_name);
						 metricDDList.add(val);
						 metricDDHash.put(database_name,metricDDList);
					 	}
					 }else{
					 	if(val.length() > 0){
							 dbNameMeasurementHashtable.put(database_name, new Double(1.00));
							 ArrayList metricDDList = new ArrayList();
							 metricDDList.add(val);
							 metricDDHash.put(database_name,metricDDList);
					 	}
					 }
				
				}
				closeRs(rs);
			}
			
			System.out.println(entity +":" + "index::" +index +" targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());
			System.out.println(entity +":" + "metricDDHash::" +metricDDHash +" targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());
			System.out.println(entity +":" + "dbNameMeasurementHashtable::" +dbNameMeasurementHashtable +" targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());
			
			// The snapshot is replaced as a whole, so an index absent from this run has no
			// baseline next time. An exception earlier in the try leaves the old snapshot in
			// place.
			prev_index = (Hashtable)index.clone();
			double doubleValue = 0;
			double summaryMeas = 0;
			if(dbNameMeasurementHashtable != null){
				Enumeration enumDBName = dbNameMeasurementHashtable.keys();
				while(enumDBName.hasMoreElements())
				{
					String dbString = (String) enumDBName.nextElement();
					doubleValue = Double.valueOf(dbNameMeasurementHashtable.get(dbString).toString());
					summaryMeas = summaryMeas + doubleValue; 
					ArrayList outMeasureValue = new ArrayList();
					outMeasureValue.add(new Double(doubleValue));
					if(debugFlag){
						System.out.println("[msSqlUnusedIdxTest] DB Name ==== > "+dbString+" Measurement value is===> "+doubleValue+"::" +new Date());
					}
					System.out.println(entity + ":[msSqlUnusedIdxTest] DB Name ==== > "+dbString+" Measurement value is===> "+doubleValue+" targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());
					// Only the very first database entry emitted by this object carries a second
					// value of -5.0; every later entry holds just its count.
					if(!isFirst) {
						ArrayList outMeasurements = new ArrayList();
						outMeasurements.add(dbString);
						outMeasurements.add(outMeasureValue);
						outMeasList.add(outMeasurements);
					}else{ 
						isFirst = false;
						outMeasureValue.add(new Double(-5.0));
						ArrayList outMeasurements = new ArrayList();
						outMeasurements.add(dbString);
						outMeasurements.add(outMeasureValue);
						outMeasList.add(outMeasurements);
					}
				}
			}
			System.out.println(entity +":" + "outMeasList::" +outMeasList +" targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());
			
			if((outMeasList != null)&&(outMeasList.size()>0)){
					String dynamicMeasurementName = "";
					String MeasName ="";
					
					for(int k=0;k<outMeasList.size();k++){
						 ArrayList outMeas = (ArrayList)outMeasList.get(k);
					 	 MeasName = (String)outMeas.get(0);
					 	 ArrayList finalMeasValue = (ArrayList)outMeas.get(1);
					 	 String measNameLowercase = MeasName.toLowerCase();
					 	 boolean process=true;
					 	// Names handed out before are reused so a database keeps its measure name
					 	// across runs. An entry with a "__Copy" suffix matches when the text
					 	// before the suffix equals the name; otherwise the name must appear in the
					 	// list as is. The first match wins.
					 	if(infoCaseList!=null && infoCaseList.size()>0) {
					 		// Names already assigned in earlier runs are reused, so a database
					 		// keeps the same measure name across runs. Copy names match on the
					 		// text before their "__Copy" suffix.
					 		for(int j=0;j<infoCaseList.size();j++) {
					 			String originalNameWithCopy=(String)infoCaseList.get(j);
					 			if(originalNameWithCopy.lastIndexOf("__Copy") > -1){
					 				int index1=originalNameWithCopy.lastIndexOf("__Copy");
					 				String exactInfo=originalNameWithCopy.substring(0, index1);
					 				System.out.println("exactInfo::"+exactInfo);
					 				if(MeasName.equals(exactInfo)) {
					 					dynamicMeasurementName = originalNameWithCopy;
					 					process=false;
					 					break;
					 				}

					 			}else {
					 				if(infoCaseList.contains(MeasName)) {
					 					dynamicMeasurementName=MeasName;
					 					process=false;
					 					break;
					 				}
					 			}

					 		}
					 		
					 	}
					 	// An unseen name gets a fresh entry. If another name with the same
					 	// lowercase form was seen, the new one becomes the name plus "__Copy" plus
					 	// the count of earlier spellings: "Sales" stays "Sales", then "SALES"
					 	// becomes "SALES__Copy1".
					 	if(process) {
					 	if(infoCaseHash!=null && infoCaseHash.size()>0) {
							 		if(infoCaseHash.containsKey(measNameLowercase)==false) {
							 			String temp=MeasName;
							 			ArrayList r1=new ArrayList();
							 			r1.add(temp);
							 			infoCaseList.add(temp);
							 			infoCaseHash.put(measNameLowercase, r1);
							 			dynamicMeasurementName=MeasName;
							 		
							 		}else {
							 			ArrayList r1=(ArrayList)infoCaseHash.get(measNameLowercase);
							 			int size=r1.size();
							 			String temp=MeasName;
							 			r1.add(temp);
							 			infoCaseHash.put(measNameLowercase, r1);
							 			temp=MeasName+"__Copy"+size;
							 			dynamicMeasurementName=temp;
							 			infoCaseList.add(dynamicMeasurementName);
							 			
							 		}
						 		}else {
						 			ArrayList r1=new ArrayList();
						 			String temp=MeasName;
						 			r1.add(temp);
						 			infoCaseHash.put(measNameLowercase, r1);
						 			infoCaseList.add(MeasName);
						 			dynamicMeasurementName=MeasName;
						 		}
					 	}
					 	// Detail rows are stored under the name actually emitted, so they line up
					 	// with the measure that addNewMeasure receives.
					 	if(metricDDHash != null && metricDDHash.size()>0 && metricDDHash.containsKey(MeasName)){
					 		ArrayList metricDDList = (ArrayList)metricDDHash.get(MeasName);
					 		msSqlUnusedIdxHashtableDD.put(dynamicMeasurementName,metricDDList);
					 	}
					 	System.out.println(entity +":" + "Passing measure INFO::"+dynamicMeasurementName+"::"+finalMeasValue +" targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance +"::" + new Date());
						 addNewMeasure(dynamicMeasurementName,finalMeasValue);
					}
			}
			// Summary is the sum of all per-database counts; the first call to reach this point
			// emits -5.0 instead.
			ArrayList summaryDD = new ArrayList();
			if(!isFirstTime)
			 {
				 summaryDD.add(new Double(summaryMeas));
				 addNewMeasure("Summary", summaryDD);
				
			 }
			 else
			 {
				 isFirstTime = false;
			
				 summaryDD.add(new Double(-5.0));
				 addNewMeasure("Summary", summaryDD);

			 }

		}
		catch (Exception ex){
			// A failure in any database's query ends the whole call before any measure is added;
			// the cleanup still runs in finally.
			logToErrorFile("Error :", entity + " computeMeasures targetHost :" + targetHost + " reportingName :"+reportingName +" Port :" + portNo +" Instance : "+instance , ex.toString());
		ex.printStackTrace();
		return;
		}
		finally{

			// Runs whether the try finished or failed; rs may already have been closed by closeRs,
			// and closing a closed JDBC result set has no effect.
			if (rs!= null)   { closeRs(rs);   rs = null;}
			if (stmt!= null) { closeStmt(stmt); stmt = null;}
			if (conn!= null) { closeConn(conn); conn = null;}	
		}
	}public void freeTest(){
		msSqlUnusedIdxHashtableDD = new Hashtable();
	}

	/**
	 * These close helpers skip null and swallow close errors; setting the parameter to null only
	 * clears the local copy.
	 */
	private void closeRs(ResultSet rs){ 
		if(rs!=null){
			try{
				rs.close();
				rs=null;
			}catch(Exception ignore){}
		}
	}

	private void closeStmt( Statement stmt ){
		if ( stmt != null ){
			try{
				stmt.close();
				stmt = null;
			}catch( Exception e ){	e.printStackTrace();
			}catch( Throwable t )	{ t.printStackTrace();  
			}
		}
	}

	private void closeConn( Connection conn ){
		if ( conn != null ){
			try{
				conn.close();
				conn = null;
			}catch( Exception e ){	e.printStackTrace();
			}catch( Throwable t )	{ t.printStackTrace();  }
		}
	}
	
	/**
	 * Builds the test from command-line parameters and runs one computeMeasures call; on a
	 * supported server a single run reports no index, since there is no earlier snapshot, and its
	 * Summary is -5.0.
	 */
	public static void main(String args[]){
	  Hashtable ht = new Hashtable();
		MsSqlUnusedIdxTest mssqlunusedidx= new MsSqlUnusedIdxTest(args);
		mssqlunusedidx.computeMeasures(ht);
	}
}
