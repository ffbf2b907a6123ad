/*
 * Runs a PowerShell report script for one monitored entity and turns its output into per-row
 * measures. The constructor reads credentials and proxy settings from test parameters and builds a
 * run-as command prefix once. computeMeasures may run a proxy setup script once per process, then
 * runs the report script with the last stored read date and parses its stdout. Status lines before
 * a start marker can store a new read date in the data file for the next run, and lines between
 * the start and end markers become measures.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MTMUsersActvtyDtl extends GenericTest

{

	O365Util util = O365Util.getInstance();
	EgUtilities egUtil = EgUtilities.createInstance();

	/**
	 * Each parameter-backed setting stays an empty string unless its parameter is non-blank, and
	 * later checks treat the string none, in any case, as not set.
	 */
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
	 * Field initializers run after super(args) returns, so reportingName is whatever the
	 * superclass constructor left, giving one data file per reporting name.
	 */
	String readDataFile = EgInstallInfo.getInstallDir() + "/agent/MTM/" + reportingName + "/MTMDataFile.ini";

	// constructor to initialize the o365 credentials
	public MTMUsersActvtyDtl(String args[]) {
		super(args);
		this.setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		// While this is non-empty, computeMeasures skips the domain lookup.
		O365_domain = "none";
		O365_user = this.getValueForParam("O365_User_Name");
		O365_pwd = this.getValueForParam("O365_Password");
		String proxyUserNm = this.getValueForParam("Proxy_User_Name");
		if (proxyUserNm != null && proxyUserNm.trim().length() > 0) {
			proxyUsr = proxyUserNm;
		}
		String proxyPassword = this.getValueForParam("Proxy_Password");
		if (proxyPassword != null && proxyPassword.trim().length() > 0) {
			proxyPass = proxyPassword;
		}
		String dUserNm = this.getValueForParam("Domain_User_Name");
		if (dUserNm != null && dUserNm.trim().length() > 0) {
			domainUser = dUserNm;
		}
		String dPasswd = this.getValueForParam("Domain_Password");
		if (dPasswd != null && dPasswd.trim().length() > 0) {
			domainPwd = dPasswd;
		}
		String dName = this.getValueForParam("Domain_Name");
		if (dName != null && dName.trim().length() > 0) {
			domainName = dName;
		}
		String proxyhst = this.getValueForParam("Proxy_Host");
		if (proxyhst != null && proxyhst.trim().length() > 0) {
			proxyHst = proxyhst;
		}
		String proxyprt = this.getValueForParam("Proxy_Port");
		if (proxyprt != null && proxyprt.trim().length() > 0) {
			proxyPrt = proxyprt;
		}
		// Built once from the domain fields as they stand after the checks above, and used only
		// when all three domain values differ from none.
		runAs = EgInstallInfo.getInstallDir() + "/bin/eGRunAS.exe "+domainUser+" "+EgCrypt.oldencrypt(domainPwd)+" "+domainName+" powershell";
	}

	@Override
	public void computeMeasures(Hashtable userArgs) {
		try {
			// The proxy script runs only when both host and port are set, and at most once per
			// process, because the static flag on O365Util is shared by every test in the JVM and
			// is cleared right after.
			if (!proxyHst.equalsIgnoreCase("none") && !proxyPrt.equalsIgnoreCase("none")) {
				if (O365Util.isFrstRunIE) {
					String psFile = EgInstallInfo.getInstallDir() + "/lib/UpdateIEProxySettings.ps1" + " " + proxyHst + ":" + proxyPrt;
					// With signed scripts enabled, the same script is taken from the signed-script
					// folder instead.
					if (EgMainAgent.isPSSignedScriptEnabled)
					{
						psFile = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/UpdateIEProxySettings.ps1" + " " + proxyHst + ":" + proxyPrt;
					}
					String psCmd = "powershell.exe \"" + psFile;
					if (!domainUser.equalsIgnoreCase("none") && !domainPwd.equalsIgnoreCase("none") && !domainName.equalsIgnoreCase("none")) {
						psCmd = runAs + " " + "\"-file " + psFile + "\"";
					}
					egUtil.getSyncExecOutputLinesForPSCommand(psCmd);
					O365Util.isFrstRunIE = false;

				}
			}

			// An empty lookup result ends the run before any report script is started, so no
			// measures are added.
			if (O365_domain == null || O365_domain.equals("")) {
				O365_domain = util.getInitialDomain(O365_user, O365_pwd, domainUser, domainPwd, domainName, proxyUsr, proxyPass, proxyHst, proxyPrt);
				if (O365_domain.length() == 0) {
					logToErrorFile("ERROR", entity, "MTMUsersActvtyDtl Test - Please check the O365 credentials");
					return;
				}
			}

			// This is the date stored by the previous run under this entity, and it is passed to
			// the script as its read date.
			String readdate = util.readDatefromDataIniFile(readDataFile, entity, "MTMAPIReport");

			String psFile = EgInstallInfo.getInstallDir() + "\\lib\\MTMUsersActvtyDtl.ps1\" " + O365_user + " " + O365Util.O365Encrypt(O365_pwd) + " " + proxyUsr + " " + O365Util.O365Encrypt(proxyPass)
					+ " " + readdate + " " + proxyHst + ":" + proxyPrt + " " + reportingName;
			if (EgMainAgent.isPSSignedScriptEnabled)
			{
				psFile = EgInstallInfo.getInstallDir() + "/bin/PSSignedScripts/lib/MTMUsersActvtyDtl.ps1\" " + O365_user + " " + O365Util.O365Encrypt(O365_pwd) + " " + proxyUsr + " " + O365Util.O365Encrypt(proxyPass)
						+ " " + readdate + " " + proxyHst + ":" + proxyPrt + " " + reportingName;
			}
			String psCmd = "powershell.exe \"" + psFile;
			if (!domainUser.equalsIgnoreCase("none") && !domainPwd.equalsIgnoreCase("none") && !domainName.equalsIgnoreCase("none")) {
				psCmd = runAs + " " + "\"-file " + psFile + "\"";
			}
			// The result holds stdout lines at index 0 and error lines at index 1, and error lines
			// are only printed, so parsing goes on.
			ArrayList output = egUtil.getSyncExecOutputLinesForPSCommand(psCmd);
			ArrayList errorLines = (ArrayList) output.get(1);
			if (errorLines != null && errorLines.size() > 0) {
				System.err.println("[MTMUsersActvtyDtl]: Error occured in User activity user details test " + errorLines);
			}

			ArrayList outputlines = (ArrayList) output.get(0);
			if (outputlines != null && outputlines.size() != 0) {
				// Without the markers all lines are info lines and there are no measures.
				int start = outputlines.indexOf("#MeasuresStart#"), end = outputlines.indexOf("#MeasuresEnd#");
				// subList returns views backed by outputlines; for example, lines a,
				// #MeasuresStart#, u1#3#0#2#1#5, #MeasuresEnd# give info a and Metrics
				// u1#3#0#2#1#5, and an end marker at or before the start gives no measures.
				List info = outputlines.subList(0, start > -1 ? start : outputlines.size());
				List Metrics = (start > -1 && end > start) ? outputlines.subList(start + 1, end) : new ArrayList();
				String ssOne = "";
				for (int n = 0; n < info.size(); n++) {
					ssOne = (String) info.get(n);
					// The text after the prefix and # is the date that had no data, and it is only
					// logged.
					if (ssOne.startsWith("thereIs No Data on" + "#")) {
						ssOne = ssOne.substring("thereIs No Data on#".length()).trim();
						logToErrorFile("INFO", entity, " No Reports Found for Date >>" + ssOne);
					} else if (ssOne.startsWith("ReadDate for the Date" + "#")) {
						// The date after the prefix is written back under this entity, so the next
						// run's readDatefromDataIniFile call returns it.
						ssOne = ssOne.substring("ReadDate for the Date#".length()).trim();
						System.out.println(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + "INFO MTMUsersActvtyDtl Showing Reports for Date >>" + ssOne);
						util.writeToFile(readDataFile, "MTMAPIReport", entity, ssOne);
					}
				}

				if (!Metrics.isEmpty() && Metrics.size() > 0) {
					for (int m = 0; m < Metrics.size(); m++) {
						ssOne = (String) Metrics.get(m);
						// Lines without # are skipped.
						if (ssOne.contains("#")) {
							// Field 0 is the measure name and fields 1 to 5 are its values; for
							// example, u1#3#0#2#1#5 adds u1 with 3.0, 0.0, 2.0, 1.0, 5.0. Extra
							// fields are ignored, and fewer fields or a non-number throws, so the
							// catch ends parsing and the remaining lines are lost.
							String[] ssThree = ssOne.split("#");
							ArrayList values = new ArrayList<>();
							values.add(new Double(ssThree[1].trim()));
							values.add(new Double(ssThree[2].trim()));
							values.add(new Double(ssThree[3].trim()));
							values.add(new Double(ssThree[4].trim()));
							values.add(new Double(ssThree[5].trim()));
							addNewMeasure(ssThree[0], values);

						}
					}
				}
			}
			else {
				System.err.println("[MTMUsersActvtyDtl]: " + "No User activity details information found");
			}
		}
		catch (Exception e) {
			// Any failure, including a parse error partway through the metric lines, is printed
			// and logged, and measures already added stay.
			e.printStackTrace();
			System.err.println("MTMUsersActvtyDtl Test : " + e.getMessage());
			logToErrorFile("ERROR", entity, "[" + reportingName + "]" + "Error occured " + e);
		}
	}

	/**
	 * Builds the test from command-line parameters and runs one pass, and the null is fine because
	 * computeMeasures never reads userArgs.
	 */
	public static void main(String[] args) {
		MTMUsersActvtyDtl test = new MTMUsersActvtyDtl(args);
		test.computeMeasures(null);
	}

}
