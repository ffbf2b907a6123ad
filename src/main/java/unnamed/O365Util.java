/*
 * Shared helpers for the Office 365 tests, used through the single instance, apart from the static
 * O365Encrypt and isFrstRunIE. getInitialDomain builds a PowerShell command line and returns the
 * first non-blank line of its output. readDatefromDataIniFile and writeToFile read and save one
 * INI value each, and writes are serialised across threads. The rest convert text to tokens,
 * numbers or file ages.
 */
package unnamed;

import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.StringTokenizer;

/*
* Helpers of the Office 365 tests: the tenant's initial domain, the password
* encoding for the scripts' command lines and the report-date cursors.
*/
public class O365Util
{
	private static O365Util instance = new O365Util();

	// UpdateIEProxySettings.ps1 runs once per agent run
	public static boolean isFrstRunIE = true;

	public static O365Util getInstance()
	{
		return instance;
	}

	// one command-line token: URL-safe Base64 without padding, "-" for no text
	public static String O365Encrypt(String s)
	{
		// A null or empty text becomes "-", so the argument never disappears from the command line
		// and shifts the others.
		if(s == null || s.length() == 0)
			return "-";
		// URL-safe Base64 without padding contains no spaces, quotes or "=", so it stays one
		// token.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static boolean isSet(String s)
	{
		// Blank or "none", in any case, counts as not set.
		return s != null && s.trim().length() > 0 && !s.trim().equalsIgnoreCase("none");
	}

	private static String orNone(String s)
	{
		// Blank becomes "none" so each script argument keeps its position.
		return (s == null || s.trim().length() == 0) ? "none" : s;
	}

	public String getInitialDomain(String user, String pwd, String domUser, String domPwd, String domName, String proxyUser, String proxyPwd, String proxyHost, String proxyPort)
	{
		try
		{
			// The proxy URL is only built when both host and port are set; otherwise the script
			// gets "none".
			String proxyUrl = (isSet(proxyHost) && isSet(proxyPort)) ? "http://" + proxyHost + ":" + proxyPort : "none";
			// The script path depends on EgMainAgent.isPSSignedScriptEnabled, under the install
			// directory.
			String script = EgInstallInfo.getInstallDir() + (EgMainAgent.isPSSignedScriptEnabled ? "/bin/PSSignedScripts/lib/" : "/lib/") + "O365InitialDomain.ps1";
			String cmd = script + " " + orNone(user) + " " + O365Encrypt(pwd) + " " + orNone(proxyUser) + " " + O365Encrypt(proxyPwd) + " " + proxyUrl;
			String runPs = "powershell.exe \"" + cmd;
			// When a domain user, password and domain are all set, PowerShell runs through
			// eGRunAS.exe, with the domain password passed through EgCrypt.oldencrypt.
			if(isSet(domUser) && isSet(domPwd) && isSet(domName))
				runPs = EgInstallInfo.getInstallDir() + "/bin/eGRunAS.exe " + domUser + " " + EgCrypt.oldencrypt(domPwd) + " " + domName + " powershell \"-file " + cmd + "\"";
			// The first element of the returned list holds the output lines.
			ArrayList output = (ArrayList) EgUtilities.createInstance().getSyncExecOutputLinesForPSCommand(runPs).get(0);
			// The first non-blank line wins; no output, or any exception, gives "".
			for(int i = 0; i < output.size(); i++)
			{
				String line = ((String) output.get(i)).trim();
				if(line.length() > 0)
					return line;
			}
		}
		catch(Exception e)
		{
		}
		return "";
	}

	public String readDatefromDataIniFile(String file, String key, String section)
	{
		String value = new IniFile(file).getValue(section, key).trim();
		// An empty value comes back as "none".
		return value.length() == 0 ? "none" : value;
	}

	public void writeToFile(String file, String section, String key, String value)
	{
		// Locking on the class keeps two threads in this JVM from interleaving their read, set and
		// save of the file.
		synchronized(O365Util.class)
		{
			IniFile ini = new IniFile(file);
			ini.setValue(section, key, value);
			ini.saveFile();
		}
	}

	public ArrayList mytokens(String s, String delims)
	{
		ArrayList tokens = new ArrayList();
		// StringTokenizer skips empty tokens, so "a,,b" with "," gives two tokens.
		StringTokenizer st = new StringTokenizer(s, delims);
		while(st.hasMoreTokens())
			tokens.add(st.nextToken().trim());
		return tokens;
	}

	// whole periods since the file was last modified
	public int HowOldIsLatestFile(String path, int periodSecs)
	{
		File file = new File(path);
		if(!file.exists() || periodSecs <= 0)
			return 0;
		// Whole periods only: a file modified 7500 seconds ago with a period of 3600 gives 2. A
		// missing file or a period of zero or less gives 0.
		return (int) ((System.currentTimeMillis() - file.lastModified()) / (periodSecs * 1000L));
	}

	public double toDouble(String s)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch(Exception e)
		{
			// Null or non-numeric text gives 0, so 0 can't be told apart from a real zero.
			return 0;
		}
	}
}
