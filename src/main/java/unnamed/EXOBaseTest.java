/*
 * Collects the Exchange Online and domain account parameters and launches the PowerShell script
 * that writes the mailbox CSV. Missing or blank parameters become the text "none".
 * getMailBoxBasedCSV checks those values to choose between calling powershell.exe directly and
 * going through eGRunAS.exe as the domain user. The script's output is not read.
 */
package unnamed;

import com.egurkha.util.EgUtilities;

/*
* Base of the Exchange Online tests: the account, domain and proxy
* parameters, and the mailbox CSV that EXOMailBoxCSV.ps1 writes.
*/
public abstract class EXOBaseTest extends GenericTest
{
	String xchngUserName = null;
	String xchngPwd = null;
	String domainUser = null;
	String domainPwd = null;
	String domainName = null;
	String proxyHst = null;
	String proxyPrt = null;
	String egInstallPath = null;
	String runAs = null;

	public EXOBaseTest(String[] args)
	{
		super(args);
		xchngUserName = getParam("O365_User_Name");
		xchngPwd = getParam("O365_Password");
		domainUser = getParam("Domain_User_Name");
		domainPwd = getParam("Domain_Password");
		domainName = getParam("Domain_Name");
		proxyHst = getParam("Proxy_Host");
		proxyPrt = getParam("Proxy_Port");
		egInstallPath = EgInstallInfo.getInstallDir();
		// Carries the domain password hex-encoded as one token. It is used only when user,
		// password and domain are all set.
		runAs = egInstallPath + "/bin/eGRunAS.exe " + domainUser + " " + EgCrypt.oldencrypt(domainPwd) + " " + domainName + " powershell";
	}

	private String getParam(String name)
	{
		String value = getValueForParam(name);
		return (value == null || value.trim().length() == 0) ? "none" : value;
	}

	void getMailBoxBasedCSV()
	{
		// isPSSignedScriptEnabled picks the script folder. Proxy host and port are joined as
		// host:port, giving none:none when neither is set.
		String cmd = egInstallPath + (EgMainAgent.isPSSignedScriptEnabled ? "/bin/PSSignedScripts/lib/" : "/lib/") + "EXOMailBoxCSV.ps1 " + reportingName + " "
				+ xchngUserName + " " + O365Util.O365Encrypt(xchngPwd) + " " + proxyHst + ":" + proxyPrt;
		String runPs = "powershell.exe \"" + cmd;
		if(!domainUser.equalsIgnoreCase("none") && !domainPwd.equalsIgnoreCase("none") && !domainName.equalsIgnoreCase("none"))
			runPs = runAs + " \"-file " + cmd + "\"";
		EgUtilities.createInstance().getSyncExecOutputLinesForPSCommand(runPs);
	}
}
