/*
 * Builds a small install folder in a temporary directory, runs the post-upgrade helper on it
 * through Programs.run, then checks which files the helper rewrote, created, copied, moved or
 * deleted.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import unnamed.Programs;
import org.junit.jupiter.api.io.TempDir;

public class PostUpgradeHelperTest
{
	@TempDir
	Path inst;

	@Test
	public void updatesTheInstallFolder() throws Exception
	{
		Files.createDirectories(inst.resolve("agent/logs"));
		Files.createDirectories(inst.resolve("agent/lib/sub"));
		Files.createDirectories(inst.resolve("lib"));
		Files.createDirectories(inst.resolve("bin/LatestNetBTM/x64"));
		Files.write(inst.resolve("agent/lib/a.jar"), new byte[0]);
		Files.write(inst.resolve("agent/lib/sub/b.jar"), new byte[0]);
		Files.write(inst.resolve("bin/LatestNetBTM/x64/p.dll"), "dll".getBytes());
		// the helper addresses RunAgent.bat as <install>\lib\RunAgent.bat, one file name on this OS
		Path runAgent = inst.resolve("\\lib\\RunAgent.bat");
		// The classpath holds jconn2d.jar so that jconn4d.jar can be expected right after it, and
		// the java line has no crash-dump options yet so they can be expected after -Xrs.
		Files.writeString(runAgent, "set classpath=C:\\eg\\lib\\jconn2d.jar;C:\\eg\\lib\\b.jar\r\njava -Xrs -Xmx64m EgMainAgent\r\n");
		Files.createDirectories(inst.resolve("lib/LatestChromeDriver"));
		Files.writeString(inst.resolve("lib/LatestChromeDriver/chromedriver.exe"), "driver");
		// a logon simulator test is configured (<install>agent\config\eg_agents.ini), so the new chrome driver is copied
		Files.writeString(inst.resolve("agent\\config\\eg_agents.ini"), "GenericLogonSimTest:sim1:80\n");
		// The trailing slash means the expected paths read as dir followed by "\\lib\\...", in the
		// form the helper writes them.
		String dir = inst.toString() + "/";

		Programs.run(60, inst.toString(), "eG_Agent_718_1I", dir);

		String bat = Files.readString(runAgent);
		assertTrue(bat.contains("jconn2d.jar;" + dir + "\\lib\\jconn4d.jar;C:\\eg\\lib\\b.jar"), bat);
		assertTrue(bat.contains("-Xrs -XX:+SuppressFatalErrorMessage -XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash  -Xmx64m"), bat);
		assertTrue(Files.readString(inst.resolve("\\lib\\SetupDotNetProfiler.bat")).startsWith("set EGURKHA_INSTALL_DIR=" + dir));
		assertTrue(Files.exists(inst.resolve("\\lib\\uninstall_Profiler.bat")));
		// The DLL is expected to move up from LatestNetBTM/x64 to bin/x64, and the Latest folder
		// to be gone.
		assertEquals("dll", Files.readString(inst.resolve("bin/x64/p.dll")));
		assertFalse(Files.exists(inst.resolve("bin/LatestNetBTM")));
		assertEquals("driver", Files.readString(inst.resolve("lib/chromedriver.exe")));
		// The manifest is expected to list each jar under agent/lib, including subfolders,
		// relative to lib, plus ngdbc.jar, which the test never creates.
		String manifest = Files.readString(inst.resolve("lib/manifest.txt"));
		assertTrue(manifest.startsWith("Class-Path: "));
		assertTrue(manifest.contains(" ../agent/lib/a.jar"));
		assertTrue(manifest.contains(" ../agent/lib/sub/b.jar"));
		assertTrue(manifest.contains(" ../agent/lib/ngdbc.jar"));
		// cmd.exe and cscript cannot be launched on this host; the run is still expected to finish
		// and to log both failures.
		String log = Files.readString(inst.resolve("agent/logs/autoupgrade.log"));
		assertTrue(log.contains("Cannot run program \"cmd.exe\""));
		assertTrue(log.contains("Cannot run program \"cscript\""));
	}
}
