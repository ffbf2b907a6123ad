/*
 * Collects two group counts for a reporting entity by running a PowerShell script and parsing the
 * lines it prints. The constructor reads the O365, domain and proxy parameters and builds a run-as
 * prefix. computeMeasures then works in order: it may push proxy settings once per process,
 * resolves the initial domain, and reads the last report date from an ini file. It runs the script
 * with those values, writes any date the script reports back into the ini file, and adds one
 * measure row per well-formed Metrics line.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class YMRGroupsTest extends GenericTest {
   
    EgUtilities egUtil = EgUtilities.createInstance();
	O365Util util=	O365Util.getInstance();

	String O365_domain = "";
	 /**
	  * Path built from reportingName; the date stored here is handed to the script and rewritten
	  * from its output, so each run starts from the date the previous run reported.
	  */
	 String readDataFile= EgInstallInfo.getInstallDir()+"/agent/YMR/"+reportingName+"/YMRDataFile.ini";
    String o365UsrName = "";
    String o365Password = "";
	String prxyHost = "";
	String prxyPort ="";
	String proxyUser = "";
	String proxyPass ="";
	
	String toreadDate ="";

	 String domainUsr="";
     String domainPass="";
     String domainNam="";
     String runAs="";
   	String TotalGroups="";
   	String ActiveGroups ="";
   
    HashMap hshmap = new HashMap();
   
 
  


    public YMRGroupsTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
		this.isNewDynamicInfoTest=true;
        this.needAgentlessDD = true;
		 O365_domain = "" ;
        o365UsrName = getValueForParam("O365_User_Name"); 
        o365Password = getValueForParam("O365_Password");
         domainUsr = getValueForParam("Domain_User_Name");
         domainPass = getValueForParam("Domain_Password");
          domainNam = getValueForParam("Domain_Name");
		 prxyHost = getValueForParam("Proxy_Host");
         prxyPort = getValueForParam("Proxy_Port");
         proxyUser = getValueForParam("Proxy_User_Name");
         proxyPass = getValueForParam("Proxy_Password");
         // Prefix that starts powershell through eGRunAS.exe with the domain user, the domain
         // password passed through EgCrypt.oldencrypt, and the domain name; it is used only when
         // all three domain values differ from "none".
         runAs = EgInstallInfo.getInstallDir()+ "/bin/"+"eGRunAS.exe "+domainUsr+" "+EgCrypt.oldencrypt(domainPass)+" "+domainNam+" powershell";
    }
	
	/**
	 * Runs one collection cycle from the command line; null is passed because computeMeasures
	 * never reads the table.
	 */
	public static void main(String[] args){ 
        
        YMRGroupsTest test = new YMRGroupsTest(args);
		test.computeMeasures(null);
	
    }

	@Override
	public void computeMeasures(Hashtable hashtable) {
		 	

			String proxyUrl = "none";

			if(!prxyHost.equalsIgnoreCase("none") && !prxyPort.equalsIgnoreCase("none")) {
				
				proxyUrl = "http://"+prxyHost+":"+prxyPort;
				// Apply the proxy to the IE settings once per agent run
				if(O365Util.isFrstRunIE) {
					// isFrstRunIE is static on O365Util, so clearing it below also keeps other
					// tests in the same process from reapplying the proxy; the signed-script flag
					// chooses the script folder.
					String cmd = EgInstallInfo.getInstallDir()+(EgMainAgent.isPSSignedScriptEnabled ? "/bin/PSSignedScripts/lib/" : "/lib/")+"UpdateIEProxySettings.ps1"+" "+prxyHost+":"+prxyPort;
					
					String runPs = "powershell.exe \""+cmd;
					// The run-as wrapper applies only when none of the three domain values equals
					// "none", ignoring case, and then the script is passed with -file.
					if(!domainUsr.equalsIgnoreCase("none") && !domainPass.equalsIgnoreCase("none") && !domainNam.equalsIgnoreCase("none")){
						
						runPs = runAs+" \""+"-file " +cmd+"\"";	

					
					}
					egUtil.getSyncExecOutputLinesForPSCommand(runPs);
					O365Util.isFrstRunIE = false;
				}

			}
			 // O365_domain starts empty in the constructor, so the lookup runs on the first cycle
			 // and is reused afterwards; an empty result ends the cycle before any script runs.
			 if(O365_domain == null||O365_domain.equals(""))
			 {
				O365_domain = util.getInitialDomain(o365UsrName,o365Password,domainUsr,domainPass,domainNam,proxyUser,proxyPass,prxyHost,prxyPort);
				if (O365_domain.length() == 0) {
					logToErrorFile("ERROR", entity, "YMRGroupsTest - Please check the o365 credentials");
					return;
				}
			 }
			
			 // The date saved for this entity under YMRAPIReport becomes the date argument of the
			 // script.
			 toreadDate = util.readDatefromDataIniFile(readDataFile,entity,"YMRAPIReport");
		try
		{
			 // Arguments are positional and space-separated: user, encrypted O365 password, proxy
			 // user, encrypted proxy password, proxy URL, date, reporting name.
			 String cmd =EgInstallInfo.getInstallDir()+"/lib/YMRGroups.ps1"+" "+o365UsrName+" "+ O365Util.O365Encrypt(o365Password)+" "
            +proxyUser+" "+O365Util.O365Encrypt(proxyPass)+" "+proxyUrl+" "+toreadDate+" "+reportingName;

			if(EgMainAgent.isPSSignedScriptEnabled)
			{
				 cmd =EgInstallInfo.getInstallDir()+"/bin/PSSignedScripts/lib/YMRGroups.ps1"+" "+o365UsrName+" "+ O365Util.O365Encrypt(o365Password)+" "
				+proxyUser+" "+O365Util.O365Encrypt(proxyPass)+" "+proxyUrl+" "+toreadDate+" "+reportingName;

				
				 
			} 
			   String runPs = "powershell.exe \""+cmd;
			   
			if(!domainUsr.equalsIgnoreCase("none") && !domainPass.equalsIgnoreCase("none") && !domainNam.equalsIgnoreCase("none")){
				
				 runPs = runAs+" \""+"-file " +cmd+"\"";	

			
			}		
		// Element 0 of the result is read as output lines and element 1 as error lines; error
		// lines are logged but parsing still goes on.
		ArrayList outputLines = egUtil.getSyncExecOutputLinesForPSCommand(runPs);
		ArrayList errorLines = (ArrayList)outputLines.get(1);
        if(errorLines !=null && errorLines.size() >0)
        {
        	logToErrorFile("Error:", entity, errorLines.toString());
        }	      
        
        outputLines = (ArrayList)outputLines.get(0);	

		  // With no output lines the error text is logged and the cycle ends without measures.
		  if(outputLines ==null ||outputLines.size() == 0)
		  {
			logToErrorFile("Error:", entity, errorLines.toString());
			return;
		  }
		  
		 // Cleared so counts from an earlier cycle are not carried into this one.
		 TotalGroups="";
		 ActiveGroups ="";
	String dtvalue ="";

         for(int i=0;i<outputLines.size();i++)
		 {
		
			String line=(String)outputLines.get(i);
			// A no-data line only logs its date, while a ReadDate line saves its date back to the
			// ini file for the next run.
			if(line.startsWith("thereIs No Data on#"))
			{
				dtvalue=line.substring("thereIs No Data on#".length()).trim();	
			logToErrorFile("INFO",entity," No Reports Found For Date >>"+dtvalue);
			 continue;
            } 
            else if(line.startsWith("ReadDate for the Date#"))
            {
                dtvalue=line.substring("ReadDate for the Date#".length()).trim();	
              System.out.println(new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").format(new Date())+" INFO "+"YMRGroupsTest" + " Showing" + " Reports for Date >>"+dtvalue );
    
               util.writeToFile(readDataFile,"YMRAPIReport",entity,dtvalue);				
				continue;
			}
			else if(line.startsWith("Metrics="))
			{
				 // Values are separated by '~': total groups, active groups
				 line = line.replace("Metrics=" , "").trim();
				// For "Metrics=12~5" this gives ["12","5"], a row of 12.0 total and 5.0 active; a
				// line with fewer than two parts is skipped, and a non-numeric part throws into
				// the catch below.
				String  arr[] = line.split("~");
				if(arr.length > 1)
				{
				  TotalGroups = arr[0];
				  ActiveGroups = arr[1];
				 
 
				ArrayList measure = new ArrayList(); 
				measure.add(new Double(TotalGroups)); 
				measure.add(new Double(ActiveGroups)); 
				// Each valid Metrics line adds its own row, so several such lines give several
				// rows.
				addNewMeasure(measure);
	    }
	}
		 }
		 

	}catch(Exception e){
				// Any failure is printed and logged with the reporting name; rows already added by
				// earlier lines are kept.
				e.printStackTrace();
			logToErrorFile("ERROR", entity, "["+reportingName+"]"+ "Error occured "+ e);
}
		
	}

}
