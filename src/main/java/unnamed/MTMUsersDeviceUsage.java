/*
 * Runs a PowerShell report script for one entity and turns its output into per-descriptor
 * measures. The constructor copies the test parameters into fields and builds the runAs prefix.
 * computeMeasures then does four things in order: it runs the IE proxy script once, looks up the
 * domain if it is blank, and passes the date stored in the data ini file to the report script.
 * Last, it parses the script's stdout. Lines before #MeasuresStart# are info lines and can write a
 * new date back to that ini file. Lines between the markers become measures.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MTMUsersDeviceUsage extends GenericTest
{
	O365Util util = O365Util.getInstance();
	EgUtilities egUtil = EgUtilities.createInstance();
	
	
	String O365_domain = "";
	String O365_user = "";
	String O365_pwd = "";
	
	String proxyUsr = "";
	String proxyPass = "";
	String domainUser = "";
	String domainPwd = "";
	String domainName = "";
	String proxyHst = "";
	String proxyPrt = "";
	String runAs;
	
	/**
	 * Per-reporting-name ini file holding the last date the report script gave back for each
	 * entity. Field initializers run after super(argv) returns, so reportingName is read once the
	 * base class has set it.
	 */
	String readDataFile = EgInstallInfo.getInstallDir()+"/agent/MTM/"+reportingName + "/MTMDataFile.ini";
	
	public MTMUsersDeviceUsage(String[] argv) {
		super(argv);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		// A non-empty value here means computeMeasures skips the initial-domain lookup.
		O365_domain = "none";
		O365_user = getValueForParam("O365_User_Name");
		O365_pwd = getValueForParam("O365_Password");
		
		// Each optional parameter replaces its empty-string default only when it has non-blank
		// text. Missing parameters leave "" rather than null, so the later equalsIgnoreCase calls
		// cannot throw.
		String proxy_user = getValueForParam("Proxy_User_Name");
		if(proxy_user != null && proxy_user.trim().length() > 0)
		{
			proxyUsr = proxy_user;
		}
		
		String proxy_Passowrd = getValueForParam("Proxy_Password");
		if(proxy_Passowrd != null && proxy_Passowrd.trim().length() > 0)
		{
			proxyPass = proxy_Passowrd;
		}
		
		String domain_user = getValueForParam("Domain_User_Name");
		if(domain_user != null && domain_user.trim().length() > 0)
		{
			domainUser = domain_user;
		}
		
		String domain_password = getValueForParam("Domain_Password");
		if(domain_password != null && domain_password.trim().length() > 0)
		{
			domainPwd = domain_password;
		}
		
		String domain_name = getValueForParam("Domain_Name");
		if(domain_name != null && domain_name.trim().length() > 0)
		{
			domainName = domain_name;
		}
		
		String proxy_host = getValueForParam("Proxy_Host");
		if(proxy_host != null && proxy_host.trim().length() > 0)
		{
			proxyHst = proxy_host;
		}
		
		String proxy_port = getValueForParam("Proxy_Port");
		if(proxy_port != null && proxy_port.trim().length() > 0)
		{
			proxyPrt = proxy_port;
		}
		
		// Built once from the constructor-time domain values. It launches powershell under the
		// domain account, with the password passed through EgCrypt.oldencrypt, and is used only
		// when all three domain values are set.
		runAs = (EgInstallInfo.getInstallDir()) + "/bin/eGRunAS.exe " + domainUser +  " " + EgCrypt.oldencrypt(domainPwd) + " " + domainName + " powershell";
	}
	
	@Override
	public void computeMeasures(Hashtable argv0)
	{
		try {
			String none = "none";
			// Only the literal "none" disables this step; an empty host or port still passes the
			// check.
			if(!proxyHst.equalsIgnoreCase(none) && !proxyPrt.equalsIgnoreCase(none))
			{
				
				// isFrstRunIE is a static flag on O365Util and is cleared after one attempt, so
				// the proxy update runs at most once per process.
				if(O365Util.isFrstRunIE)
				{
					String script = EgInstallInfo.getInstallDir() + "/lib/UpdateIEProxySettings.ps1"+" "+proxyHst+":"+proxyPrt;
					if(EgMainAgent.isPSSignedScriptEnabled)
					{
						script = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/UpdateIEProxySettings.ps1"+" "+proxyHst+":"+proxyPrt;
					}
					String command = "powershell.exe \""+script;
					// If any of the three domain values is "none", the script runs directly under
					// powershell.exe. Otherwise it goes through runAs with -file.
					if(!(domainUser.equalsIgnoreCase(none) || domainPwd.equalsIgnoreCase(none) || domainName.equalsIgnoreCase(none)))
					{
						command = runAs + " " +"\"-file "+script+"\"";
					}

					egUtil.getSyncExecOutputLinesForPSCommand(command);
					
					O365Util.isFrstRunIE = false;
				}
			}
			
			if(O365_domain == null || O365_domain.equals(""))
			{
				O365_domain = util.getInitialDomain(O365_user, O365_pwd, domainUser, domainPwd, domainName, proxyUsr, proxyPass, proxyHst, proxyPrt);
				// An empty result means the lookup failed. The run stops after logging, and
				// because O365_domain stays empty the lookup is tried again next run.
				if(O365_domain.length() == 0)
				{		
					String error = "ERROR";
					String errorDesc ="MTMUsersDeviceUsage Test - Please check the O365 credentials";
					logToErrorFile(error, entity, errorDesc);
					return;	
				}
			}			

			// Last date stored for this entity under the MTMAPIReport key; it becomes the fifth
			// script argument.
			String readfromDataFile = util.readDatefromDataIniFile(readDataFile,entity,"MTMAPIReport");
			
			// Arguments in order: user, encrypted password, proxy user, encrypted proxy password,
			// read date, host:port, reporting name.
			String serviceurl = EgInstallInfo.getInstallDir() + "\\lib\\MTMUsersDeviceUsage.ps1\" " + O365_user + " " + (O365Util.O365Encrypt(O365_pwd)) + " " + proxyUsr + " " + (O365Util.O365Encrypt(proxyPass)) + " " + readfromDataFile + " " + proxyHst + ":" + proxyPrt + " " + reportingName ;
			if(EgMainAgent.isPSSignedScriptEnabled)
			{
				serviceurl = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/MTMUsersDeviceUsage.ps1\" " + O365_user + " " + (O365Util.O365Encrypt(O365_pwd)) + " " + proxyUsr + " " + (O365Util.O365Encrypt(proxyPass)) + " " + readfromDataFile + " " + proxyHst + ":" + proxyPrt + " " + reportingName;
			}
			
			String command = "powershell.exe \""+serviceurl;
			// Same launch choice as for the proxy script above.
			if(!(domainUser.equalsIgnoreCase(none) || domainPwd.equalsIgnoreCase(none) || domainName.equalsIgnoreCase(none)))
			{
				command = runAs + " " +"\"-file "+serviceurl+"\"";
			}
			// Index 0 holds stdout lines and index 1 holds error lines. Errors are only printed,
			// and parsing goes on with whatever stdout exists.
			ArrayList pslines = egUtil.getSyncExecOutputLinesForPSCommand( command );						
			ArrayList<String> errList = (ArrayList<String>)pslines.get( 1 );
			if(errList != null && errList.size() > 0){
				System.err.println("[MTMUsersDeviceUsage Test]: Error occured in User activity user details test " + errList);
			}
			ArrayList<String> datalist = (ArrayList<String>)pslines.get( 0 );			
			if(datalist == null || datalist.size() == 0){
				System.err.println("[MTMUsersDeviceUsage Test]: No User activity details information found");
				return;
			}
		
			// Without the markers all lines are info lines and there are no measures.
			int start = datalist.indexOf("#MeasuresStart#"), end = datalist.indexOf("#MeasuresEnd#");
			// Example: for [a, #MeasuresStart#, x, #MeasuresEnd#] the info part is [a] and the
			// measure part is [x]. If a start marker has no end marker after it, there are no
			// measures.
			List<String> actualPowershellReadOutput = datalist.subList(0, start > -1 ? start : datalist.size());				
			List<String> actualPowershellOutput = (start > -1 && end > start) ? datalist.subList(start + 1, end) : new ArrayList<String>();
			
			for(int i=0; i<actualPowershellReadOutput.size(); i++){
				String data = actualPowershellReadOutput.get(i);
				// Lines with neither known prefix are ignored.
				if(data.startsWith("thereIs No Data on#")){
					String date = data.substring("thereIs No Data on#".length()).trim();
					logToErrorFile("INFO", entity, " No Reports Found for Date >>" + date);
				}
				else if(data.startsWith("ReadDate for the Date#")){
					String date = data.substring("ReadDate for the Date#".length()).trim();
					System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " INFO MTMUsersDeviceUsage Showing Reports for Date >>"+ date);
					// Writing the date here is what moves the stored read date forward for the
					// next run.
					util.writeToFile(readDataFile,"MTMAPIReport",entity,date);			
				}	
			}
			
			if(actualPowershellOutput.isEmpty() || actualPowershellOutput.size() <= 0){
				return;
			}
			else{
				for(int i=0; i<actualPowershellOutput.size(); i++){
					String data = actualPowershellOutput.get(i);
					// Each line is name#v1#v2#v3#v4#v5#v6. For example, Phone#12#4#0#1#2#5 adds
					// descriptor Phone with six values. Fewer than seven fields, or a non-numeric
					// field, throws into the catch, and the remaining lines are not parsed.
					if(data.contains("#")){
						String data_array[] = data.split("#");

						ArrayList measureValues = new ArrayList();
						measureValues.add(new Double(data_array[1].trim()));
						measureValues.add(new Double(data_array[2].trim()));
						measureValues.add(new Double(data_array[3].trim()));
						measureValues.add(new Double(data_array[4].trim()));
						measureValues.add(new Double(data_array[5].trim()));
						measureValues.add(new Double(data_array[6].trim()));
						
						addNewMeasure(data_array[0],measureValues);
					}
				}
			}

		}
		catch (Exception e) {
			// Measures already added before the failure stay added; the error is also written to
			// the error file with the reporting name.
			e.printStackTrace();
			System.err.println("MTMUsersDeviceUsage Test : "+e.getMessage());
			String error = "[" +reportingName+ "]"+"Error occured " + e;
			logToErrorFile("ERROR", entity, error);
		}
	}
	/**
	 * Runs one collection, passing the command-line arguments as test parameters. The null table
	 * is never read by computeMeasures.
	 */
	public static void main(String[] args)
	{
		MTMUsersDeviceUsage t = new MTMUsersDeviceUsage(args);
		t.computeMeasures(null);
	}
}
