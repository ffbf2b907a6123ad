/*
 * Gathers ODB report measures by running the ODBUsersDetails.ps1 PowerShell script and turning its
 * output lines into measures. The constructor reads credentials and proxy settings from test
 * parameters and prepares a run-as prefix. computeMeasures then sets IE proxy settings once per
 * process and resolves the tenant's initial domain. Next it reads the last report dates from an
 * ini file, runs the script, writes the returned dates back to the same ini keys, and groups
 * values by measure name in hshmap before calling addNewMeasure. freeTest clears hshmap, which
 * computeMeasures only appends to.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

  public class ODBUsersDetails extends GenericTest {
  EgUtilities egUtil = EgUtilities.createInstance();
  O365Util util = O365Util.getInstance();
  String O365_domain = "";
  /**
   * Both data-file fields resolve to the same ini path under the agent's ODB folder for this
   * reportingName. The two report dates are kept apart by key (entity plus _UsersUsage or
   * _UsersActvtyDtl), not by file.
   */
  String readDataFile_UsersUsage = EgInstallInfo.getInstallDir() + "/agent/ODB/" + this.reportingName + "/ODBDataFile.ini";
  String readDataFile_UsersActvtyDtl = EgInstallInfo.getInstallDir() + "/agent/ODB/" + this.reportingName + "/ODBDataFile.ini";
  String o365UsrName = "";
  String o365Password = "";
  String prxyHost = "";
  String prxyPort = "";
  String proxyUser = "";
  String proxyPass = "";
  String toreadDate_UsersUsage = "";
  String toreadDate_UsersActvtyDtl = "";
  String domainUsr = "";
  String domainPass = "";
  String domainNam = "";
  String runAs = "";
  /**
   * Maps each measure name to an ArrayList of Double values in the order the script printed them.
   * It persists across computeMeasures calls until freeTest replaces it.
   */
  HashMap hshmap = new HashMap();

  public ODBUsersDetails(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    this.isNewDynamicInfoTest = true;
    this.needAgentlessDD = true;
    this.O365_domain = "";
    this.o365UsrName = getValueForParam("O365_User_Name");
    this.o365Password = getValueForParam("O365_Password");
    this.domainUsr = getValueForParam("Domain_User_Name");
    this.domainPass = getValueForParam("Domain_Password");
    this.domainNam = getValueForParam("Domain_Name");

    this.prxyHost = getValueForParam("Proxy_Host");
    this.prxyPort = getValueForParam("Proxy_Port");
    this.proxyUser = getValueForParam("Proxy_User_Name");
    this.proxyPass = getValueForParam("Proxy_Password");
    // Run-as prefix: the domain password goes through EgCrypt.oldencrypt, and the trailing
    // powershell token is later followed by a quoted -file argument.
    String runAsCommand = EgInstallInfo.getInstallDir() + "/bin/eGRunAS.exe " + this.domainUsr + " " + EgCrypt.oldencrypt(this.domainPass) + " " + this.domainNam + " powershell";
    this.runAs = runAsCommand;
  }

  /**
   * Standalone entry point that runs one collection with no parameter table.
   */
  public static void main(String[] args) {
    ODBUsersDetails test = new ODBUsersDetails(args);
    test.computeMeasures(null);
  }

  @Override
  public void computeMeasures(Hashtable params) {
    String proxyUrl = "none";
    // A proxy URL is built only when neither host nor port is the literal none (case ignored);
    // otherwise the script receives the word none.
    if ((!this.prxyHost.equalsIgnoreCase("none")) && (!this.prxyPort.equalsIgnoreCase("none"))) {
      proxyUrl = "http://" + this.prxyHost + ":" + this.prxyPort;
      // isFrstRunIE is a static flag on O365Util, so the IE proxy script runs at most once per
      // process across all instances. It is cleared right after the script call returns.
      if(this.util.isFrstRunIE){
        String scriptPath = EgInstallInfo.getInstallDir() + "/lib/UpdateIEProxySettings.ps1 " + this.prxyHost + ":" + this.prxyPort;
        if(EgMainAgent.isPSSignedScriptEnabled){
          scriptPath = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/UpdateIEProxySettings.ps1 " + this.prxyHost + ":" + this.prxyPort;
        }
        String command="powershell.exe \""+scriptPath;
        
        // Only when all three domain parameters are set does the script go through the run-as
        // wrapper; if any one is none, powershell.exe is called directly.
        if ((!this.domainUsr.equalsIgnoreCase("none")) && (!this.domainPass.equalsIgnoreCase("none")) && (!this.domainNam.equalsIgnoreCase("none"))) {
          command=this.runAs+" \"-file "+scriptPath +"\"";
        }
        this.egUtil.getSyncExecOutputLinesForPSCommand(command);
        O365Util.isFrstRunIE=false;
      }
    }
    // The initial domain is looked up once and cached in O365_domain. An empty result is logged as
    // a credential problem and skips the whole collection for this run.
    if ((this.O365_domain == null) || (this.O365_domain.equals(""))) {
      this.O365_domain = this.util.getInitialDomain(this.o365UsrName, this.o365Password, this.domainUsr, this.domainPass, this.domainNam, this.proxyUser, this.proxyPass, this.prxyHost, this.prxyPort);
      if (this.O365_domain.length() == 0) {
        logToErrorFile("ERROR", this.entity, "ODBUsersDetails - Please check the o365 credentials");
        return;
      }
    }
    // These dates act as checkpoints: they are handed to the script as arguments and replaced
    // below by whatever date the script reports reading.
    this.toreadDate_UsersUsage = this.util.readDatefromDataIniFile(this.readDataFile_UsersUsage, this.entity + "_UsersUsage", "ODBAPIReport");
    this.toreadDate_UsersActvtyDtl=this.util.readDatefromDataIniFile(this.readDataFile_UsersActvtyDtl, this.entity + "_UsersActvtyDtl", "ODBAPIReport");
    try {
       String scriptCommand = 
           EgInstallInfo.getInstallDir() + "/lib/ODBUsersDetails.ps1 " + this.o365UsrName + " " + O365Util.O365Encrypt(this.o365Password)
                   + " " + this.proxyUser + " " + O365Util.O365Encrypt(this.proxyPass) + " " + proxyUrl+ " "+this.toreadDate_UsersUsage
                   + " "+this.toreadDate_UsersActvtyDtl+ " "+this.reportingName;
       if(EgMainAgent.isPSSignedScriptEnabled){
         scriptCommand = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/ODBUsersDetails.ps1 " + this.o365UsrName + " " + O365Util.O365Encrypt(this.o365Password)
           + " " + this.proxyUser + " " + O365Util.O365Encrypt(this.proxyPass) + " " + proxyUrl+ " "+this.toreadDate_UsersUsage
           + " "+this.toreadDate_UsersActvtyDtl+ " "+this.reportingName;
       }
      
       String command="powershell.exe \""+scriptCommand;
       
       if ((!this.domainUsr.equalsIgnoreCase("none")) && (!this.domainPass.equalsIgnoreCase("none")) && (!this.domainNam.equalsIgnoreCase("none"))) {
         command=this.runAs+" \"-file "+scriptCommand+"\"";
       }
             
        // index 0 holds the output lines, index 1 the error lines
        ArrayList output = this.egUtil.getSyncExecOutputLinesForPSCommand(command);
        // Error lines are logged but do not stop processing; only a null or empty output list ends
        // the run early.
        ArrayList errorLines = (ArrayList)output.get(1);
        if ((errorLines != null) && (errorLines.size() > 0)) {
            logToErrorFile("Error:", this.entity, errorLines.toString());
        }
        ArrayList outputLines = (ArrayList)output.get(0);
        if ((outputLines == null) || (outputLines.size() == 0)) {
            logToErrorFile("Error:", this.entity, errorLines.toString());
            return;
        }
          String unused = "";
          
          for (int i = 0; i < outputLines.size(); i++) {
              String measureName;
              String prefix;
              String[] values;
              String line = (String) outputLines.get(i);
              // Each output line is matched by prefix, and lines matching none of the five markers
              // are ignored.
              if (line.startsWith("thereIs No UsersUsage Data on#")) {

                  line = line.substring("thereIs No UsersUsage Data on#".length()).trim();
                  logToErrorFile("INFO", this.entity, " No Reports Found for Date >>" + line);

              } else if (line.startsWith("ReadDate of UsersUsage Data on#")) {

                  line = line.substring("ReadDate of UsersUsage Data on#".length()).trim();
                  System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " INFO ODBUsersDetails Showing Reports of UsersUsage for Date >>" + line);
                  // Persisting the read date under entity_UsersUsage means the next run passes it
                  // back to the script as its starting date.
                  this.util.writeToFile(this.readDataFile_UsersUsage, "ODBAPIReport", this.entity + "_UsersUsage", line);

              } else if (line.startsWith("thereIs No UsersActvtyDtl Data on#")) {

                line = line.substring("thereIs No UsersActvtyDtl Data on#".length()).trim();
                logToErrorFile("INFO", this.entity, " No Reports Found for Date >>" + line);

              } else if (line.startsWith("ReadDate of UsersActvtyDtl Data on#")) {
                  
                  line = line.substring("ReadDate of UsersActvtyDtl Data on#".length()).trim();
                  System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " INFO ODBUsersDetails Showing Reports of UsersActvtyDtl for Date >>" + line);
                  this.util.writeToFile(this.readDataFile_UsersActvtyDtl, "ODBAPIReport", this.entity + "_UsersActvtyDtl", line);

              } else if (line.startsWith("info&Measures=")) {

                  // format: <name>~<value>~<value>...
                  line = line.substring("info&Measures=".length()).trim();
                  // Example: info&Measures=Files~3~5 gives measureName Files and, after every
                  // Files~ occurrence is removed, values [3, 5]. A line without ~ makes
                  // substring(0, -1) throw, and a non-numeric value makes new Double throw; either
                  // lands in the catch below.
                  measureName = line.substring(0, line.indexOf("~"));
                  prefix = measureName + "~";
                  line = line.replace(prefix, "");
                  values = line.split("~");

                  for (int j = 0; j < values.length; ++j) {
                      
                      // Repeated lines for the same measure name append to the existing list
                      // rather than replacing it, so values from several lines accumulate in
                      // order.
                      if (this.hshmap.containsKey(measureName)) {
                          
                          ((ArrayList) this.hshmap.get(measureName)).add(new Double(values[j]));
                      } else {
                          ArrayList measureValues = new ArrayList();
                          measureValues.add(new Double(values[j]));
                          this.hshmap.put(measureName, measureValues);
                      }

                  }
              }
          }
          
          

          // Each measure name becomes one measure whose values are the collected Doubles. HashMap
          // iteration gives no fixed order of names.
          for (Iterator it = this.hshmap.keySet().iterator(); it.hasNext();) {
              String measureName = it.next().toString();
      
              addNewMeasure(measureName, (ArrayList) this.hshmap.get(measureName));
          }
      
       
       
    }catch (Exception e)
    {
    // Any exception from building the command, running the script or parsing is printed and logged
    // with reportingName, and measures not yet added in this run are dropped.
    e.printStackTrace();
    logToErrorFile("ERROR",this.entity,"["+this.reportingName+ "]Error occured "+ e );
    
    }


  }   
  @Override
  public void freeTest() 
  {
      // Replacing the map discards values gathered in the last run, since computeMeasures appends
      // to existing lists without clearing them.
      this.hshmap = new HashMap();
  }



}
