/*
 * Gathers audio stream quality counts by running a PowerShell script, reading the CSV report that
 * the script writes, and turning that report into ten numeric measures plus detail lists for each
 * quality category. The constructor turns test parameters into credentials, a run-as command
 * prefix and the display limits. computeMeasures builds and runs the script command, then reads
 * the report path and optional summary counts from the script's output. It passes the report to
 * getMTMAudioObj, which uses checkHeaders to map header names to column indexes and merges rows
 * that share end time, conference id and both UPNs. computeMeasures then sorts the merged list
 * once per count, adds up totals, keeps the ranked rows in hshmap, deletes the report and carries
 * an end-time anchor in rptETimandUPN into the next run's script arguments.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Settings derived from parameters are fixed after construction; between computeMeasures calls
 * only O365_domain, hshmap and rptETimandUPN change.
 */
public class MTMAudioStrmsTest extends GenericTest {

	/**
	 * egUtil runs the PowerShell command line and returns its output and error lines; util
	 * resolves the initial domain from the tenant credentials.
	 */
	EgUtilities egUtil = EgUtilities.createInstance();
	O365Util util = O365Util.getInstance();

	/**
	 * The proxy and domain values stay empty strings unless their parameter is present and not
	 * blank, so string concatenation into the command line never meets null for them.
	 */
	String O365_domain = "", O365_user = "", password = "", proxyUsr = "",proxyPass = "",domainUser = "",domainPwd = "",domainName = "",proxyHst = "",proxyPrt = "";

	/**
	 * Command prefix that starts PowerShell through the run-as helper as the configured domain
	 * user; it is built once and used only when the domain user, password and name all differ from
	 * "none".
	 */
	String runAs;
	String rptDat = "";
	/**
	 * Replaced by a new map on every computeMeasures call; it holds seven lists of "~!~"-joined
	 * detail rows, one per category key.
	 */
	HashMap hshmap;
	/**
	 * Sent to the script as the second "#"-separated part of the third argument.
	 */
	boolean isteamsenabled = false;
	/**
	 * Measure period in whole minutes, sent to the script as the first "#"-separated part of the
	 * same argument.
	 */
	int mTimeMins;
	/**
	 * rptETimandUPN starts as "none" and later holds the end-time and UPN anchor for the next run;
	 * showPoorStrms is "all" or a row count, and showGdStrms is "none", "all" or a row count.
	 */
	String rptETimandUPN="none";	String showPoorStrms=""; String showGdStrms = "none";

	/**
	 * Initialization of args and instance variables
	 */
	public MTMAudioStrmsTest(String[] args){
		super(args);
		setMeasureCount(this.measureCount);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		
		// An empty domain makes the first computeMeasures call look the domain up and cache it.
		O365_domain = "";

		O365_user = getValueForParam("O365_User_Name");
		password = getValueForParam("O365_Password");

		// Each optional setting below replaces its empty-string default only when the parameter
		// has non-blank text.
		String Proxyusr = getValueForParam("Proxy_User_Name");
		if(Proxyusr != null && Proxyusr.trim().length() > 0){
			proxyUsr = Proxyusr;
		}

		String ProxyPass = getValueForParam("Proxy_Password");
		if(ProxyPass != null && ProxyPass.trim().length() > 0){
			proxyPass = ProxyPass;
		}

		String domain_usr = getValueForParam("Domain_User_Name");
		if(domain_usr != null && domain_usr.trim().length() > 0){
			domainUser = domain_usr;
		}

		String domain_pwd = getValueForParam("Domain_Password");
		if(domain_pwd != null && domain_pwd.trim().length() > 0){
			domainPwd = domain_pwd;
		}

		String domain_name = getValueForParam("Domain_Name");
		if(domain_name != null && domain_name.trim().length() > 0){
			domainName = domain_name;
		}

		String proxy_host = getValueForParam("Proxy_Host");
		if(proxy_host != null && proxy_host.trim().length() > 0){
			proxyHst = proxy_host;
		}

		String proxy_port = getValueForParam("Proxy_Port");
		if(proxy_port != null && proxy_port.trim().length() > 0){
			proxyPrt = proxy_port;
		}
		
		String server_type = getValueForParam("server_type_name");
		// "Microsoft_Teams" turns the flag on and "MS_Skype_Online" turns it off; any other server
		// type leaves it false.
		if(server_type.equalsIgnoreCase("Microsoft_Teams")) {
			isteamsenabled =  true;
		}
		if(server_type.equalsIgnoreCase("MS_Skype_Online")) {
			isteamsenabled =  false;
		}
		
		String showall_poor_streams = getValueForParam("Show_All_Poor_Streams");
		String shown_poor_streams = getValueForParam("Show_N_Poor_Streams");
		String show_good_streams = getValueForParam("Show_Good_Streams");
		String shown_good_streams = getValueForParam("Show_All_Good_Streams"); 
		String showN_good_streams = getValueForParam("Show_N_Good_Streams");
		
		// An empty good-stream count falls back to "none" and an empty poor-stream count falls
		// back to "10", so at most ten poor rows are listed per category by default.
		if (showN_good_streams== null || showN_good_streams.equals("")){
			showN_good_streams = "none";
		}
		if (shown_poor_streams== null || shown_poor_streams.equals("")){
			shown_poor_streams = "10";
		}
		// showGdStrms changes from "none" only when Show_Good_Streams is exactly "true"; it then
		// becomes "all" if Show_All_Good_Streams is "true", otherwise the N value (for example
		// "5", or "none" when blank).
		if (show_good_streams== null || show_good_streams.equals("") || !show_good_streams.equals("true")) {}
		else {
			if(shown_good_streams.equals("true"))
				showGdStrms = "all";
			else
				showGdStrms = showN_good_streams;
		}
		// Poor streams are always shown in some form: either every poor row or the N given by
		// Show_N_Poor_Streams.
		if (showall_poor_streams.equals("true"))
			showPoorStrms = "all";
		else
			showPoorStrms = shown_poor_streams;
		
		// measurePeriod is in milliseconds, and integer division truncates: 300000 gives 5 and
		// 90000 gives 1.
		mTimeMins = (int) (measurePeriod / 1000 / 60);		
		// The domain password goes into the prefix encrypted; the prefix ends in "powershell" so
		// that the script file and its arguments can be appended.
		runAs = EgInstallInfo.getInstallDir()+"/bin/eGRunAS.exe "+ domainUser + " " + EgCrypt.oldencrypt(domainPwd) + " " + domainName + " powershell";	
	}

	@Override
	public void computeMeasures(Hashtable monitorTest)  {
		try {
			// The initial domain is looked up only once; an empty result logs a credential error
			// and ends this run with no measures added.
			if(O365_domain==null || O365_domain.equals("")){
				O365_domain = util.getInitialDomain(O365_user, password, domainUser, domainPwd, domainName, proxyUsr, proxyPass, proxyHst, proxyPrt);
				if(O365_domain.length()==0){
					logToErrorFile("ERROR", entity, "[MTMAudioStrmsTest] Please check the o365 credentials");
					return;
				}				
			}
			String installpath = EgInstallInfo.getInstallDir(); // get install dir
			
			// script arguments: <o365 user> <encrypted o365 password> <mTime#isteamsenabled#lastEndTime> <reportingName> <proxyUser#encrypted proxyPassword> <ProxyHost:Port> <poor streams> <good streams>
			String cmdexe= "";
				cmdexe = installpath + "\\lib\\MTMAudioStrms.ps1" + " " + O365_user + " " + O365Util.O365Encrypt(password) + " " + mTimeMins + "#" + isteamsenabled + "#" + rptETimandUPN + " " + reportingName +" " + proxyUsr + "#" + O365Util.O365Encrypt(proxyPass) + " " + proxyHst+":"+proxyPrt + " " + showPoorStrms + " " + showGdStrms;
				// With signed scripts enabled, the same arguments are used but the signed copy of
				// the script under bin is run instead.
				if (EgMainAgent.isPSSignedScriptEnabled == true) {
	    			 cmdexe = installpath + "/bin/" + "PSSignedScripts/lib/MTMAudioStrms.ps1" + " " + O365_user + " " + O365Util.O365Encrypt(password) + " " + mTimeMins + "#" + isteamsenabled + "#" + rptETimandUPN + " " + reportingName +" " + proxyUsr + "#" + O365Util.O365Encrypt(proxyPass)  + " " + proxyHst+":"+proxyPrt + " " + showPoorStrms + " " + showGdStrms;
	    		 }
			
			// By default the script runs through powershell.exe directly; the branch below
			// switches to the run-as prefix with "-file" when all three domain values are set.
			String executecmd = "powershell.exe \""+cmdexe;
			if(!domainUser.equalsIgnoreCase("none") && !domainPwd.equalsIgnoreCase("none") && !domainName.equalsIgnoreCase("none")){
				executecmd = runAs + " " + "\"" +  "-file " + cmdexe + "\"";
			}
			// The result is expected to hold two lists: index 0 is standard output and index 1 is
			// error output; any other size skips all processing and adds no measures.
			ArrayList outputandError = egUtil.getSyncExecOutputLinesForPSCommand(executecmd);
			// Every counter starts at zero, so a category with no usable values reports 0.
			double totCnt = 0 ,PrCnt = 0,GdCnt = 0,UnclsCnt = 0,prjit = 0,prpktls = 0,prdgdtn = 0,prrndtrp = 0,prcnclrt =0;
			double percentPrCnt=0;
			hshmap = new HashMap();
			ArrayList poorMTMAudStrmList = new ArrayList();
			ArrayList goodMTMAudStrmList = new ArrayList();
			ArrayList prDJtrMTMAudStrmList = new ArrayList();
			ArrayList prDPktLsMTMAudStrmList = new ArrayList();
			ArrayList prDDgdtnMTMAudStrmList = new ArrayList();
			ArrayList prDRndTpMTMAudStrmList = new ArrayList();
			ArrayList prDCnclRtMTMAudStrmList = new ArrayList();
			
			if(outputandError!=null){
				if(outputandError.size()==2){
					ArrayList errors = (ArrayList) outputandError.get(1);	// error list	
					// Script errors are logged, but parsing still goes on so that any output that
					// was produced is used.
					if(errors!=null && errors.size()>0){
						logToErrorFile("ERROR", entity, "[MTMAudioStrmsTest] Exception occured in powershell script" + errors);						
					}
					ArrayList outputList = (ArrayList) outputandError.get(0);	// success response list
					// Empty output is only logged; the report path then stays empty, the CSV read
					// finds no file and the list comes back empty.
					if(outputList == null || outputList.size() == 0){
						logToErrorFile("ERROR", entity, "[MTMAudioStrmsTest] outputList == null || outputList.size() == 0");
					}
					String AdReportWritePath = "";
					String strmCountUPN = "";
					// The script marks its lines with prefixes; if a prefix appears more than
					// once, the last occurrence wins.
					for(int i = 0; i < outputList.size(); i++){
						String line = (outputList.get(i)).toString();
						if(line.startsWith("LastReporting WritePath#")){
							AdReportWritePath = (line.replace("LastReporting WritePath#", "")).trim();
						}
						if(line.startsWith("StreamsCnt#")){
							strmCountUPN = (line.replace("StreamsCnt#", "")).trim();
						}
					}
					// The rows come back in the hash table's iteration order, so each block below
					// sorts the list itself before it ranks anything.
					ArrayList<MTMAudioObj> mtmaudioList =  getMTMAudioObj(AdReportWritePath);
					int showPoorStrmsi = 0; int showGdStrmsi = 0;
					// "all" leaves the limit at 0, which the poor loops take to mean list every
					// row; any other value must parse as an integer, otherwise the exception
					// handler ends the run.
					if (!showPoorStrms.equals("all")){
						showPoorStrmsi = Integer.parseInt(showPoorStrms);
					}
					// For good streams, 0 means either "all" or "none"; the loop below tells them
					// apart by checking showGdStrms again.
					if (!showGdStrms.equals("none") && !showGdStrms.equals("all")){
						showGdStrmsi = Integer.parseInt(showGdStrms);
					}
					
					// When good streams are hidden, the script's summary
					// "total~good~unclassified~anchor" is used directly; for example "40~30~2~X"
					// sets 40 total, 30 good and 2 unclassified and stores X as the next anchor,
					// and good-row ranking is skipped.
					if (showGdStrms.equals("none") && !strmCountUPN.equals("")){
						String[] strmCntUpn = strmCountUPN.split("~");
						totCnt = Double.parseDouble(strmCntUpn[0]);
						GdCnt=Double.parseDouble(strmCntUpn[1]);
						UnclsCnt=Double.parseDouble(strmCntUpn[2]);
						rptETimandUPN = strmCntUpn[3];
					}else{
						// with no rows the anchor stays as it was
						if(mtmaudioList.size() > 0){
							// The anchor joins end time, first UPN and second UPN with "#" and
							// becomes part of the next run's third script argument.
							MTMAudioObj mtmaudobj = mtmaudioList.get(0);
							rptETimandUPN = mtmaudobj.getEndTim() + "#" + mtmaudobj.getFrstUPN() + "#" + mtmaudobj.getSecUPN();
						}
						
							// Total and unclassified counts are summed over the merged rows; blank
							// or "NaN" values add nothing.
							for(int ii=0;ii<mtmaudioList.size();ii++){
						 		MTMAudioObj mtmaudobj2 =mtmaudioList.get(ii);
						 		String totstrmCnt = mtmaudobj2.getAdStrmCnt();
						 		String totUnclsstrmCnt = mtmaudobj2.getAdUnclsStrmCnt();
						 		if(totstrmCnt!=null && !totstrmCnt.equals("") && !totstrmCnt.equals("NaN")) {	 		
						   	   totCnt = totCnt + Double.parseDouble(totstrmCnt);     		
						 		}
						 		if(totUnclsstrmCnt!=null && !totUnclsstrmCnt.equals("") && !totUnclsstrmCnt.equals("NaN")) {
							   	  UnclsCnt = UnclsCnt + Double.parseDouble(totUnclsstrmCnt);	
						 		}					 		
							 }					
							
					// Sorts in descending order by good count (p2 before p1), so index j is the
					// row's rank; the sort mutates the shared list, and the later sorts reorder it
					// again.
					Collections.sort(mtmaudioList, new Comparator<MTMAudioObj>() {
			    	  public int compare(MTMAudioObj p1, MTMAudioObj p2) {    		  
			     		  return Double.compare( Double.parseDouble( p2.getAdGdStrmCnt() ), Double.parseDouble( p1.getAdGdStrmCnt() ) );
			    	  }
					});
						
					for(int j=0;j<mtmaudioList.size();j++){
						MTMAudioObj mtmaudobj1 = mtmaudioList.get(j);
						String goodstrmCnt = mtmaudobj1.getAdGdStrmCnt();
						// Every usable value adds to GdCnt, but only rows above 0.001 are listed,
						// so rows with zero counts never appear in the detail lists.
						if(goodstrmCnt!=null && !goodstrmCnt.equals("") && !goodstrmCnt.equals("NaN")) {
							GdCnt = GdCnt + Double.parseDouble(goodstrmCnt);
							if(Double.parseDouble(goodstrmCnt) > 0.001){					
								// The start and end times change from their T and Z timestamp form
								// to a space-separated form with no trailing Z for display.
								String strtTime = mtmaudobj1.getStrtTim().replace("T", " ").replace("Z", "");
								String endTime = mtmaudobj1.getEndTim().replace("T", " ").replace("Z", "");
								// With a limit of N, only ranks 0 to N-1 qualify; for example,
								// with N=5 and 20 rows the sixth-ranked row is left out even if it
								// has a nonzero count.
								if(showGdStrmsi != 0){
									if (j<showGdStrmsi){
										// Detail fields in order: date, hour, first UPN, second
										// UPN, first IP, second IP, conference id, the category
										// count, start time and end time.
										goodMTMAudStrmList.add(mtmaudobj1.getDat()+"~!~"+mtmaudobj1.getHr()+"~!~"+mtmaudobj1.getFrstUPN()+"~!~"+mtmaudobj1.getSecUPN()+"~!~"+mtmaudobj1.getFrstIP()+"~!~"+mtmaudobj1.getSecIP()+"~!~"+mtmaudobj1.getConfID()+"~!~"+mtmaudobj1.getAdGdStrmCnt()+"~!~"+strtTime+"~!~"+endTime+"");
									}
								}
								else if(showGdStrms.equals("all")) {
									goodMTMAudStrmList.add(mtmaudobj1.getDat()+"~!~"+mtmaudobj1.getHr()+"~!~"+mtmaudobj1.getFrstUPN()+"~!~"+mtmaudobj1.getSecUPN()+"~!~"+mtmaudobj1.getFrstIP()+"~!~"+mtmaudobj1.getSecIP()+"~!~"+mtmaudobj1.getConfID()+"~!~"+mtmaudobj1.getAdGdStrmCnt()+"~!~"+strtTime+"~!~"+endTime+"");
								}
							}						
						}					
					}
					}
					// The poor-stream ranking and every ranking after it run in both branches
					// above, so poor totals always come from the rows.
					Collections.sort(mtmaudioList, new Comparator<MTMAudioObj>() {
			    	  public int compare(MTMAudioObj p1, MTMAudioObj p2) {    		  
			     		  return Double.compare( Double.parseDouble( p2.getAdPrStrmCnt() ), Double.parseDouble( p1.getAdPrStrmCnt() ) );
			    	  }
					});				
					for(int j1=0;j1<mtmaudioList.size();j1++){
						MTMAudioObj mtmaudobj2 = mtmaudioList.get(j1);
						String poorstrmCnt = mtmaudobj2.getAdPrStrmCnt();
						if(poorstrmCnt!=null && !poorstrmCnt.equals("") && !poorstrmCnt.equals("NaN")) {
							PrCnt = PrCnt + Double.parseDouble(poorstrmCnt);	
							if(Double.parseDouble(poorstrmCnt) > 0.001){					
								String strtTime = mtmaudobj2.getStrtTim().replace("T", " ").replace("Z", "");
								String endTime = mtmaudobj2.getEndTim().replace("T", " ").replace("Z", "");
								// A poor limit of 0 happens only for "all", so the else branch
								// lists every row with a nonzero count.
								if(showPoorStrmsi != 0){
									if (j1<showPoorStrmsi){
										poorMTMAudStrmList.add(mtmaudobj2.getDat()+"~!~"+mtmaudobj2.getHr()+"~!~"+mtmaudobj2.getFrstUPN()+"~!~"+mtmaudobj2.getSecUPN()+"~!~"+mtmaudobj2.getFrstIP()+"~!~"+mtmaudobj2.getSecIP()+"~!~"+mtmaudobj2.getConfID()+"~!~"+mtmaudobj2.getAdPrStrmCnt()+"~!~"+strtTime+"~!~"+endTime+"");
									}
								}else {
									poorMTMAudStrmList.add(mtmaudobj2.getDat()+"~!~"+mtmaudobj2.getHr()+"~!~"+mtmaudobj2.getFrstUPN()+"~!~"+mtmaudobj2.getSecUPN()+"~!~"+mtmaudobj2.getFrstIP()+"~!~"+mtmaudobj2.getSecIP()+"~!~"+mtmaudobj2.getConfID()+"~!~"+mtmaudobj2.getAdPrStrmCnt()+"~!~"+strtTime+"~!~"+endTime+"");
								}
							}						
						}					
					}		
					// Rounds the percentage of poor streams to two decimals: 3 poor of 7 total
					// gives 42.857..., which formats as 42.86 and parses back to 42.86.
					percentPrCnt = (PrCnt/totCnt)*100;	
					// Formatting and parsing use the same default-locale instance, so the decimal
					// separator written is the one read back.
					NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
					nf.setMaximumFractionDigits(2);
					String prCntPrcntg = nf.format(percentPrCnt);
					percentPrCnt = nf.parse(prCntPrcntg).doubleValue();
					
					
					// The five loops below repeat the poor-stream pattern for each cause of poor
					// quality: jitter, packet loss, degradation, round trip and concealed ratio.
					// Each one first sorts by its own count, then sums that count and lists the
					// top-ranked rows under the same poor-stream limit.
					Collections.sort(mtmaudioList, new Comparator<MTMAudioObj>() {
			    	  public int compare(MTMAudioObj p1, MTMAudioObj p2) {    		  
			     		  return Double.compare( Double.parseDouble( p2.getAdPrD2JitterCnt() ), Double.parseDouble( p1.getAdPrD2JitterCnt() ) );
			    	  }
					});				
					for(int j2=0;j2<mtmaudioList.size();j2++){
						MTMAudioObj mtmaudobj3 = mtmaudioList.get(j2);
						String prnjitCnt = mtmaudobj3.getAdPrD2JitterCnt();
						if(prnjitCnt!=null && !prnjitCnt.equals("") && !prnjitCnt.equals("NaN")) {			   	   
							prjit = prjit + Double.parseDouble(prnjitCnt);			   	   
							if(Double.parseDouble(prnjitCnt) > 0.001){
								String strtTime = mtmaudobj3.getStrtTim().replace("T", " ").replace("Z", "");
								String endTime = mtmaudobj3.getEndTim().replace("T", " ").replace("Z", "");
								if(showPoorStrmsi != 0){
									if (j2<showPoorStrmsi){
										prDJtrMTMAudStrmList.add(mtmaudobj3.getDat()+"~!~"+mtmaudobj3.getHr()+"~!~"+mtmaudobj3.getFrstUPN()+"~!~"+mtmaudobj3.getSecUPN()+"~!~"+mtmaudobj3.getFrstIP()+"~!~"+mtmaudobj3.getSecIP()+"~!~"+mtmaudobj3.getConfID()+"~!~"+mtmaudobj3.getAdPrD2JitterCnt()+"~!~"+strtTime+"~!~"+endTime+"");
									}
								}else {
									prDJtrMTMAudStrmList.add(mtmaudobj3.getDat()+"~!~"+mtmaudobj3.getHr()+"~!~"+mtmaudobj3.getFrstUPN()+"~!~"+mtmaudobj3.getSecUPN()+"~!~"+mtmaudobj3.getFrstIP()+"~!~"+mtmaudobj3.getSecIP()+"~!~"+mtmaudobj3.getConfID()+"~!~"+mtmaudobj3.getAdPrD2JitterCnt()+"~!~"+strtTime+"~!~"+endTime+"");
								}
							}
						}
					}
					
					Collections.sort(mtmaudioList, new Comparator<MTMAudioObj>() {
			    	  public int compare(MTMAudioObj p1, MTMAudioObj p2) {    		  
			     		  return Double.compare( Double.parseDouble( p2.getAdPrD2PactLossCnt() ), Double.parseDouble( p1.getAdPrD2PactLossCnt() ) );
			    	  }
					});	
					for(int j2=0;j2<mtmaudioList.size();j2++){
						MTMAudioObj mtmaudobj4 = mtmaudioList.get(j2);
						String prnpktlsCnt = mtmaudobj4.getAdPrD2PactLossCnt();
						if(prnpktlsCnt!=null && !prnpktlsCnt.equals("") && !prnpktlsCnt.equals("NaN")) {			   	  								
							prpktls = prpktls + Double.parseDouble(prnpktlsCnt); 
							if(Double.parseDouble(prnpktlsCnt) > 0.001){
								String strtTime = mtmaudobj4.getStrtTim().replace("T", " ").replace("Z", "");
								String endTime = mtmaudobj4.getEndTim().replace("T", " ").replace("Z", "");
								if(showPoorStrmsi != 0){
									if(j2<showPoorStrmsi){
										prDPktLsMTMAudStrmList.add(mtmaudobj4.getDat()+"~!~"+mtmaudobj4.getHr()+"~!~"+mtmaudobj4.getFrstUPN()+"~!~"+mtmaudobj4.getSecUPN()+"~!~"+mtmaudobj4.getFrstIP()+"~!~"+mtmaudobj4.getSecIP()+"~!~"+mtmaudobj4.getConfID()+"~!~"+mtmaudobj4.getAdPrD2PactLossCnt()+"~!~"+strtTime+"~!~"+endTime+"");
									}
								}else {
									prDPktLsMTMAudStrmList.add(mtmaudobj4.getDat()+"~!~"+mtmaudobj4.getHr()+"~!~"+mtmaudobj4.getFrstUPN()+"~!~"+mtmaudobj4.getSecUPN()+"~!~"+mtmaudobj4.getFrstIP()+"~!~"+mtmaudobj4.getSecIP()+"~!~"+mtmaudobj4.getConfID()+"~!~"+mtmaudobj4.getAdPrD2PactLossCnt()+"~!~"+strtTime+"~!~"+endTime+"");
								}
							}
						}
					}
					Collections.sort(mtmaudioList, new Comparator<MTMAudioObj>() {
			    	  public int compare(MTMAudioObj p1, MTMAudioObj p2) {    		  
			     		  return Double.compare( Double.parseDouble( p2.getAdPrD2DegradCnt() ), Double.parseDouble( p1.getAdPrD2DegradCnt() ) );
			    	  }
					});	
					for(int j3=0;j3<mtmaudioList.size();j3++){
						MTMAudioObj mtmaudobj5 = mtmaudioList.get(j3);
						String prndgdtnCnt = mtmaudobj5.getAdPrD2DegradCnt();
						if(prndgdtnCnt!=null && !prndgdtnCnt.equals("") && !prndgdtnCnt.equals("NaN")) {
							prdgdtn = prdgdtn + Double.parseDouble(prndgdtnCnt); 
							if(Double.parseDouble(prndgdtnCnt) > 0.001){
								String strtTime = mtmaudobj5.getStrtTim().replace("T", " ").replace("Z", "");
								String endTime = mtmaudobj5.getEndTim().replace("T", " ").replace("Z", "");
								if(showPoorStrmsi != 0){
									if(j3<showPoorStrmsi){
										prDDgdtnMTMAudStrmList.add(mtmaudobj5.getDat()+"~!~"+mtmaudobj5.getHr()+"~!~"+mtmaudobj5.getFrstUPN()+"~!~"+mtmaudobj5.getSecUPN()+"~!~"+mtmaudobj5.getFrstIP()+"~!~"+mtmaudobj5.getSecIP()+"~!~"+mtmaudobj5.getConfID()+"~!~"+mtmaudobj5.getAdPrD2DegradCnt()+"~!~"+strtTime+"~!~"+endTime+"");
									}
								}else {
									prDDgdtnMTMAudStrmList.add(mtmaudobj5.getDat()+"~!~"+mtmaudobj5.getHr()+"~!~"+mtmaudobj5.getFrstUPN()+"~!~"+mtmaudobj5.getSecUPN()+"~!~"+mtmaudobj5.getFrstIP()+"~!~"+mtmaudobj5.getSecIP()+"~!~"+mtmaudobj5.getConfID()+"~!~"+mtmaudobj5.getAdPrD2DegradCnt()+"~!~"+strtTime+"~!~"+endTime+"");
								}
							}
						}
					}
					Collections.sort(mtmaudioList, new Comparator<MTMAudioObj>() {
			    	  public int compare(MTMAudioObj p1, MTMAudioObj p2) {    		  
			     		  return Double.compare( Double.parseDouble( p2.getAdPrD2RndTrpCnt() ), Double.parseDouble( p1.getAdPrD2RndTrpCnt() ) );
			    	  }
					});	
					for(int j4=0;j4<mtmaudioList.size();j4++){
						MTMAudioObj mtmaudobj6 = mtmaudioList.get(j4);
						String prnrndtripCnt = mtmaudobj6.getAdPrD2RndTrpCnt();
						if(prnrndtripCnt!=null && !prnrndtripCnt.equals("") && !prnrndtripCnt.equals("NaN")) {			   	   								
							prrndtrp = prrndtrp + Double.parseDouble(prnrndtripCnt); 
							if(Double.parseDouble(prnrndtripCnt) > 0.001){
								String strtTime = mtmaudobj6.getStrtTim().replace("T", " ").replace("Z", "");
								String endTime = mtmaudobj6.getEndTim().replace("T", " ").replace("Z", "");
								if(showPoorStrmsi != 0){
									if(j4<showPoorStrmsi){
										prDRndTpMTMAudStrmList.add(mtmaudobj6.getDat()+"~!~"+mtmaudobj6.getHr()+"~!~"+mtmaudobj6.getFrstUPN()+"~!~"+mtmaudobj6.getSecUPN()+"~!~"+mtmaudobj6.getFrstIP()+"~!~"+mtmaudobj6.getSecIP()+"~!~"+mtmaudobj6.getConfID()+"~!~"+mtmaudobj6.getAdPrD2RndTrpCnt()+"~!~"+strtTime+"~!~"+endTime+"");
									}
								}else {
									prDRndTpMTMAudStrmList.add(mtmaudobj6.getDat()+"~!~"+mtmaudobj6.getHr()+"~!~"+mtmaudobj6.getFrstUPN()+"~!~"+mtmaudobj6.getSecUPN()+"~!~"+mtmaudobj6.getFrstIP()+"~!~"+mtmaudobj6.getSecIP()+"~!~"+mtmaudobj6.getConfID()+"~!~"+mtmaudobj6.getAdPrD2RndTrpCnt()+"~!~"+strtTime+"~!~"+endTime+"");
								}
							}
						}
					}
					Collections.sort(mtmaudioList, new Comparator<MTMAudioObj>() {
			    	  public int compare(MTMAudioObj p1, MTMAudioObj p2) {    		  
			     		  return Double.compare( Double.parseDouble( p2.getAdPrD2ConcealCnt() ), Double.parseDouble( p1.getAdPrD2ConcealCnt() ) );
			    	  }
					});	
					for(int j5=0;j5<mtmaudioList.size();j5++){
						MTMAudioObj mtmaudobj7 = mtmaudioList.get(j5);				 
						String prncnclratCnt = mtmaudobj7.getAdPrD2ConcealCnt();
						if(prncnclratCnt!=null && !prncnclratCnt.equals("") && !prncnclratCnt.equals("NaN")) {
									 										
							prcnclrt = prcnclrt + Double.parseDouble(prncnclratCnt); 
							if(Double.parseDouble(prncnclratCnt) > 0.001){
								String strtTime = mtmaudobj7.getStrtTim().replace("T", " ").replace("Z", "");
								String endTime = mtmaudobj7.getEndTim().replace("T", " ").replace("Z", "");
								if(showPoorStrmsi != 0){
									if(j5<showPoorStrmsi){
										prDCnclRtMTMAudStrmList.add(mtmaudobj7.getDat()+"~!~"+mtmaudobj7.getHr()+"~!~"+mtmaudobj7.getFrstUPN()+"~!~"+mtmaudobj7.getSecUPN()+"~!~"+mtmaudobj7.getFrstIP()+"~!~"+mtmaudobj7.getSecIP()+"~!~"+mtmaudobj7.getConfID()+"~!~"+mtmaudobj7.getAdPrD2ConcealCnt()+"~!~"+strtTime+"~!~"+endTime+"");
									}
								}else {
									prDCnclRtMTMAudStrmList.add(mtmaudobj7.getDat()+"~!~"+mtmaudobj7.getHr()+"~!~"+mtmaudobj7.getFrstUPN()+"~!~"+mtmaudobj7.getSecUPN()+"~!~"+mtmaudobj7.getFrstIP()+"~!~"+mtmaudobj7.getSecIP()+"~!~"+mtmaudobj7.getConfID()+"~!~"+mtmaudobj7.getAdPrD2ConcealCnt()+"~!~"+strtTime+"~!~"+endTime+"");
								}
							}
						}
					}
				// The report is deleted after parsing so that the next run reads only the file its
				// own script wrote; a failed delete is ignored.
				try{	
					File delfile =  new File(AdReportWritePath);
					delfile.delete();
					}catch(Exception e){
						
					}		
				// The category keys here group the detail rows for each measure; each list is
				// empty when no row had a nonzero count.
				hshmap.put("AdPrStm", poorMTMAudStrmList);
				hshmap.put("AdGdStm", goodMTMAudStrmList);
				hshmap.put("AdPrDJtr", prDJtrMTMAudStrmList);	
				hshmap.put("AdPrDPktLs", prDPktLsMTMAudStrmList);
				hshmap.put("AdPrDDgdtn", prDDgdtnMTMAudStrmList);
				hshmap.put("AdPrDRndTp", prDRndTpMTMAudStrmList);
				hshmap.put("AdPrDCnclRt", prDCnclRtMTMAudStrmList);
				
		// The measure order is fixed: total, poor, good, unclassified, percent poor, then the
		// jitter, packet loss, degradation, round trip and concealed ratio counts.
		ArrayList allMeasures = new ArrayList();	
		allMeasures.add(totCnt);	
		allMeasures.add(PrCnt);
		allMeasures.add(GdCnt);
		allMeasures.add(UnclsCnt);
		allMeasures.add(percentPrCnt);	
		allMeasures.add(prjit);
		allMeasures.add(prpktls);
		allMeasures.add(prdgdtn);
		allMeasures.add(prrndtrp);
		allMeasures.add(prcnclrt);
		addNewMeasure(allMeasures);
	
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unparsable count, is logged and skips addNewMeasure, so no
			// measures are reported for this run.
			e.printStackTrace();
			logToErrorFile("ERROR", entity, "[MTMAudioStrmsTest][computeMeasures()] Exception Occured -- " + e);
		}
	}
/**
 * Check for the header column in the csv file
 * @param headercol
 * @return
 */
private AudioHeaders checkHeaders(String[] headercol) {
	// Maps each header name to its column index by reflection: every declared field of
	// AudioHeaders whose name equals a header gets that header's index set on it.
	AudioHeaders mtmaudioheaders = new AudioHeaders();
	try {
		Field[] fields = AudioHeaders.class.getDeclaredFields();
		// Columns are visited left to right, so if a header name repeats, the later column's index
		// replaces the earlier one; headers with no matching field are ignored.
		for (int i = 0; i < headercol.length; i++) {
			for (Field field : fields) { 
				if(field.getName().equals(headercol[i])){
					field.setInt(mtmaudioheaders, i);
				}
			}
		}
	} catch (IllegalAccessException e) {
		// An access failure is only printed, and the mapping built up to that point is still
		// returned.
		System.err.println("[MTMAudioStrmsTest] [checkHeaders()] Exception occured -- " +e);
	}
	return mtmaudioheaders;
}
/**
 * read csv file create MTMAudioObj
 * @param csvfile
 * @return
 */
private ArrayList<MTMAudioObj> getMTMAudioObj(String csvfile){
	Hashtable mtmaudhshtable = new Hashtable();
	ArrayList mtmaudobjlist = new ArrayList();
	BufferedReader mtmaudobjbr = null;
	try {
		// A missing file, which includes an empty path, is caught below and gives an empty list.
		mtmaudobjbr = new BufferedReader(new FileReader(csvfile));
		String line = "";		
		int linenumber = 0; AudioHeaders mtmaudobjhr = null;
		// The first line is skipped, the second is the header, and data starts on the third; the
		// order of the three checks matters, because testing for 0 first would let the same first
		// line also be read as the header.
		while ((line = mtmaudobjbr.readLine()) != null) {
			if(linenumber > 1){
				// Each row is split on plain commas, and quote marks are stripped from every field
				// before use.
				String[] data = line.split(",");
				MTMAudioObj mtmaudioobj = new MTMAudioObj();
				String frstupntim = data[mtmaudobjhr.First_UPN].replace("\"", "").trim();
				String secupntim = data[mtmaudobjhr.Second_UPN].replace("\"", "").trim();
				// Rows where both UPNs are "-" are dropped; continue is safe here because the
				// counter is already past the header.
				if(frstupntim.equals("-") && secupntim.equals("-")){
					continue;
				}
					mtmaudioobj.setStrtTim(data[mtmaudobjhr.Start_Time].replace("\"", "").trim());
					mtmaudioobj.setEndTim(data[mtmaudobjhr.End_Time].replace("\"", "").trim());
				    mtmaudioobj.setDat(data[mtmaudobjhr.Date].replace("\"", "").trim());				
				    mtmaudioobj.setHr(data[mtmaudobjhr.Hour].replace("\"", "").trim());
				    mtmaudioobj.setFrstIP(data[mtmaudobjhr.First_IP_Address].replace("\"", "").trim());
				    mtmaudioobj.setSecIP(data[mtmaudobjhr.Second_IP_Address].replace("\"", "").trim());
				    mtmaudioobj.setConfID(data[mtmaudobjhr.Conference_Id].replace("\"", "").trim());								
				    mtmaudioobj.setFrstUPN(frstupntim);
				    mtmaudioobj.setSecUPN(secupntim);
				    // Counts are normalized through toCount when a row is stored for the first
				    // time.
				    mtmaudioobj.setAdStrmCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Stream_Count].replace("\"", "").trim()));
				    mtmaudioobj.setAdPrStrmCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Poor_Stream_Count].replace("\"", "").trim()));
				    mtmaudioobj.setAdGdStrmCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Good_Stream_Count].replace("\"", "").trim()));			    
				    mtmaudioobj.setAdUnclsStrmCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Unclassified_Stream_Count].replace("\"", "").trim()));
				    mtmaudioobj.setAdPrD2JitterCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Poor_Due_To_Jitter_Count].replace("\"", "").trim()));    		  
				    mtmaudioobj.setAdPrD2PactLossCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Poor_Due_To_PacketLoss_Count].replace("\"", "").trim()));
				    mtmaudioobj.setAdPrD2DegradCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Poor_Due_To_Degradation_Count].replace("\"", "").trim()));			    
				    mtmaudioobj.setAdPrD2RndTrpCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Poor_Due_To_RoundTrip_Count].replace("\"", "").trim()));
				    mtmaudioobj.setAdPrD2ConcealCnt(MTMStreamObj.toCount(data[mtmaudobjhr.Audio_Poor_Due_To_ConcealedRatio_Count].replace("\"", "").trim()));
				    // Rows with the same end time, conference id, first UPN and second UPN merge
				    // into one object; the first row's non-count fields are kept.
				    String key = data[mtmaudobjhr.End_Time].replace("\"", "").trim() +"~"+data[mtmaudobjhr.Conference_Id].replace("\"", "").trim() +"~"+ data[mtmaudobjhr.First_UPN].replace("\"", "").trim()+"~"+ data[mtmaudobjhr.Second_UPN].replace("\"", "").trim();
				    // For a repeated key, each raw count is added to the stored one, with blank or
				    // "NaN" treated as "0"; for example, poor counts of 2 and 3 give 5.
				    if(mtmaudhshtable.containsKey(key)){
				    	MTMAudioObj mtmaudobjds = (MTMAudioObj) mtmaudhshtable.get(key);
					    						    
					    String strmCnt = data[mtmaudobjhr.Audio_Stream_Count].replace("\"", "").trim();
					    strmCnt = (strmCnt == null || strmCnt.equals("") || strmCnt.equals("NaN"))? "0" : strmCnt;
					    int final_strmCnt = Integer.parseInt(mtmaudobjds.getAdStrmCnt()) + Integer.parseInt(strmCnt);
					    mtmaudobjds.setAdStrmCnt(String.valueOf(final_strmCnt));
					    			    
					    String prstrmCnt = data[mtmaudobjhr.Audio_Poor_Stream_Count].replace("\"", "").trim();
					    prstrmCnt = (prstrmCnt == null || prstrmCnt.equals("") || prstrmCnt.equals("NaN"))? "0" : prstrmCnt;
					    int final_prstrmCnt = Integer.parseInt(mtmaudobjds.getAdPrStrmCnt()) + Integer.parseInt(prstrmCnt);
					    mtmaudobjds.setAdPrStrmCnt(String.valueOf(final_prstrmCnt));
					    			    
					    String gdstrmCnt = data[mtmaudobjhr.Audio_Good_Stream_Count].replace("\"", "").trim();
					    gdstrmCnt = (gdstrmCnt == null || gdstrmCnt.equals("") || gdstrmCnt.equals("NaN"))? "0" : gdstrmCnt;
					    int final_gdstrmCnt = Integer.parseInt(mtmaudobjds.getAdGdStrmCnt()) + Integer.parseInt(gdstrmCnt);
					    mtmaudobjds.setAdGdStrmCnt(String.valueOf(final_gdstrmCnt));
					    
					    // The unclassified count is taken from the new object's toCount result
					    // rather than from the raw column, unlike the other counts.
					    int final_unclsstrmCnt = Integer.parseInt(mtmaudobjds.getAdUnclsStrmCnt()) + Integer.parseInt(mtmaudioobj.getAdUnclsStrmCnt());
					    mtmaudobjds.setAdUnclsStrmCnt(String.valueOf(final_unclsstrmCnt));
					    
					    String prnjitaudCnt = data[mtmaudobjhr.Audio_Poor_Due_To_Jitter_Count].replace("\"", "").trim();
					    prnjitaudCnt = (prnjitaudCnt == null || prnjitaudCnt.equals("") || prnjitaudCnt.equals("NaN"))? "0" : prnjitaudCnt;
					    int final_prnjitaudCnt = Integer.parseInt(mtmaudobjds.getAdPrD2JitterCnt()) + Integer.parseInt(prnjitaudCnt);
					    mtmaudobjds.setAdPrD2JitterCnt(String.valueOf(final_prnjitaudCnt));
					    
					    String prnpktlsaudCnt = data[mtmaudobjhr.Audio_Poor_Due_To_PacketLoss_Count].replace("\"", "").trim();
					    prnpktlsaudCnt = (prnpktlsaudCnt == null || prnpktlsaudCnt.equals("") || prnpktlsaudCnt.equals("NaN"))? "0" : prnpktlsaudCnt;
					    int final_prnpktlsaudCnt = Integer.parseInt(mtmaudobjds.getAdPrD2PactLossCnt()) + Integer.parseInt(prnpktlsaudCnt);
					    mtmaudobjds.setAdPrD2PactLossCnt(String.valueOf(final_prnpktlsaudCnt));
					    						    
					    String prndgdtnaudCnt = data[mtmaudobjhr.Audio_Poor_Due_To_Degradation_Count].replace("\"", "").trim();
					    prndgdtnaudCnt = (prndgdtnaudCnt == null || prndgdtnaudCnt.equals("") || prndgdtnaudCnt.equals("NaN"))? "0" : prndgdtnaudCnt;
					    int final_prndgdtnaudCnt = Integer.parseInt(mtmaudobjds.getAdPrD2DegradCnt()) + Integer.parseInt(prndgdtnaudCnt);
					    mtmaudobjds.setAdPrD2DegradCnt(String.valueOf(final_prndgdtnaudCnt));
					    
					    String prnrndtripaudCnt = data[mtmaudobjhr.Audio_Poor_Due_To_RoundTrip_Count].replace("\"", "").trim();
					    prnrndtripaudCnt = (prnrndtripaudCnt == null || prnrndtripaudCnt.equals("") || prnrndtripaudCnt.equals("NaN"))? "0" : prnrndtripaudCnt;
					    int final_prnrndtripaudCnt = Integer.parseInt(mtmaudobjds.getAdPrD2RndTrpCnt()) + Integer.parseInt(prnrndtripaudCnt);
					    mtmaudobjds.setAdPrD2RndTrpCnt(String.valueOf(final_prnrndtripaudCnt));
					    						    
					    String prnconcltaudCnt = data[mtmaudobjhr.Audio_Poor_Due_To_ConcealedRatio_Count].replace("\"", "").trim();
					    prnconcltaudCnt = (prnconcltaudCnt == null || prnconcltaudCnt.equals("") || prnconcltaudCnt.equals("NaN"))? "0" : prnconcltaudCnt;
					    int final_prnconcltaudCnt = Integer.parseInt(mtmaudobjds.getAdPrD2ConcealCnt()) + Integer.parseInt(prnconcltaudCnt);
					    mtmaudobjds.setAdPrD2ConcealCnt(String.valueOf(final_prnconcltaudCnt));
					    mtmaudhshtable.put(key, mtmaudobjds);	
				    }else{
				    	mtmaudhshtable.put(key, mtmaudioobj);
				    }
		    }
			// Header names are stripped of quotes and trimmed, and spaces become underscores, so
			// "Audio Stream Count" matches the field Audio_Stream_Count.
			if(linenumber == 1){
				String[] linebyline = line.split(",");
				for (int i = 0; i < linebyline.length; i++) {
					linebyline[i] = linebyline[i].replace("\"", "").trim();
					linebyline[i] = linebyline[i].replace(" ", "_");
				}				
				mtmaudobjhr = checkHeaders(linebyline);
				 // Moving the counter to 2 sends every later line to the data branch and stops the
				 // zero check below from firing on this line.
				 linenumber++;
			}
			if (linenumber == 0) {
				linenumber++;
			}
		 }
		// The finally block closes the reader again; that covers exits through an exception, and a
		// second close on a closed reader is harmless.
		mtmaudobjbr.close();
	} catch (FileNotFoundException e) {
	} catch (Exception e) {
		e.printStackTrace();
		System.err.println("[MTMAudioStrmsTest] [getMTMAudioObj()] Exception occured -- " + e);
	} finally {
		try {
			if(mtmaudobjbr != null)
				mtmaudobjbr.close();
		} catch (Exception e) {
		}
	}
	
	// Returns one object per merged key in the hash table's iteration order, which is unspecified;
	// callers sort the list themselves before using any ranking.
	Set setmtmaudobj = mtmaudhshtable.entrySet();
    Iterator mitobj = setmtmaudobj.iterator();
    while(mitobj.hasNext()){
         Map.Entry me = (Map.Entry)mitobj.next();
          mtmaudobjlist.add((MTMAudioObj) me.getValue());
    }
	
	return mtmaudobjlist;
}	
	  
	  
}
