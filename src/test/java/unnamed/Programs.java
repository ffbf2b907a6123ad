package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/* Runs the programs of the build as the README does, and returns what they printed. */
public class Programs
{
	/* One cycle of the agent, in this JVM; the rows and DD lines it printed (other output left out). */
	public static String cycle(EgTest test, EgTest_DD dd)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			EgMainAgent.runCycle(test, dd, System.currentTimeMillis());
		}
		finally
		{
			System.setOut(old);
		}
		StringBuilder rows = new StringBuilder();
		for(String line : out.toString().split("\n"))
		{
			if(line.startsWith(test.entity + " " + test.reportingName + ":") || line.startsWith("DD "))
				rows.append(line).append("\n");
		}
		return rows.toString();
	}

	/* The lines of a program's output that are rows or DD lines of the test. */
	public static String rows(String output, String test)
	{
		StringBuilder sb = new StringBuilder();
		for(String line : output.split("\n"))
			if(line.startsWith(test + " ") || line.startsWith("DD "))
				sb.append(line).append("\n");
		return sb.toString();
	}

	/* Starts a program in its own JVM for at most the given seconds. */
	public static String run(long seconds, String installDir, String... mainAndArgs) throws Exception
	{
		return run(new java.util.HashMap(), seconds, installDir, null, 0, mainAndArgs);
	}

	/*
	* The same, with these environment variables added; when prefix is given, the
	* program is stopped as soon as it has printed that many lines starting with it.
	*/
	public static String run(java.util.Map env, long seconds, String installDir, String prefix, int lines, String... mainAndArgs) throws Exception
	{
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		if(installDir != null)
			cmd.add("-Deg.install.dir=" + installDir);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList(mainAndArgs));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().putAll(env);
		Process p = pb.start();
		p.getOutputStream().close();
		StringBuffer out = new StringBuffer();
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream(), "UTF-8"));
		Thread reader = new Thread(() -> {
			try
			{
				int count = 0;
				String line;
				while((line = in.readLine()) != null)
				{
					out.append(line).append("\n");
					if(prefix != null && line.startsWith(prefix) && ++count >= lines)
						p.destroy();
				}
			}
			catch(Exception e)
			{
			}
		});
		reader.start();
		if(!p.waitFor(seconds, TimeUnit.SECONDS))
			p.destroy();
		p.waitFor();
		reader.join();
		return out.toString();
	}
}
