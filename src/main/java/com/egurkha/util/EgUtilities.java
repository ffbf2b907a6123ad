/*
 * Runs external commands and returns what they printed as a two-element list: stdout lines, then
 * stderr lines. A command either goes to Runtime.exec, which splits the string on whitespace and
 * uses no shell, or goes through cmd.exe /c or /bin/sh -c, chosen by the OS name. Every path ends
 * in run. A failure becomes an empty stdout list plus a stderr list holding one line, the
 * exception text.
 */
package com.egurkha.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/*
* Runs commands for the agent's tests and returns their output lines.
*/
public class EgUtilities
{
	/**
	 * Read once at class load. Any os.name containing "win", in any case, makes startShell use
	 * cmd.exe.
	 */
	private static final boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("win") > -1;

	public static EgUtilities createInstance()
	{
		return new EgUtilities();
	}

	// runs the command line as given and returns [stdout lines, stderr lines]
	public ArrayList getSyncExecOutputLinesForPSCommand(String cmd)
	{
		try
		{
			return run(Runtime.getRuntime().exec(cmd));
		}
		catch(Exception e)
		{
			return failed(e);
		}
	}

	public ArrayList getCommandOutputLines(String cmd)
	{
		try
		{
			// Keeps only element 0, the stdout lines. Any failure gives an empty list rather than
			// the two-list shape.
			return (ArrayList) run(startShell(cmd)).get(0);
		}
		catch(Exception e)
		{
			return new ArrayList();
		}
	}

	public ArrayList getExecOutputLines(String cmd)
	{
		try
		{
			return run(startShell(cmd));
		}
		catch(Exception e)
		{
			return failed(e);
		}
	}

	private static Process startShell(String cmd) throws Exception
	{
		if(isWindows)
			return new ProcessBuilder("cmd.exe", "/c", cmd).start();
		return new ProcessBuilder("/bin/sh", "-c", cmd).start();
	}

	private static ArrayList failed(Exception e)
	{
		ArrayList result = new ArrayList();
		result.add(new ArrayList());
		ArrayList error = new ArrayList();
		error.add(e.toString());
		result.add(error);
		return result;
	}

	private static ArrayList run(Process p) throws Exception
	{
		// Closing stdin first gives the child end-of-file at once, so a command that reads input
		// does not wait for it.
		p.getOutputStream().close();
		final ArrayList errorLines = new ArrayList();
		final InputStream errorStream = p.getErrorStream();
		// Stderr is drained on its own thread. Otherwise a child that fills the stderr pipe while
		// this thread reads stdout would block, and both sides would stall.
		Thread errorReader = new Thread()
		{
			public void run()
			{
				errorLines.addAll(readLines(errorStream));
			}
		};
		errorReader.start();
		ArrayList outputLines = readLines(p.getInputStream());
		// Joining before waitFor makes errorLines complete and visible to this thread before it is
		// returned.
		errorReader.join();
		p.waitFor();
		ArrayList result = new ArrayList();
		result.add(outputLines);
		result.add(errorLines);
		return result;
	}

	private static ArrayList readLines(InputStream in)
	{
		ArrayList lines = new ArrayList();
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while((line = br.readLine()) != null)
				lines.add(line);
			br.close();
		}
		catch(Exception e)
		{
		}
		return lines;
	}
}
