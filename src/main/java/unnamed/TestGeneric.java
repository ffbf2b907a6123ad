package unnamed;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/*
* Runs shell commands on a remote host for the agentless tests. Only the
* "ssh" access is served; each command opens its own session.
*/
public class TestGeneric
{
	protected String cmdToExec = null;
	private String className = null;
	private String host = null;
	private int port = 22;
	private String user = null;
	private String passwd = null;
	private int timeoutFactor = 1;

	public TestGeneric(String className, String host, int port, String user, String passwd, int timeoutFactor)
	{
		this.className = className;
		this.host = host;
		this.port = port;
		this.user = user;
		this.passwd = passwd;
		this.timeoutFactor = timeoutFactor;
	}

	// bPlink (PuTTY's plink) only applies on Windows
	public TestGeneric(String className, String host, int port, String user, String passwd, int timeoutFactor, boolean bPlink)
	{
		this(className, host, port, user, passwd, timeoutFactor);
	}

	/*
	* The command's standard output lines, untrimmed; null when the host cannot
	* be reached or refuses the logon.
	*/
	public ArrayList execCommand(String cmd)
	{
		if(className == null || !className.equalsIgnoreCase("ssh"))
			return null;
		int timeoutMs = 10000 * Math.max(1, timeoutFactor);
		Session session = null;
		ChannelExec channel = null;
		try
		{
			session = new JSch().getSession(user, host, port);
			session.setPassword(passwd);
			session.setConfig("StrictHostKeyChecking", "no");
			session.setTimeout(timeoutMs);
			session.connect(timeoutMs);
			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(cmd);
			channel.setErrStream(null);
			channel.setInputStream(null);
			BufferedReader br = new BufferedReader(new InputStreamReader(channel.getInputStream(), StandardCharsets.UTF_8));
			channel.connect(timeoutMs);
			ArrayList lines = new ArrayList();
			String line = null;
			while((line = br.readLine()) != null)
				lines.add(line);
			return lines;
		}
		catch(Exception e)
		{
			System.err.println("TestGeneric: " + user + "@" + host + ":" + port + " " + cmd + ": " + e);
			return null;
		}
		finally
		{
			if(channel != null)
				channel.disconnect();
			if(session != null)
				session.disconnect();
		}
	}
}
