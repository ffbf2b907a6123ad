/*
 * Reports three activity counts from the YMRUsrsByActvty.ps1 PowerShell script as one row without
 * a descriptor. The constructor gathers the O365, domain and proxy parameters and builds the
 * run-as prefix. computeMeasures uses these in order: an optional one-time proxy script, a domain
 * lookup, reading the saved report date, running the script, and parsing its stdout. A "ReadDate"
 * line stores the date in the per-report ini file for the next call, and a "Metrics=" line
 * supplies the liked, posted and read values.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/** This monitor processes the output of the YMRUsrsByActvty.ps1 report script.
 * 
 */
public class YMRUsrsByActTest extends GenericTest {
		
	EgUtilities egUtil = EgUtilities.createInstance();
	O365Util util = O365Util.getInstance();
	String O365_domain = "";
	/**
	 * The per-report ini file holds the date passed to the script. It is built after super(inputs)
	 * has run, so it uses the reportingName set by the parent.
	 */
	String readDataFile = EgInstallInfo.getInstallDir()+"/agent/YMR/"+reportingName+"/YMRDataFile.ini";
	String o365UsrName = "" ;
	String o365Password = "";
	String prxyHost = "";
	String prxyPort = "";
	String proxyUser = "";
	String proxyPass = "";
	String toreadDate = "";

	String domainUsr = "";
	String domainPass = "";
	String domainNam = "";
	String runAs = "";
	/**
	 * These hold the text of the three fields from the last "Metrics=" line and are reset at the
	 * start of each parse.
	 */
	String Liked = "", Posted="", Read="";

	HashMap hshmap = new HashMap();

	public YMRUsrsByActTest(String[] inputs) {
		super(inputs);	
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
	
		O365_domain = "";
	    o365UsrName = getValueForParam("O365_User_Name");
		o365Password = getValueForParam("O365_Password");
		
		domainUsr = getValueForParam("Domain_User_Name");
		domainPass = getValueForParam("Domain_Password");
		domainNam = getValueForParam("Domain_Name");

		prxyHost = getValueForParam("Proxy_Host");
		prxyPort = getValueForParam("Proxy_Port");
		proxyUser = getValueForParam("Proxy_User_Name");
		proxyPass = getValueForParam("Proxy_Password");
	
		// This is the prefix for running powershell under the domain account with the obscured
		// domain password. It is used only when no domain value is "none".
		runAs = EgInstallInfo.getInstallDir()+"/bin/eGRunAS.exe "+ domainUsr + " "+ EgCrypt.oldencrypt(domainPass) +" "+ domainNam + " powershell";
	}
	/**
	 * Standalone entry point: the command-line arguments become the test inputs, and userArgs is
	 * null.
	 */
	public static void main(String[] args) {
		YMRUsrsByActTest tst = new YMRUsrsByActTest(args);
		tst.computeMeasures(null);
	}

	@Override
	public void computeMeasures(Hashtable userArgs) {	
		String prxyData = "none";
		
		// The proxy URL is built only when both host and port are set. Otherwise the script
		// receives the literal "none".
		if(!prxyHost.equalsIgnoreCase("none") && !prxyPort.equalsIgnoreCase("none")) {
			prxyData = "http://"+prxyHost+":"+prxyPort;
			// The static flag is shared by all tests using O365Util. Once the proxy script has
			// been run, the flag is set false, so later calls skip it.
			if(O365Util.isFrstRunIE) {
				String fileScript = EgInstallInfo.getInstallDir()+(EgMainAgent.isPSSignedScriptEnabled ? "/bin/PSSignedScripts/lib/" : "/lib/")+"UpdateIEProxySettings.ps1 "+prxyHost+":"+prxyPort;	
				String command = "powershell.exe \"" + fileScript;
				if(!domainUsr.equalsIgnoreCase("none") && !domainPass.equalsIgnoreCase("none") && !domainNam.equalsIgnoreCase("none")) {
					command = runAs+" \"-file "+fileScript+"\"";
				}
				egUtil.getSyncExecOutputLinesForPSCommand(command);
				O365Util.isFrstRunIE = false;
			}
		}
		// An empty domain means the lookup failed. The method logs this and returns before running
		// the report, and the next call retries the lookup.
		if((O365_domain == null) || (O365_domain.equals(""))){
			O365_domain = util.getInitialDomain(o365UsrName, o365Password, domainUsr, domainPass, domainNam, proxyUser, proxyPass, prxyHost, prxyPort);
			if(O365_domain.length() == 0) {
				logToErrorFile("ERROR", entity, "YMRUsrsByActTest - Please check the o365 credentials");
				return;
			}
		}
		// The date is read before the command is built because it is one of the script arguments.
		toreadDate = util.readDatefromDataIniFile(readDataFile, entity, "YMRAPIReport");
		
		try{
			// The order of the positional arguments matters to the script: user, encrypted
			// password, proxy user, encrypted proxy password, proxy URL, date, reportingName.
			String fileScript = EgInstallInfo.getInstallDir()+"/lib/YMRUsrsByActvty.ps1 "+o365UsrName+" "+O365Util.O365Encrypt(o365Password)+" "+proxyUser+" "+
					O365Util.O365Encrypt(proxyPass)+" "+prxyData+" "+toreadDate+" "+reportingName;
			if(EgMainAgent.isPSSignedScriptEnabled)
				 fileScript = EgInstallInfo.getInstallDir()+"/bin/PSSignedScripts/lib/YMRUsrsByActvty.ps1 "+o365UsrName+" "+O365Util.O365Encrypt(o365Password)+" "+proxyUser+" "+
						O365Util.O365Encrypt(proxyPass)+" "+prxyData+" "+toreadDate+" "+reportingName;
			String command = "powershell.exe \"" + fileScript;
			// Run-as is used only when all three domain parameters differ from "none", ignoring
			// case.
			if(!domainUsr.equalsIgnoreCase("none") && !domainPass.equalsIgnoreCase("none") && !domainNam.equalsIgnoreCase("none")) {
				command = runAs+" \"-file "+fileScript+"\"";
			}
								
			ArrayList output = egUtil.getSyncExecOutputLinesForPSCommand(command);
			
			// Element 1 is stderr; it is logged, and processing continues.
			ArrayList errorOutput = (ArrayList)output.get(1);
			if((errorOutput != null) && (errorOutput.size() > 0)){
				logToErrorFile("Error:", entity, errorOutput.toString());
			}
			ArrayList inputOutput = (ArrayList)output.get(0);
			// Without stdout lines there is nothing to parse, so no measure is added.
			if((inputOutput == null) || (inputOutput.size() == 0)){
				logToErrorFile("Error:", entity, errorOutput.toString());
				return;
			}
			String line="";
			Liked = "";
			Posted="";
			Read="";
			for(int i=0;i<inputOutput.size();i++) {			
				line = (String)inputOutput.get(i);
				// A no-data marker only logs the date that follows it.
				if(line.startsWith("thereIs No Data on#")) {
					String date = line.substring("thereIs No Data on#".length()).trim();
					logToErrorFile("INFO", entity, " No Reports Found For Date  >>"+date);
					continue;
				}else if(line.startsWith("ReadDate for the Date#")) {
					// The date text after the marker is trimmed and written to the ini file under
					// YMRAPIReport.
					String date = line.substring("ReadDate for the Date#".length()).trim();
					System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+" INFO YMRUsrsByActTest Showing Reports for Date >>"+date);
					util.writeToFile(readDataFile, "YMRAPIReport", entity, date);
					continue;
				}else if(line.startsWith("Metrics=")) {
					// The replace call removes every "Metrics=" occurrence, not just the prefix.
					// For example, "Metrics=4~1~9" becomes liked 4.0, posted 1.0 and read 9.0,
					// added as one row.
					String metrics[] = line.replace("Metrics=", "").trim().split("~");
					// All three fields are needed; a line with fewer is ignored.
					if(metrics.length > 2) {
						Liked = metrics[0];
						Posted = metrics[1];
						Read = metrics[2];
						ArrayList newRow = new ArrayList();
						newRow.add(new Double(Liked));	
						newRow.add(new Double(Posted));	
						newRow.add(new Double(Read));	
						addNewMeasure(newRow);
					}							
				}
				continue;
			}
		}catch(Exception ex){
			// A bad number or script failure ends the loop here and is logged together with
			// reportingName.
			ex.printStackTrace();
			logToErrorFile("ERROR", entity, "["+reportingName+"]Error occured "+ex);
		}
	}

}
