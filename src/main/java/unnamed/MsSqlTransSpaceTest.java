/*
 * Collects SQL Server transaction log space figures for each database and passes one value list
 * per database to addNewMeasure. The constructor normalizes the connection parameters and sets up
 * the connection through ConnectionManager. Each computeMeasures call then detects the server
 * version once and reads the log size counters into a per-database map. On servers that pass a
 * product series check, it also merges per-volume log file limits and autogrowth settings into a
 * second map, and the two maps are combined into a seven-value list per database. Display names
 * persist across calls in two instance collections, so databases whose names differ only in case
 * keep distinct, stable names.
 */
package unnamed;

import com.eg.IPV6Helper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Runs as a test whose parameters come from the args given to GenericTest. computeMeasures may be
 * called repeatedly on one instance, and the flags and name collections below carry state between
 * calls.
 */
public class MsSqlTransSpaceTest extends GenericTest{

	/**
	 * The constructor turns null, "NULL" and "none" into empty strings here, except for ssl, where
	 * only y or yes (trimmed, any case) become "true" and other values, including null, pass
	 * through unchanged.
	 */
	private  String                    user = "",passwd = "",instance = "",domain = "", ssl = "false"; 
	/**
	 * The constructor sets this to -5 when the test is passive; otherwise it stays -1.
	 */
	int defValue = -1;
	private boolean isNTLMv2=false;
	/**
	 * Connection handle string returned by ConnectionManager.establishConnection and passed back
	 * to it on every version check and connection request.
	 */
	public String useoption = "";
	/**
	 * Stays true until a version check returns a non-empty list, so a failed check is retried on
	 * the next computeMeasures call.
	 */
	private boolean isFirstTime = true;
	/**
	 * True when the first element of the version list is "1". It selects the DMV counter query
	 * over SysperfInfo and enables reading the growth columns.
	 */
	private boolean isAboveSql2000=false;
	private Properties infoProperties;
	/**
	 * Query timeout in seconds. It defaults to 120 when the parameter is absent, NULL, none or not
	 * an integer.
	 */
	private int timeoutSecs = 120;
	/**
	 * Maps a lowercased database name to the original spellings seen, in order of arrival. The
	 * list size before an add gives the next copy index.
	 */
	private Hashtable infoCaseHash = new Hashtable();
	/**
	 * Every display name handed out so far, both plain names and __Copy names.
	 */
	private ArrayList infoCaseList = new ArrayList();
	private boolean isvalidTestVer=false;
	/**
	 * validCheckDone is set before getVersion runs, so the product series check happens once per
	 * instance even if getVersion returns nothing.
	 */
	private boolean validCheckDone=false;
	public MsSqlTransSpaceTest(String[] args){
		
		super(args);
		user = getValueForParam("user");       
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		domain = getValueForParam("domain");
		
		ssl = getValueForParam("ssl");		
		portNo = getValueForParam("port");
		this.isNewDynamicInfoTest = true;
		
		if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")){
			user = "";
		}
		if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")){
			passwd = "";
		}
		if(instance == null || instance.equalsIgnoreCase("NULL") || instance.equalsIgnoreCase("none")){
			instance = "";			
		}
		if(domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")){
			domain = "";			
		}
		String strisntmlv2 = getValueForParam("isntlmv2");
		// Only true, yes or y (trimmed, any case) turn NTLMv2 on. Anything else, including null,
		// leaves it off.
		if (strisntmlv2 != null && (strisntmlv2.trim().equalsIgnoreCase("true") || strisntmlv2.trim().equalsIgnoreCase("yes") || strisntmlv2.trim().equalsIgnoreCase("y"))) {
			isNTLMv2=true;
		}else{
			isNTLMv2=false;
		}
		
		if(ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes"))){
			ssl = "true";
		}	
		String timeoutSec = getValueForParam("timeout(seconds)");
		
		if(timeoutSec == null || timeoutSec.equalsIgnoreCase("NULL") || timeoutSec.equalsIgnoreCase("none")){
			timeoutSec = "120";
		}
		try{
			// A value such as "abc" or "1.5" fails integer parsing and falls back to 120.
			timeoutSecs = Integer.parseInt(timeoutSec);	
		}catch(Exception ex){
			timeoutSecs = 120;	
		}
		// The host is normalized before establishConnection sees it, and the normalized value is
		// what all later log lines print.
		targetHost = IPV6Helper.getValidIPAddress(targetHost);	
		// Must run before computeMeasures, which depends on useoption and infoProperties to check
		// versions and obtain connections.
		this.useoption = ConnectionManager.establishConnection(this.entity, targetHost, user, passwd, instance, "master", portNo,ssl,isNTLMv2,domain,debug,timeoutSecs);
		this.infoProperties = ConnectionManager.getProperties(user, passwd, domain, isNTLMv2);
		if (isPassive) {
			defValue = -5;				
		}	
		
	}	

	@Override
	public void computeMeasures(Hashtable args) {

		ResultSet rs=null;
		Statement stmt=null;
		java.sql.Connection conn = null;
		String rsQuery="";		
		
		// -5 marks a value that was not measured, here and in every output list.
		double trans_size_kb= -5,percentLog=-5.0;
		String vol_mount_point="";
		double ChkGrowthKB=-5,ChkGrowthPercent=-5,
							logSize=-5,logPercentLog=-5;
		ArrayList tmpList = new ArrayList();
		
		if(isFirstTime){
			ArrayList versionList = ConnectionManager.checkVersion(this.entity, this.targetHost, this.useoption, this.infoProperties, this.debug,this.timeoutSecs);
			// A null or empty result returns before any query and leaves isFirstTime set, so the
			// next call retries the check.
			if(versionList==null || versionList.size()<=0){
				return;
			}else{
				this.isFirstTime=false;
				if(((String)versionList.get(0)).equalsIgnoreCase("1")){
					isAboveSql2000 = true;
				}
			}
		}
		if(!validCheckDone){			
			HashMap versionInfo = new HashMap();
			this.validCheckDone=true;
			versionInfo=ConnectionManager.getVersion(this.entity, this.targetHost, this.useoption, this.infoProperties, this.debug, this.reportingName,this.portNo, this.instance,this.timeoutSecs);	
							
			String productSeries="";
			if(!(versionInfo==null || versionInfo.size()<=0)){
				productSeries = (String)versionInfo.get("productSeries");	
			}							
			// Series 8.x, 9.x and 10.0, and any series containing 10.50.1, fail the check. For
			// example, 10.50.1600 fails, while 10.50.4000 and 11.0.2100 pass.
			if(productSeries.trim().startsWith("9.") || productSeries.trim().startsWith("8.") || productSeries.trim().startsWith("10.0") || productSeries.indexOf("10.50.1")>-1){
				System.out.println(this.entity+" All measures will support from Microsoft sql server 2008 R2(SP1) onwards");
				isvalidTestVer=false;
			}else{
				isvalidTestVer=true;
			}			
		}
		System.out.println(entity +":isvalidTestVer::"+this.isvalidTestVer+" targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance);

		// A new connection is requested on every call and closed before the call ends.
		conn = ConnectionManager.getConnection(entity, this.targetHost, this.useoption, this.infoProperties, this.debug,this.timeoutSecs);
		
		if(conn == null){
			
			logToErrorFile("ERROR:",entity," connection is null for targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance);		
			return;
		}
		try{			
			try{
				stmt = conn.createStatement();	
			}catch(Exception ex){
			
				logToErrorFile("ERROR:",entity + " Failed to Create Statement targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance ,ex.toString());
				closeStmt(stmt);
				closeConn(conn);
				
				ex.printStackTrace();
				return;
			}			
			
			// Both queries return the same three columns (database, counter name, value) and
			// exclude the _Total instance, which aggregates all databases.
			if(isAboveSql2000){				
					rsQuery = "select instance_name database_name, counter_name measure_name, cntr_value size_KB from sys.dm_os_performance_counters "+
							  " where counter_name in ( "+
							  " 'Log File(s) Size (KB)','Log File(s) Used Size (KB)','Percent Log Used' ) and "+
							  " instance_name not in ('_Total')";		
			}else{
				rsQuery = "select instance_name database_name, counter_name measure_name ,cntr_value size_KB from "+ 
						  "master.dbo.SysperfInfo where counter_name in ('Log File(s) Size (KB)','Log File(s) Used Size (KB)','Percent Log Used' ) and"+ 
						  " instance_name not in ('_Total')";
			}			
			System.out.println(entity +":selectQuery::"+rsQuery+" targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance);

			// measureHash maps a database name to [log size MB, used MB, percent used].
			// outtransSpace collects [name, value list] pairs in output order.
			Hashtable measureHash = new Hashtable();
			ArrayList<ArrayList> outtransSpace = new ArrayList<ArrayList>();					
			double logFileSize = -5,logFileUsedSize =-5;
			ArrayList perfValue = new ArrayList();
			int loopchk=0;				
			String databaseName="";
			
			rs=stmt.executeQuery(rsQuery);			
			
			// every database yields three counter rows: log size, log used size, percent log used
			while(rs.next()){
				
				
				// The slot comes from counter_name, as the rows come in no fixed order. Each value
				// list is [size MB, used MB, percent used], -5 for a counter not returned.
				String measureName = rs.getString(2).trim();
				loopchk = measureName.startsWith("Log File(s) Size") ? 0 : measureName.startsWith("Log File(s) Used Size") ? 1 : 2;
				databaseName=rs.getString(1).trim();
				perfValue = (ArrayList)measureHash.get(databaseName);
				if(perfValue == null){
					perfValue = new ArrayList(Arrays.asList(new Double(-5), new Double(-5), new Double(-5)));
					measureHash.put(databaseName,perfValue);
				}
				if(loopchk==0){					
					// Counter sizes arrive in KB, and dividing by 1024 gives MB. For example, 2048
					// KB becomes 2.0 MB.
					logFileSize = (rs.getDouble(3))/1024;					
					perfValue.set(0, new Double(logFileSize));					
					
				}else if(loopchk==1){					
					logFileUsedSize = rs.getDouble(3);//in Kb
					
					// A zero or negative used size is stored without conversion.
					if(logFileUsedSize > 0)
						logFileUsedSize = logFileUsedSize / 1024;
										
					perfValue.set(1, new Double(logFileUsedSize));						
					
				}else if(loopchk==2){
					percentLog=rs.getDouble(3);
					perfValue.set(2, new Double(percentLog));
				}
			}
			closeRs(rs);
			
			System.out.println(entity +":measureHash::"+measureHash+" targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance);
			
			// Only servers that passed the product series check run the volume query. The others
			// take the counters-only branch below.
			if(isvalidTestVer){				
				// data_space_id = 0 selects log files. max_size counts 8 KB pages, so dividing by
				// 128 gives MB, and 12800 pages give 100 MB. An unlimited size (-1) or a value of
				// 268435456 pages or more falls back to the volume's total size and is typed Disk.
				rsQuery ="select s.volume_mount_point as 'drive',db_name(s.database_id) as 'database name', "+ 
						 "case when mf.max_size=-1 then s.total_bytes/(1024*1024) "+ 
						 "when mf.max_size > 0 and mf.max_size< 268435456 then mf.max_size/128 "+ 
						 "else  s.total_bytes/(1024*1024) end as max_file_size_MB, "+
						 "case when mf.max_size=-1 then 'Disk' when mf.max_size > 0 and mf.max_size< 268435456 then 'File' else  'Disk' end as max_file_size_Type,  "+
						 "case when growth=0 then 'no' when growth > 0 then 'yes' end as is_growth_enabled, "+ 
						 "case when is_percent_growth=1 then '%' when is_percent_growth<>1 then 'size' end as autogrowth, "+ 
						 "growth autogrowth_value from sys.master_files as mf "+ 
						 "cross apply sys.dm_os_volume_stats(mf.database_id, mf.file_id) as s where mf.data_space_id = 0 ";					
				
				// diffDrive maps a database name to a map from volume mount point to [size MB,
				// growth flag, growth percent, growth KB, size type]. Several log files of one
				// database on one volume merge into a single entry.
				Hashtable diffDrive = new Hashtable();
				String sizeType="";
				double sizeinMB=0;					
				double ChkGrowth=-5;
				
				System.out.println(entity +":maxSizeQuery::"+rsQuery+" targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance);
				rs=stmt.executeQuery(rsQuery);			

				while(rs.next()){
					
					vol_mount_point = rs.getString(1);
					databaseName = rs.getString(2);
					sizeinMB = rs.getDouble(3);
					sizeType = rs.getString(4);
					
					// Growth columns are only read in this branch. Otherwise ChkGrowth keeps its
					// previous value (-5 at start), and so do both growth fields. A file without
					// growth has neither a growth percent nor a growth size (-5).
					if(isAboveSql2000){
						if(rs.getString(5).equalsIgnoreCase("yes")){
							ChkGrowth=100;
							String ChkGrowthType =rs.getString(6);
							double ChkGrowthValue =rs.getDouble(7);
							if(ChkGrowthType.equalsIgnoreCase("%")){
								ChkGrowthPercent = ChkGrowthValue;
								ChkGrowthKB = -5;				
							 }else{
								 // Growth that is not a percentage counts 8 KB pages, so 128 pages
								 // become 1024 KB.
								 ChkGrowthKB = ChkGrowthValue*8;
								 ChkGrowthPercent = -5;					
							 }
						}else{
							ChkGrowth = 0;
							ChkGrowthPercent = -5;
							ChkGrowthKB = -5;
						}	
					}
					
					// A null result means this is the first log file seen for the database in this
					// call.
					Hashtable tmpDriveList = (Hashtable)diffDrive.get(databaseName);
					
					if(tmpDriveList == null){					
						
						Hashtable dnDrive = new Hashtable();
						ArrayList dnDriveValues = new ArrayList();
						dnDriveValues.add(new Double(sizeinMB));
						dnDriveValues.add(new Double(ChkGrowth));
						dnDriveValues.add(new Double(ChkGrowthPercent));
						dnDriveValues.add(new Double(ChkGrowthKB));
						dnDriveValues.add(sizeType);						

						dnDrive.put(vol_mount_point, dnDriveValues);
						diffDrive.put(databaseName, dnDrive);						
					}else{
						
						ArrayList DbNameList = (ArrayList)tmpDriveList.get(vol_mount_point);
						ArrayList dDrivenew = null;
					
						// A null result means this is the first file of this database on this
						// volume, so it is stored as read.
						if(DbNameList == null){
							
							dDrivenew = new ArrayList();
							dDrivenew.add(new Double(sizeinMB));	
							dDrivenew.add(new Double(ChkGrowth));	
							dDrivenew.add(new Double(ChkGrowthPercent));
							dDrivenew.add(new Double(ChkGrowthKB));
							dDrivenew.add(sizeType);
						}else{
							Double prevsizeinMB=(Double)DbNameList.get(0);
							double prevChkgrwoth=(Double)DbNameList.get(1);
							double prevgrwothPercent=(Double)DbNameList.get(2);
							double prevgrwothKB=(Double)DbNameList.get(3);								
							String prevsizeType=(String)DbNameList.get(4);																			
							
							// When merging with an earlier file on the same volume, any Disk
							// involvement yields a Disk entry sized by the volume total, and Disk
							// followed by File keeps the earlier volume size. Two File limits add
							// up, so File 512 MB plus File 256 MB gives File 768 MB.
							if(sizeType.equalsIgnoreCase("Disk") && prevsizeType.equalsIgnoreCase("Disk")){															
							}else if(prevsizeType.equalsIgnoreCase("File") && sizeType.equalsIgnoreCase("Disk")){													
																			
								prevsizeType ="Disk";						
								
							}else if(prevsizeType.equalsIgnoreCase("Disk") && sizeType.equalsIgnoreCase("File")){								
								
								sizeinMB =  prevsizeinMB.doubleValue();
								prevsizeType ="Disk";							
								
							}else if(prevsizeType.equalsIgnoreCase("File") && sizeType.equalsIgnoreCase("File")){									
								
								sizeinMB =  prevsizeinMB.doubleValue() + sizeinMB;
								prevsizeType ="File";								
								
							}							
							
							// The growth flag becomes 100 if either file grows; otherwise the
							// current file's value stays. Percent and KB growth each keep the
							// larger value, so a -5 never replaces a real setting.
							if(prevChkgrwoth == 100){
								ChkGrowth=100;								
							}else if(ChkGrowth==100){
								ChkGrowth=100;
							}
														
							 if(prevgrwothPercent > ChkGrowthPercent){
								ChkGrowthPercent =  prevgrwothPercent;
							}	
							 
							 if(prevgrwothKB > ChkGrowthKB){
								 ChkGrowthKB =  prevgrwothKB;
							 }
							 dDrivenew = new ArrayList();						
							 dDrivenew.add(new Double(sizeinMB));	
							 dDrivenew.add(new Double(ChkGrowth));	
							 dDrivenew.add(new Double(ChkGrowthPercent));
							 dDrivenew.add(new Double(ChkGrowthKB));
							 dDrivenew.add(prevsizeType);							
						} 
						
						tmpDriveList.put(vol_mount_point, dDrivenew);												
					}
				}  		
				
				// The statement and connection close as soon as the volume rows are read, and the
				// finally block closes them again.
				closeStmt(stmt);
				closeConn(conn);	
				
				System.out.println(entity+":dblist::"+diffDrive+" targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance);

				double totalDbSize;
				double sizedb = 0;
				
				// Hashtable enumeration order is unspecified, so both the output order and the
				// per-volume order below can vary between calls.
				Enumeration e = diffDrive.keys();
				while(e.hasMoreElements()){
					ArrayList PerfVal = new ArrayList();
					 double usedPercentforLogDb=-5;					
					// logSizeSet makes sdbGrwot take each volume's growth flag until one volume
					// reports growth above 0. From then on it keeps that value.
					int logSizeSet=1;
					databaseName = (String)e.nextElement();
					Hashtable dbList = (Hashtable)diffDrive.get(databaseName);		
					
					double percentLogDb = 0,logdbSize=0;
					totalDbSize = 0;
					sizedb = 0;
					double maxChkGrwPerSec =-5,maxChkGrwKBSec=-5,sdbGrwot=0;
					Enumeration e1 = dbList.keys();
					
					while(e1.hasMoreElements()){						
						ArrayList dDrivenew = (ArrayList)dbList.get((String)e1.nextElement());						
						Double driveSizeMB = (Double)dDrivenew.get(0);
						double SlChkGrwot = (Double)dDrivenew.get(1);
						double sdbGrotPerSec = (Double)dDrivenew.get(2);							
						double sdbGrowKB = (Double)dDrivenew.get(3);
						
						sizedb = driveSizeMB.doubleValue();
						// totalDbSize sums the per-volume limits, so 100 MB on one volume plus 400
						// MB on another gives 500 MB.
						totalDbSize = totalDbSize + sizedb;
						
						if(logSizeSet==1){
							sdbGrwot = SlChkGrwot;

							if(sdbGrwot>0){								
								logSizeSet=0;							
							}
						}
										
						if(sdbGrotPerSec > maxChkGrwPerSec){
							maxChkGrwPerSec = sdbGrotPerSec;							
						}
						
						if(sdbGrowKB > maxChkGrwKBSec){
							maxChkGrwKBSec = sdbGrowKB;							
						}	
					}					

					// A database that has volume rows but no counter rows keeps log size 0,
					// percent 0 and used percent -5.
					if (measureHash != null && measureHash.size() > 0 && measureHash.containsKey(databaseName)) {
			
						ArrayList inConverList = (ArrayList)measureHash.get(databaseName);
	
						logdbSize = ((Double)inConverList.get(0)).doubleValue();
						trans_size_kb = ((Double)inConverList.get(1)).doubleValue();
						percentLogDb = ((Double)inConverList.get(2)).doubleValue();						
						
						// trans_size_kb holds the used size in MB taken from measureHash. For
						// example, 50 MB used of a 200 MB total gives 25. A total of 0 yields
						// Infinity or NaN under double division.
						usedPercentforLogDb = (trans_size_kb/totalDbSize)*100;
						
					}
					
					// Value order: log size MB, percent log used, growth flag, largest growth
					// percent, largest growth KB, total limit MB, and used percent of the limit.
					PerfVal.add( new Double(logdbSize));//Log file size (MB)
					PerfVal.add( new Double(percentLogDb));		
					PerfVal.add( new Double(sdbGrwot));
					PerfVal.add( new Double(maxChkGrwPerSec));
					PerfVal.add( new Double(maxChkGrwKBSec));
					PerfVal.add( new Double(totalDbSize));
					PerfVal.add( new Double(usedPercentforLogDb));				
					
					ArrayList outerList = new ArrayList();
					outerList.add(databaseName);
					outerList.add(PerfVal);
					outtransSpace.add(outerList);
				}
				
			}else{
				// Counters-only output keeps the same seven-slot order and fills the five
				// volume-derived slots with -5.
				if (measureHash != null && measureHash.size() > 0) {
					
					Enumeration e = measureHash.keys();
					
					while(e.hasMoreElements()){							

						databaseName = (String)e.nextElement();
						ArrayList dbValList = (ArrayList)measureHash.get(databaseName);
						logSize = ((Double)dbValList.get(0)).doubleValue();
						logPercentLog = ((Double)dbValList.get(2)).doubleValue();
							
						ArrayList inList = new ArrayList();						

						inList.add( new Double(logSize));//Log file size (MB)
						inList.add( new Double(logPercentLog));
						inList.add( new Double(-5));
						inList.add( new Double(-5));
						inList.add( new Double(-5));
						inList.add( new Double(-5));
						inList.add( new Double(-5));
						
						ArrayList outList = new ArrayList();
						outList.add(databaseName);
						outList.add(inList);
						outtransSpace.add(outList);
					}						
				}				
			}		
						
			System.out.println(entity +":outMeasList::"+outtransSpace+" targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance);
			
			if(outtransSpace != null && outtransSpace.size() > 0){
				
				String origDbName="";
				for(int i=0;i<outtransSpace.size();i++){
							
							
					ArrayList outerList = outtransSpace.get(i);					
					databaseName = (String)outerList.get(0);
					// databaseNametemp is the name passed to addNewMeasure. It starts as the raw
					// name and is replaced when a stored display name matches.
					String databaseNametemp = databaseName;
					
					tmpList = (ArrayList)outerList.get(1);
					int foundFlag = 1;
					String lowerDbName = databaseName.toLowerCase();
					
				// infoCaseList and infoCaseHash live across calls, so each database keeps the
				// display name it got the first time. A name matches an entry directly or as the
				// prefix before the "__Copy" suffix of a copy name.
				if(infoCaseList != null && infoCaseList.size() > 0){						
						
						for(int rvi=0;rvi<infoCaseList.size();rvi++){
							
							origDbName = (String)infoCaseList.get(rvi);
		
									if(origDbName.lastIndexOf("__Copy") >-1){
										
										String parName = origDbName.substring(0,origDbName.lastIndexOf("__Copy"));
										
										if(databaseName.equals(parName)){
											
											foundFlag = 0;
											databaseNametemp = origDbName;
											break;
										}
										
									}else{
										
										if(infoCaseList.contains(databaseName)){
											
											foundFlag = 0;
											databaseNametemp = databaseName;
											break;
										}
									}								
								}						
							}						
		
							// A name that was not matched gets registered. For example, if the
							// first call sees Sales and then sales, Sales becomes a plain name,
							// while sales finds the key sales holding one spelling, gets locVal 1
							// and is published as sales__Copy1. On later calls, sales matches the
							// prefix of sales__Copy1 and keeps that name.
							if(foundFlag == 1){
								if(infoCaseHash != null && infoCaseHash.size() > 0){
									
									if(infoCaseHash.containsKey(lowerDbName)){
										
										ArrayList alrParcList = (ArrayList)infoCaseHash.get(lowerDbName);
										int locVal = alrParcList.size();									
										alrParcList.add(databaseName);
										infoCaseHash.put(lowerDbName, alrParcList);
										databaseNametemp = databaseName + "__Copy" +locVal;
										infoCaseList.add(databaseNametemp);
										
									}else{
										
										ArrayList rlParcTmList = new ArrayList();
										rlParcTmList.add(databaseName);
										infoCaseList.add(databaseName);
										infoCaseHash.put(lowerDbName,rlParcTmList);
										databaseNametemp = databaseName;
									}
								}else{
									
									ArrayList rlParcTmList = new ArrayList();
									rlParcTmList.add(databaseName);
									infoCaseHash.put(lowerDbName, rlParcTmList);
									infoCaseList.add(databaseName);
									databaseNametemp = databaseName;
								}
							}
							
						System.out.println(entity+":Passing measure INFO::"+databaseNametemp+"::"+tmpList);
						// Each database's value list is passed on under its display name.
						addNewMeasure(databaseNametemp,tmpList);
						
					}
				
				}
				
			}
		catch(Exception ex){
		
			// The call logs the error and returns. Values already passed to addNewMeasure earlier
			// in this call are not withdrawn.
			logToErrorFile("Error :",entity + " computeMeasures targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+portNo+" Instance : "+this.instance ,ex.toString());		
			ex.printStackTrace();				
			return;		
			
		}finally {
			//close the database connetion and statement	
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}		
	}
	

	/**
	 * Parses a decimal string. If parsing fails, for example for null or "n/a", it prints the
	 * stack trace and returns -5.
	 */
	public double stringtoDouble(String value){
		
		double oval =-5;
		
		try{

			oval = Double.parseDouble(value);
			
		}catch(Exception nfe){
			
			nfe.printStackTrace();
			oval =-5;
		}
		
		return oval;
	}
	
	
	/**
	 * Closes the result set and ignores any exception. Setting the parameter to null does not
	 * change the caller's variable.
	 */
	private void closeRs(ResultSet rs){
		if(rs != null){
			try{
				rs.close();
				rs = null;
			}catch(Exception e){}
		}
	}
	
	/**
	 * Works like closeRs, but prints the stack trace of any failure, including errors caught as
	 * Throwable.
	 */
	private void closeStmt(Statement stmt){
		if(stmt != null){
			try{
				stmt.close();
				stmt = null;
			}catch(Exception e){
				e.printStackTrace();
			}catch(Throwable th){
				th.printStackTrace();
			}
		}
	}
	
	/**
	 * Same handling as closeStmt, applied to the connection.
	 */
	private void closeConn(java.sql.Connection conn){
		if(conn != null){
			try{
				conn.close();
				conn = null;
			}catch(Exception e){
				e.printStackTrace();
			}catch(Throwable th){
				th.printStackTrace();
			}
		}
	}
	
	

    /**
     * Runs one measurement cycle built from the command line arguments. computeMeasures never
     * reads the empty Hashtable it receives.
     */
    public static void main(String[] args) {

        MsSqlTransSpaceTest mtst = new MsSqlTransSpaceTest(args);
        mtst.computeMeasures(new Hashtable());
   
    }
}
