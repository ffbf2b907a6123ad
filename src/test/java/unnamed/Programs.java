package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/* Starts a program of the build in its own JVM, as the README does, and returns what it printed. */
public class Programs
{
	public static String run(long seconds, String installDir, String... mainAndArgs) throws Exception
	{
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		if(installDir != null)
			cmd.add("-Deg.install.dir=" + installDir);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList(mainAndArgs));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		Thread reader = new Thread(() -> { try { in.transferTo(out); } catch(Exception e) {} });
		reader.start();
		if(!p.waitFor(seconds, TimeUnit.SECONDS))
			p.destroy();
		p.waitFor();
		reader.join();
		return out.toString("UTF-8");
	}
}
