/*
 * Runs a PowerShell script that reports two data sets, user activity and device usage, for one
 * entity and turns tagged output lines into measures. The constructor reads parameters and builds
 * the run-as prefix. computeMeasures may apply the proxy setup once per process, resolves the
 * domain, reads the two last-processed dates from one data file under separate keys, and runs the
 * script. Read-date lines store new dates for the next run, and measure lines are gathered into a
 * map by name and added as measures after the loop. freeTest replaces that map, so it must run
 * between passes or values pile up.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MTMUsersDetails extends GenericTest {

	EgUtilities egUtil = EgUtilities.createInstance();
	O365Util util = O365Util.getInstance();

	String O365_domain = "";

	/**
	 * Both data file fields name the same file, and the two dates are kept apart by the entity
	 * suffixes _UsersActvty and _UsersDevUsage used for reading and writing.
	 */
	String readDataFile_UsersActvty = EgInstallInfo.getInstallDir() + "/agent/MTM/" + reportingName + "/MTMDataFile.ini";

	String readDataFile_UsersDevUsage = EgInstallInfo.getInstallDir() + "/agent/MTM/" + reportingName + "/MTMDataFile.ini";

	String o365UsrName = "", o365Password = "", prxyHost = "", prxyPort = "";
	String proxyUser = "", proxyPass = "";
	String toreadDate_UsersActvty = "", toreadDate_UsersDevUsage = "";
	String domainUsr = "";
	String domainPass = "";
	String domainNam = "";
	String runAs = "";
	
	/**
	 * Maps a measure name to an ArrayList of Double values; computeMeasures fills it and freeTest
	 * replaces it.
	 */
	HashMap hshmap = new HashMap();

	/**
	 * Parameters are stored exactly as returned, with no blank-to-default step.
	 */
	public MTMUsersDetails(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		O365_domain = "";
		o365UsrName = this.getValueForParam("O365_User_Name");
		o365Password = this.getValueForParam("O365_Password");
		domainUsr = this.getValueForParam("Domain_User_Name");
		domainPass = this.getValueForParam("Domain_Password");
		domainNam = this.getValueForParam("Domain_Name");
		prxyHost = this.getValueForParam("Proxy_Host");
		prxyPort = this.getValueForParam("Proxy_Port");
		proxyUser = this.getValueForParam("Proxy_User_Name");
		proxyPass = this.getValueForParam("Proxy_Password");
		// The run-as prefix is used only when all three domain values differ from none, ignoring
		// case.
		runAs = EgInstallInfo.getInstallDir() + "/bin/eGRunAS.exe "+domainUsr+" "+EgCrypt.oldencrypt(domainPass)+" "+domainNam+" powershell";
		
	}

	// main method
	public static void main(String arg[]) {
		// Builds the test from command-line arguments and runs one pass, and the null is fine
		// because computeMeasures does not read userArgs.
		MTMUsersDetails test = new MTMUsersDetails(arg);
		test.computeMeasures(null);

	}

	@Override
	public void computeMeasures(Hashtable userArgs) {
		String proxyUrl = "none";
		if (!prxyHost.equalsIgnoreCase("none") && !prxyPort.equalsIgnoreCase("none")) {
			proxyUrl = "http://" + prxyHost + ":" + prxyPort;
			// The static flag is shared by every test in the process and is cleared after the
			// first run, so the proxy script runs at most once.
			if (O365Util.isFrstRunIE) {
				String psFile = EgInstallInfo.getInstallDir() + "/lib/UpdateIEProxySettings.ps1" + " " + prxyHost + ":" + prxyPort;
				
				if (EgMainAgent.isPSSignedScriptEnabled)
				{
					psFile = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/UpdateIEProxySettings.ps1" + " " + prxyHost + ":" + prxyPort;
				}
				String psCmd = "powershell.exe \"" + psFile;
				if (!domainUsr.equalsIgnoreCase("none") && !domainPass.equalsIgnoreCase("none") && !domainNam.equalsIgnoreCase("none")) {
					psCmd = runAs + " " + "\"-file " + psFile + "\"";
				}
				egUtil.getSyncExecOutputLinesForPSCommand(psCmd);
				O365Util.isFrstRunIE = false;
			}
		}

		// An empty lookup result ends the run before the dates are read or the script runs.
		if (O365_domain == null || O365_domain.equals("")) {
			O365_domain = util.getInitialDomain(o365UsrName, o365Password, domainUsr, domainPass, domainNam, proxyUser, proxyPass, prxyHost, prxyPort);
			if (O365_domain.length() == 0) {
				logToErrorFile("ERROR", entity, "MTMUsersDetails - Please check the o365 credentials");
				return;
			}
		}

		// Each call reads the date the previous run stored under its own key, and both go to the
		// script with activity first.
		toreadDate_UsersActvty = util.readDatefromDataIniFile(readDataFile_UsersActvty, entity + "_UsersActvty", "MTMAPIReport");

		toreadDate_UsersDevUsage = util.readDatefromDataIniFile(readDataFile_UsersDevUsage, entity + "_UsersDevUsage", "MTMAPIReport");

		
		try {
			String psFile = EgInstallInfo.getInstallDir() + "/lib/MTMUsersDetails.ps1" + " " + o365UsrName + " " + O365Util.O365Encrypt(o365Password) + " " + proxyUser + " "
					+ O365Util.O365Encrypt(proxyPass) + " " + proxyUrl + " " + toreadDate_UsersActvty + " " + toreadDate_UsersDevUsage + " " + reportingName;

			if (EgMainAgent.isPSSignedScriptEnabled)
			{
				psFile = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/MTMUsersDetails.ps1" + " " + o365UsrName + " " + O365Util.O365Encrypt(o365Password) + " " + proxyUser + " "
						+ O365Util.O365Encrypt(proxyPass) + " " + proxyUrl + " " + toreadDate_UsersActvty + " " + toreadDate_UsersDevUsage + " " + reportingName;
			}
			
			String psCmd = "powershell.exe \"" + psFile;
			if (!domainUsr.equalsIgnoreCase("none") && !domainPass.equalsIgnoreCase("none") && !domainNam.equalsIgnoreCase("none")) {
				psCmd = runAs + " " + "\"-file " + psFile + "\"";
			}
			// Index 0 holds stdout lines and index 1 holds error lines, and error lines are logged
			// while parsing continues.
			ArrayList output = egUtil.getSyncExecOutputLinesForPSCommand(psCmd);
			ArrayList errorLines = (ArrayList) output.get(1);
			if (errorLines != null && errorLines.size() > 0) {
				logToErrorFile("Error:", entity, errorLines.toString());
			}

			ArrayList outputlines = (ArrayList) output.get(0);

			// With no stdout there is nothing to parse, so the run ends with no measures added.
			if (outputlines == null || outputlines.size() == 0) {
				logToErrorFile("Error:", entity, errorLines.toString());
				return;
			}
			String ssOne = "";
			for (int y = 0; y < outputlines.size(); y++) {
				ssOne = (String) outputlines.get(y);
				// Each branch strips its prefix and #. No-data lines are only logged, while
				// read-date lines save the date under the matching key so the next run starts from
				// it.
				if (ssOne.startsWith("thereIs No UsersActvty Data on" + "#")) {
					ssOne = ssOne.substring("thereIs No UsersActvty Data on#".length()).trim();
					logToErrorFile("INFO", entity, " No Reports Found for Date >>" + ssOne);
				} else if (ssOne.startsWith("ReadDate of UsersActvty Data on" + "#")) {
					ssOne = ssOne.substring("ReadDate of UsersActvty Data on#".length()).trim();
					System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + "INFO MTMUsersDetails Showing Reports of UsersActvty for Date >>" + ssOne);
					util.writeToFile(readDataFile_UsersActvty, "MTMAPIReport", entity + "_UsersActvty", ssOne);
				} else if (ssOne.startsWith("thereIs No UsersDevUsage Data on" + "#")) {
					ssOne = ssOne.substring("thereIs No UsersDevUsage Data on#".length()).trim();
					logToErrorFile("INFO", entity, " No Reports Found for Date >>" + ssOne);
				} else if (ssOne.startsWith("ReadDate of UsersDevUsage Data on" + "#")) {
					ssOne = ssOne.substring("ReadDate of UsersDevUsage Data on#".length()).trim();
					System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + "INFO MTMUsersDetails Showing Reports of UsersDevUsag for Date >>" + ssOne);
					util.writeToFile(readDataFile_UsersDevUsage, "MTMAPIReport", entity + "_UsersDevUsage", ssOne);
				} else if (ssOne.startsWith("info&Measures=")) {
					ssOne = ssOne.substring("info&Measures=".length()).trim(); 
					String mName=ssOne.substring(0, ssOne.indexOf("~"));
					// replace removes every occurrence of the name followed by ~, which leaves
					// only the tilde-separated values.
					String cutSpace=ssOne.replace(mName+"~", "");
					String[] ssTwo=cutSpace.split("~");
					for(int y1=0;y1<ssTwo.length;y1++){
						// Repeated lines for the same name append to one list, so that measure
						// gets all their values in line order.
						if(hshmap.containsKey(mName)){
							((ArrayList)hshmap.get(mName)).add(new Double(ssTwo[y1]));
						}else{
							ArrayList values=new ArrayList();
							values.add(new Double(ssTwo[y1]));
							hshmap.put(mName,values );
						}
					}
				}
			}
			
			// Each name becomes one measure, and HashMap iteration sets the order, so measures are
			// added in no fixed order.
			Set keySet = hshmap.keySet();
			Iterator itr = keySet.iterator();
			while (itr.hasNext()) {
				String key = itr.next().toString();
				addNewMeasure(key, ((ArrayList)hshmap.get(key)));
			}
		} catch (Exception e) {
			// Nothing is added when a failure happens inside the loop, because adding comes only
			// after it, yet the partial values stay in the map until freeTest.
			e.printStackTrace();
			logToErrorFile("ERROR", entity, "[" + reportingName + "]" + "Error occured " + e);
		}
	}

	@Override
	public void freeTest() {
		// A fresh map drops the values gathered in the last pass, so the next computeMeasures
		// starts empty.
		hshmap = new HashMap();

	}

}
