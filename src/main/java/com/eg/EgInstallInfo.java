/*
 * Works out the agent's install folder and offers file helpers and static tables that tests share
 * by reporting name. getInstallDir takes the eg.install.dir system property first, then the
 * EGURKHA_INSTALL_DIR environment variable, then /opt/egurkha, and strips trailing separators so
 * callers can append paths that begin with one.
 */
package com.eg;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;

/*
* Where the agent is installed, and the file helpers and shared tables of
* the agent's tests.
*/
public class EgInstallInfo
{
	public static boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("win") > -1;

	// reportingName -> Boolean / ArrayList of VM names, published by NutAhvGPUTest
	public static Hashtable hypervisorsWithGPUEnabled = new Hashtable();
	public static Hashtable vmsGPUWithTesla = new Hashtable();
	public static Hashtable vmsWithPassThroughGPU = new Hashtable();

	public static String getInstallDir()
	{
		String dir = System.getProperty("eg.install.dir");
		if(dir == null || dir.length() == 0)
			dir = System.getenv("EGURKHA_INSTALL_DIR");
		if(dir == null || dir.length() == 0)
			dir = "/opt/egurkha";
		// Example: "/opt/eg//" becomes "/opt/eg"; a lone "/" stays, because the length must exceed
		// 1.
		while(dir.length() > 1 && (dir.endsWith("/") || dir.endsWith("\\")))
			dir = dir.substring(0, dir.length() - 1);
		return dir;
	}

	public static String getStackTraceAsString(Exception e)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static boolean fileRename(String from, String to)
	{
		try
		{
			Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public static boolean atomicFileCopy(String src, String dst)
	{
		Path tmp = null;
		try
		{
			Path target = new File(dst).getAbsoluteFile().toPath();
			// The temp file is made in the target's own folder so the move stays on one file
			// system, which ATOMIC_MOVE needs; readers of dst then see the old file or the new
			// one, never a partial copy.
			tmp = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".tmp");
			Files.copy(new File(src).toPath(), tmp, StandardCopyOption.REPLACE_EXISTING);
			Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE);
			return true;
		}
		catch(Exception e)
		{
			try
			{
				// On failure the temp copy is removed; a failed delete is ignored and false is
				// still returned.
				if(tmp != null)
					Files.deleteIfExists(tmp);
			}
			catch(Exception ex){}
			return false;
		}
	}
}
