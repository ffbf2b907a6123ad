/*
 * Runs the steps a Windows agent install needs after its files are upgraded, driven from main
 * through postInstallProcessing with the install directory as the only argument. That method
 * patches RunAgent.bat and rewrites the .NET profiler setup and uninstall batch files. It then
 * either copies the staged profiler files into bin or, when ReadRegister.vbs reports profiling as
 * enabled, leaves them staged and writes update_Profiler.bat for a manual update. Next it copies
 * staged driver files if eg_agents.ini names a logon simulation test, rebuilds the Class-Path
 * manifest of eg_agent.jar through the jar tool, and runs UpdateVersion.vbs. Progress and errors
 * go to one shared autoupgrade.log through writeToAgentAutoUpgradeLog, and most failures are
 * logged or printed rather than thrown, so later steps still run.
 */
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/*
* Post-upgrade helper for the agent: updates RunAgent.bat, the .NET profiler
* batch files, the Chrome driver files and the agent jar manifest.
*/
public class eG_Agent_718_1I
{
    private boolean languageSupport=false;
    private boolean isItAFullPackage = false;
	private String langIniFile = null;
	private String egAgentLangPtr = null;
	/**
	 * Install root as passed to main; paths are built by appending names directly, as in
	 * egInstallDir+"agent", so it is expected to end with a separator.
	 */
	private String egInstallDir = null;
	private String egAgentAutoUpgradeOut = null;
    /**
     * The platform separator, a backslash on Windows; other paths in this class mix it with
     * literal "/" and "\\" segments.
     */
    public static final String fileSeparator = System.getProperty("file.separator");

	/**
	 * Expects the install directory as args[0]; without it the array access throws before any work
	 * starts.
	 */
	public static void main(String args[])
    {
		String strEgInstallDir = args[0];
		eG_Agent_718_1I updateNetBtm = new eG_Agent_718_1I(strEgInstallDir);
		updateNetBtm.postInstallProcessing();
    }

    eG_Agent_718_1I(String eGInstallDir)
    {
		this.egInstallDir = eGInstallDir;
		// With an install directory of "C:\app\" this gives C:\app\agent\logs\autoupgrade.log.
		egAgentAutoUpgradeOut = egInstallDir+"agent"+fileSeparator+"logs"+fileSeparator+"autoupgrade.log";
		egAgentLangPtr = egInstallDir+"agent"+fileSeparator+"config"+fileSeparator;
	}

    /**
     * Synchronized on this instance so concurrent callers cannot interleave the size check and the
     * append. Each call opens the log in append mode, writes level, a space, source and message
     * with no separator between the last two, and closes it again, so every line reaches disk at
     * once and the file is not held open between calls.
     */
    private synchronized void writeToAgentAutoUpgradeLog(String level, String source, String message)
	{
		EgConfigInfo agentInfo = new EgConfigInfo("agent");
		PrintWriter debugFilePrintWriter = null;
		File checkTraceFile = new File(egAgentAutoUpgradeOut);
		// Once the log reaches 1,000,000 bytes (100000*10) it is handed to
		// EgInstallInfo.fileRename with a .1 suffix before appending, so writing starts on a fresh
		// file.
		if ( (checkTraceFile.exists()) && (checkTraceFile.length() >= 100000*10) )
		{
			EgInstallInfo.fileRename(egAgentAutoUpgradeOut, egAgentAutoUpgradeOut + ".1");
		}
		try
		{
			debugFilePrintWriter = new PrintWriter (new FileWriter (egAgentAutoUpgradeOut, true)) ;
        }
		catch(Exception e)
		{
			// If the log cannot be opened, the message is lost and only this notice goes to
			// standard error.
			System.err.println("writeToAgentAutoUpgradeLog: Cannot open log file ");
			return;
		}
		debugFilePrintWriter.println(new String(level +" "+ source +  message ));
		debugFilePrintWriter.close() ;
	}

	/**
	 * Returns the file's lines with empty lines dropped, null when the file does not exist, and an
	 * empty list when reading fails, so callers must handle both null and empty. A file rewritten
	 * through readFile and store therefore also loses its blank lines.
	 */
	public ArrayList readFile(String strFileName)
	{
		ArrayList fileContent = new ArrayList();
		try
		{
			File theFile = new File(strFileName);
			if(!theFile.exists())
				return null;

			InputStreamReader iStreamReader = new InputStreamReader(new FileInputStream(strFileName));
			BufferedReader bReader = new BufferedReader(iStreamReader);

			String strLine = bReader.readLine();
			while( strLine != null )
			{
				if(!strLine.equals("")&& strLine.length()>0)
					fileContent.add(strLine);
				strLine = bReader.readLine();
			}
			if(bReader != null)
				bReader.close();
			if(iStreamReader != null)
				iStreamReader.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new ArrayList();
		}
		return fileContent;
	}

	/**
	 * Overwrites the file with each list element followed by the platform line separator, encoded
	 * as UTF-8. Returns false without touching the file when the list is null or empty, and false
	 * when writing throws; elements must be Strings, or the cast fails into that same catch.
	 */
	public boolean store(String strFileName, ArrayList fileContent)
	{
		try
		{
			if(fileContent == null||fileContent.size()==0)
				return false;

			OutputStreamWriter oStreamWriter = new OutputStreamWriter(new FileOutputStream(strFileName),"UTF-8");
			BufferedWriter bWriter = new BufferedWriter(oStreamWriter);
			for(int i=0;i<fileContent.size();i++)
			{
				String strLine = (String) fileContent.get(i);
				bWriter.write(strLine,0,strLine.length());
				bWriter.newLine();
			}
			if(bWriter != null)
				bWriter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}


	public String getOSName()
	{
		return System.getProperty("os.name");
	}

	/**
	 * Runs the command and collects its standard output line by line until the stream ends;
	 * standard error is not read and the exit code is not checked. Failures are logged and the
	 * lines read so far are returned, so the result is never null but may be empty.
	 */
	public ArrayList getCommandOutputLines(String strCmd)
    {
        Process pr = null;
        BufferedReader br = null;
        String str = null;
        ArrayList alOutput = new ArrayList();
        Runtime rt = null;
        try
        {
            rt = Runtime.getRuntime();
            writeToAgentAutoUpgradeLog("","","to execute the command " + strCmd);
            // Runtime.exec splits this string on whitespace, so a path containing spaces becomes
            // several arguments.
            pr = rt.exec(strCmd);
            br = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			while( (str = br.readLine()) != null )
			{
				alOutput.add(str);
			}
			br.close();
        }
		catch(IOException e)
        {
			writeToAgentAutoUpgradeLog("ERROR","eG_Agent_718_1I :getCommandOutputLines()",e.toString());
        }
		catch(Exception e)
        {
			writeToAgentAutoUpgradeLog("ERROR","eG_Agent_718_1I :getCommandOutputLines()",e.toString());
        }
		finally
        {
            try
            {
                if(br!=null)
                    br.close();

                br = null;
                if(rt!= null)
                    rt = null;

                if(pr!= null)
                    pr = null;
            }
            catch(Exception e)
            {
            }
        }
        return alOutput;
    }

	/**
	 * Walks fromDir recursively. For each file whose path ends in eg_btm.jar and whose directory
	 * path does not end in Java, it calls EgInstallInfo.atomicFileCopy with the jar under
	 * lib/apm/Java and that path. Returns true when fromDir is missing or empty; otherwise the
	 * return holds the outcome of the last copy made directly in fromDir, or false if there was
	 * none, and results from nested directories do not affect it.
	 */
	public boolean updateBTMJar(String fromDir)
	{
		File fileFrom = new File(fromDir);
		File[] files = fileFrom.listFiles();
		boolean success=false;
		if((files==null )|| (files.length==0) )
			return true;
		for(int i=0;i<files.length;i++)
		{
			String tempFile = files[i].getName();
			String tempPath="";
			// Adds "/" only when fromDir lacks a trailing slash, so "lib/apm/" and "lib/apm" both
			// yield lib/apm/eg_btm.jar.
			if(fromDir!= null && (fromDir.endsWith("/")))
				tempPath = fromDir + tempFile;
			else
				tempPath = fromDir +"/" + tempFile;
			File oFile = new File(tempPath);
			if(oFile.isDirectory())
				updateBTMJar(tempPath);
			else if(oFile.isFile() && tempPath.endsWith("eg_btm.jar") && fromDir!=null && !fromDir.endsWith("Java"))
			{
				System.out.println("tempPath --->> " + tempPath);
				success=EgInstallInfo.atomicFileCopy(egInstallDir+"/lib/apm/Java/eg_btm.jar",tempPath);
			}
		}
		return success;
	}

	public void postInstallProcessing()
    {
		// RunAgent.bat is patched and the profiler state is read before any profiler files move,
		// because that state decides whether the staged .NET files are applied now or left for
		// update_Profiler.bat.
		updateRunAgent();
		boolean bProfiler = getBTMEnableStatus();

		// The setup and uninstall scripts are regenerated in both branches because
		// update_Profiler.bat calls them by name.
		updateProfileBatch();

		// With profiling reported off, the staged LatestNetBTM tree is copied straight over bin
		// and then deleted, so a later run finds no staged files.
		if(!bProfiler){
			String strNetBtmDir = egInstallDir + fileSeparator + "bin" + fileSeparator + "LatestNetBTM";
			copyFiles(strNetBtmDir,egInstallDir + fileSeparator + "bin");

			File f = new File(strNetBtmDir);
			if(f.exists())
				deleteDir(f);
		}else{
			// With profiling on, the staged files stay in bin\LatestNetBTM, where
			// update_Profiler.bat copies them from after it unregisters the old profiler; the log
			// line tells the operator to run that script once the site is stopped.
			createDotNetProfileUpdaterBatch();
				writeToAgentAutoUpgradeLog("INFO","", ".NET application-level transaction tracing has been enabled on your system. To upgrade the .NET profiler used to trace transactions on your .NET-based web site // web application, run the " + 
				egInstallDir + "\\lib\\update_Profiler.bat" + " command on the Profiler host, after you stop the target  web site for regular maintenance.   ");
		}
		// Driver files are applied only when a logon simulation test is configured, first from
		// lib\LatestChromeDriver into lib, then from the matching staging folder into
		// lib\Synthetic.
		if( copyLogonSimulatorFiles() )
		{
			String strChromeDir = egInstallDir + fileSeparator + "lib" + fileSeparator + "LatestChromeDriver";
			copyFiles(strChromeDir,egInstallDir + fileSeparator + "lib");
			strChromeDir = egInstallDir + fileSeparator + "lib" + fileSeparator + "\\Synthetic\\LatestChromeDriver";
			copyFiles(strChromeDir,egInstallDir + fileSeparator + "lib\\Synthetic");
		}
		// The manifest update is a three-step swap: copy eg_agent.jar to eg_agent_manifest.jar,
		// let the JRE's jar tool (u update, v verbose, f file, m manifest) merge manifest.txt into
		// the copy, then copy it back. The jar tool therefore never writes to eg_agent.jar
		// directly.
		updateManifest();
		String jarCmd = "cmd.exe /c copy /y " + egInstallDir + "lib" + fileSeparator + "eg_agent.jar "+ egInstallDir + "lib" + fileSeparator + "eg_agent_manifest.jar";
		executeCommand_debugFile(jarCmd);

		jarCmd = "cmd.exe /c " + egInstallDir + "/jre/bin/jar -uvfm  "+ egInstallDir + "/lib/eg_agent_manifest.jar " + egInstallDir + "/lib/manifest.txt";
		executeCommand_debugFile(jarCmd);

		jarCmd = "cmd.exe /c copy /y " + egInstallDir + "lib" + fileSeparator + "eg_agent_manifest.jar "+ egInstallDir + "lib" + fileSeparator + "eg_agent.jar";
		executeCommand_debugFile(jarCmd);

		// eg_agentmon.jar is refreshed from the updated jar; this copy goes through
		// executeCommand1, which waits for exit without reading output.
		jarCmd = "cmd.exe /c copy /y " + egInstallDir + "lib" + fileSeparator + "eg_agent.jar "+ egInstallDir + "lib" + fileSeparator + "eg_agentmon.jar";
		executeCommand1(jarCmd);

		// UpdateVersion.vbs is located through EgInstallInfo.getInstallDir() rather than
		// egInstallDir, and its whole output is logged as one list string.
		writeToAgentAutoUpgradeLog("Upgrade","===> UpdateVersion.vbs===>",getCommandOutputLines("cscript "+ EgInstallInfo.getInstallDir() +"/lib/UpdateVersion.vbs").toString());
		writeToAgentAutoUpgradeLog("","writeToAgentAutoUpgradeLog","Going to delete the helper class");
		writeToAgentAutoUpgradeLog("","writeToAgentAutoUpgradeLog","Helper class deleted successfully");
	}


	/**
	 * Writes SetupDotNetProfiler.bat and uninstall_Profiler.bat under lib on every run, embedding
	 * egInstallDir as EGURKHA_INSTALL_DIR so the scripts need no arguments. Any exception is
	 * discarded and store's result is ignored, so a failed write is not reported.
	 */
	private void updateProfileBatch()
    {
		try{
			ArrayList alSetupDotNetProfiler = new ArrayList();
			alSetupDotNetProfiler.add("set EGURKHA_INSTALL_DIR=" + egInstallDir);
			// Delayed expansion is needed because installval and OUTPUT are set and read inside
			// the same parenthesized blocks, where %var% would be expanded before the block runs;
			// the script reads them as !installval! and !OUTPUT!.
			alSetupDotNetProfiler.add("SETLOCAL EnableDelayedExpansion");
			alSetupDotNetProfiler.add("@echo off");
			alSetupDotNetProfiler.add("echo.");
			alSetupDotNetProfiler.add("echo Applying required permissions for eGurkha directory.");
			alSetupDotNetProfiler.add("echo.");
			alSetupDotNetProfiler.add("%SystemRoot%\\System32\\icacls %EGURKHA_INSTALL_DIR% /grant \"Authenticated Users\":(OI)(CI)M /Q >nul 2>&1");
			// ProfilerEnvSetup.exe is expected to leave a value in lib\tmpFile. The script reads
			// its first line into myvar, deletes the file, and registers the profiler only when
			// that value is 1.
			alSetupDotNetProfiler.add("%EGURKHA_INSTALL_DIR%\\lib\\ProfilerEnvSetup.exe ");
			alSetupDotNetProfiler.add("set /p myvar=<%EGURKHA_INSTALL_DIR%\\lib\\tmpFile");
			alSetupDotNetProfiler.add("del %EGURKHA_INSTALL_DIR%\\lib\\tmpFile");
			alSetupDotNetProfiler.add("IF %myvar%==1 (");
			alSetupDotNetProfiler.add("echo.");
			alSetupDotNetProfiler.add("echo Registering the Profiler.");
			// A Program Files (x86) folder on the system drive marks 64-bit Windows, where both
			// the x64 and x86 profiler DLLs are registered; otherwise only the x86 one is.
			alSetupDotNetProfiler.add("if exist \"%SYSTEMDRIVE%\\Program Files (x86)\\\" (");
			alSetupDotNetProfiler.add("%SystemRoot%\\System32\\regsvr32.exe /s %EGURKHA_INSTALL_DIR%\\bin\\NetBTM\\x64\\eGCLRMonitor.dll ");
			alSetupDotNetProfiler.add("%SystemRoot%\\System32\\regsvr32.exe /s %EGURKHA_INSTALL_DIR%\\bin\\NetBTM\\x86\\eGCLRMonitor.dll ");
			alSetupDotNetProfiler.add(") else (");
			alSetupDotNetProfiler.add("%SystemRoot%\\System32\\regsvr32.exe /s %EGURKHA_INSTALL_DIR%\\bin\\NetBTM\\x86\\eGCLRMonitor.dll ");
			alSetupDotNetProfiler.add(")");
			alSetupDotNetProfiler.add("echo.");
			alSetupDotNetProfiler.add("echo Installing assembly in Cache...");
			// Reads the Install DWORD of the .NET 3.5 setup key. A value of 1 selects
			// eG-GacInstall.exe; any other value or a missing key falls back to gacutil, whose
			// second output token must be "successfully".
			alSetupDotNetProfiler.add("for /f \"tokens=3\" %%a in ('reg query \"HKLM\\Software\\Microsoft\\NET Framework Setup\\NDP\\v3.5\"  /V Install 2^>nul  ^|findstr /ri \"REG_DWORD\"') do set /a installval=%%a ");
			alSetupDotNetProfiler.add("if !installval! EQU 1 ( ");
			alSetupDotNetProfiler.add("echo.");
			alSetupDotNetProfiler.add("%EGURKHA_INSTALL_DIR%\\lib\\eG-GacInstall.exe");
			alSetupDotNetProfiler.add(") else (");
			alSetupDotNetProfiler.add("FOR /F \"tokens=2\" %%b in ('%EGURKHA_INSTALL_DIR%\\lib\\gacutil.exe /i %EGURKHA_INSTALL_DIR%\\bin\\eGHelperAssembly.dll') do SET OUTPUT=%%b");
			alSetupDotNetProfiler.add("echo.");
			alSetupDotNetProfiler.add("if \"!OUTPUT!\" EQU \"successfully\" (");
			alSetupDotNetProfiler.add("echo Helper assemblies Installation Successfull - Restart IIS");
			alSetupDotNetProfiler.add(") else (");
			alSetupDotNetProfiler.add("echo Helper assemblies Installation Failed ");
			alSetupDotNetProfiler.add("goto exitver");
			alSetupDotNetProfiler.add(")");
			alSetupDotNetProfiler.add(")");
			alSetupDotNetProfiler.add(")");
			alSetupDotNetProfiler.add(":exitver");
			alSetupDotNetProfiler.add("rem echo setup aborted");
			store(egInstallDir+"\\lib\\SetupDotNetProfiler.bat",alSetupDotNetProfiler);

			ArrayList alUnregisterDotNetProfiler = new ArrayList();
			alUnregisterDotNetProfiler.add("set EGURKHA_INSTALL_DIR=" + egInstallDir);
			alUnregisterDotNetProfiler.add("@echo off");
			alUnregisterDotNetProfiler.add("Setlocal EnableDelayedExpansion");
			alUnregisterDotNetProfiler.add("%EGURKHA_INSTALL_DIR%\\lib\\ProfilerEnvSetup.exe 2");
			alUnregisterDotNetProfiler.add("set /p myvar=<%EGURKHA_INSTALL_DIR%\\lib\\tmpFile");
			alUnregisterDotNetProfiler.add("del %EGURKHA_INSTALL_DIR%\\lib\\tmpFile");
			alUnregisterDotNetProfiler.add("IF %myvar%==1 (");
			alUnregisterDotNetProfiler.add("echo.");
			alUnregisterDotNetProfiler.add("echo UnRegistering the Profiler.");
			alUnregisterDotNetProfiler.add("if exist \"%SYSTEMDRIVE%\\Program Files (x86)\\\" (");
			alUnregisterDotNetProfiler.add("%SystemRoot%\\System32\\regsvr32.exe /s /u %EGURKHA_INSTALL_DIR%\\bin\\NetBTM\\x64\\eGCLRMonitor.dll ");
			alUnregisterDotNetProfiler.add("%SystemRoot%\\System32\\regsvr32.exe /s /u %EGURKHA_INSTALL_DIR%\\bin\\NetBTM\\x86\\eGCLRMonitor.dll ");
			alUnregisterDotNetProfiler.add(") else (");
			alUnregisterDotNetProfiler.add("%SystemRoot%\\System32\\regsvr32.exe /s /u %EGURKHA_INSTALL_DIR%\\bin\\NetBTM\\x86\\eGCLRMonitor.dll ");
			alUnregisterDotNetProfiler.add(")");
			alUnregisterDotNetProfiler.add("echo.");
			alUnregisterDotNetProfiler.add("echo UnInstalling assembly in Cache...");
			alUnregisterDotNetProfiler.add("echo.");
			alUnregisterDotNetProfiler.add("for /f \"tokens=3\" %%a in ('reg query \"HKLM\\Software\\Microsoft\\NET Framework Setup\\NDP\\v3.5\"  /V Install 2^>nul ^|findstr /ri \"REG_DWORD\"') do set /a installval=%%a ");
			alUnregisterDotNetProfiler.add("if !installval! EQU 1 ( ");
			alUnregisterDotNetProfiler.add("%EGURKHA_INSTALL_DIR%\\lib\\eG-GacUnInstall.exe");
			alUnregisterDotNetProfiler.add(") else (");
			// Filters gacutil output for "uninstalled" into tt.txt and takes its sixth token; only
			// "1" counts as success, and tt.txt is removed afterwards.
			alUnregisterDotNetProfiler.add("%EGURKHA_INSTALL_DIR%\\lib\\gacutil.exe /u eGHelperAssembly | findstr /i \"uninstalled\" >tt.txt");
			alUnregisterDotNetProfiler.add("FOR /F \"tokens=6\" %%b in (tt.txt) do SET OUTPUT=%%b");
			alUnregisterDotNetProfiler.add("del tt.txt /s /f /q >nul 2>&1");
			alUnregisterDotNetProfiler.add("if \"!OUTPUT!\" EQU \"1\" (");
			alUnregisterDotNetProfiler.add("echo Uninstallation successfull");
			alUnregisterDotNetProfiler.add(") else ( ");
			alUnregisterDotNetProfiler.add("echo Uninstallation failed");
			alUnregisterDotNetProfiler.add(")");
			alUnregisterDotNetProfiler.add(")");
			alUnregisterDotNetProfiler.add(")");
			store(egInstallDir+"\\lib\\uninstall_Profiler.bat",alUnregisterDotNetProfiler);
		}catch(Exception e){}
	}

	/**
	 * Writes lib/manifest.txt holding a single Class-Path attribute. The attribute lists every
	 * .jar and .zip under agent/lib, recursively, as paths relative to lib, plus ngdbc.jar, and
	 * ends in CRLF as manifest lines require.
	 */
	private void updateManifest(){
		String agentName = "agent";
		String erelativeUrl = "../"+agentName+"/lib/";
		String dir = egInstallDir + "/lib/";
		OutputStreamWriter osw = null;
		try{
			// trim strips the leading space and the trailing CRLF-plus-space left by
			// buildClassPath, so the continuation lines stay inside the attribute; the appended
			// ngdbc.jar then follows the last entry after a space on the same line.
			String classpath = buildClassPath(erelativeUrl,egInstallDir+"/agent/lib/", "").trim();
			classpath = classpath + " ../agent/lib/ngdbc.jar";
			osw = new OutputStreamWriter(new FileOutputStream(dir+"manifest.txt"),"UTF-8");
			String encryptedFile = "Class-Path: " + classpath + "\r\n";
			osw.write(encryptedFile);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(osw != null)
					osw.close();
			}catch(Exception ex){}
		}
	}

	/**
	 * Recursively appends each .jar or .zip in dir (matched case-insensitively) to classpath as "
	 * url\r\n ", where url is erelativeUrl plus the file name. The trailing CRLF and space end a
	 * manifest line and start a continuation line. Subdirectories recurse with "name/" added to
	 * both erelativeUrl and dir, so dir must end with a separator. Example: a.jar and sub/b.zip
	 * under agent/lib give " ../agent/lib/a.jar\r\n  ../agent/lib/sub/b.zip\r\n ". Entry order
	 * follows listFiles, which is unspecified.
	 */
	public String buildClassPath(String erelativeUrl, String dir, String classpath) {
		File f = new File(dir);
		File[] files = f.listFiles();

		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String filename = files[i].getName();
					String lowerName = filename.toLowerCase();
					if (lowerName.endsWith(".jar") || lowerName.endsWith(".zip")) {
						String temp = erelativeUrl;
						String tempJarFile = "";
						if (temp.endsWith("/"))
							tempJarFile = temp + filename;
						else
							tempJarFile = temp + "/" + filename;
						classpath = classpath + " " + tempJarFile + "\r\n ";
					}
				} else if (files[i].isDirectory()) {
					String lname = files[i].getName();
					if ( ! (lname.endsWith("/")) )
						lname = lname + "/";
					String temp = erelativeUrl;
					String locpath = dir+lname;
					classpath = buildClassPath(temp+lname, locpath, classpath);
				}
			}
		}
		return classpath;
	}

	/**
	 * Replaces every occurrence of oldString with newString, scanning left to right without
	 * rescanning inserted text. Returns line unchanged when oldString is null or empty, when
	 * newString is null or when nothing matches, and returns null for a null line. Example:
	 * replace("a-b-c","-","+") copies "a" and appends "+", then finds "-" at 3 and appends "b+",
	 * then appends "c", giving "a+b+c".
	 */
	public String replace(String line, String oldString,String newString) {
		if (line == null)
			return null;
		if ((oldString == null) || (oldString.length() == 0))
			return line;
		if (newString == null)
			return line;
		int i = 0;
		if ((i = line.indexOf(oldString, i)) < 0)
			return line;

			char line2[] = line.toCharArray();
			char newString2[] = newString.toCharArray();
			int oLength = oldString.length();
			StringBuilder buf = new StringBuilder(line2.length);
			buf.append(line2, 0, i).append(newString2);
			i += oLength;
			// j marks the start of text not yet copied; each later match appends line[j..i)
			// followed by the replacement.
			int j = i;
			while ((i = line.indexOf(oldString, i)) > 0) {
				buf.append(line2, j, i - j).append(newString2);
				i += oLength;
				j = i;
			}
			buf.append(line2, j, line2.length - j);
			return buf.toString();

	}


	/**
	 * Copies the tree under fromDir into toDir through a 1024-byte buffer, creating subdirectories
	 * as needed and overwriting files of the same name; nothing is deleted from toDir. A missing
	 * fromDir counts as success. A failure on one file is logged and the loop moves on, so true
	 * means the listing succeeded, not that every file was copied.
	 */
	public boolean copyFiles(String fromDir,String toDir)
	{
		try
		{
			File fileFrom = new File(fromDir);
			File[] files = fileFrom.listFiles();

			if(files == null || files.length < 0)
				return true;

			for(int i=0;i<files.length;i++)
			{
				// Each entry writes a separator line to the log, followed for files by the target
				// path and, on success, a "has been copied" line.
				writeToAgentAutoUpgradeLog("","","--------------------");
				if(files[i].isDirectory())
				{
					createDirIfNeeded(toDir+fileSeparator+files[i].getName());
					copyFiles(fromDir+fileSeparator+files[i].getName(),toDir+fileSeparator+files[i].getName());
				}
				else
				{
					try
					{
						File f=new File(toDir+fileSeparator+files[i].getName());
						writeToAgentAutoUpgradeLog("","",toDir+fileSeparator+files[i].getName());
						if (!f.exists())
							f.createNewFile();
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
						BufferedInputStream in = new BufferedInputStream(new FileInputStream(fromDir+fileSeparator+files[i].getName()));
						int count=0;
						byte[] b = new byte[1024];
						while((count=in.read(b, 0, b.length)) != -1 )
							out.write(b, 0, count);
						out.flush();
						out.close();
						in.close();
						writeToAgentAutoUpgradeLog("","",toDir+fileSeparator+files[i].getName() + " has been copied");
					}
					catch(Exception e)
					{
						writeToAgentAutoUpgradeLog("Error","",e.getMessage());
					}
				}
			}
		}
		catch(Exception e)
		{
			writeToAgentAutoUpgradeLog("Error","",e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Reports the bitness of the bundled JRE, not of Windows. java -version prints to standard
	 * error, so that stream is scanned for a line starting "Java HotSpot" and containing "64-Bit".
	 * Returns "32bit" when no such line appears or anything fails.
	 */
	public String getOSInfo()
    {
		Runtime rt = null;
        Process pr = null;
		BufferedReader in = null;
		String line = null;
		String strOsBit = "32bit";
		try
        {
			rt = Runtime.getRuntime();
			pr = rt.exec("cmd.exe /c " + egInstallDir + "/jre/bin/java -version");
			in = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
			while((line = in.readLine()) != null)
			{
				if(line.startsWith("Java HotSpot") && line.indexOf("64-Bit") > -1)
				{
					strOsBit = "64bit";
					break;
				}
			}
        }
        catch(Exception e)
        {

        }
        finally
        {
            try
            {
                if(in!=null)
                    in.close();
                in = null;
				if(pr!= null)
                    pr = null;
				if(rt!= null)
					rt = null;
            }
            catch(Exception e)
            {
            }
        }
		return strOsBit;
	}

	/**
	 * Returns true when the path already exists, even as a plain file; otherwise it returns the
	 * result of mkdirs, which also creates missing parents.
	 */
	public boolean createDirIfNeeded(String sDir)
	{
		File oFileDir = new File(sDir);
		if(!oFileDir.exists())
			return oFileDir.mkdirs();
	    return true;
	}

    /**
     * Deletes depth first, since File.delete only removes empty directories. The first child that
     * cannot be deleted stops the walk with false, leaving the remaining entries and the directory
     * itself in place.
     */
    public boolean deleteDir(File dir)
	{
        if (dir.isDirectory())
		{
            String[] children = dir.list();
            for (int i=0; i<children.length; i++)
			{
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                    return false;
            }
        }
        return dir.delete();
    }


	/**
	 * Runs cmd and blocks until it exits, logging the command and the exit value; its output
	 * streams are not read. An exception leaves exitValue at 0, so it is logged as an error but
	 * not as "Unable to execute".
	 */
	private void executeCommand1(String cmd)
	{
		int exitValue = 0;
		try
		{
			Runtime rt = Runtime.getRuntime() ;
	        Process p = null ;
			p = rt.exec(cmd) ;
			exitValue = p.waitFor();
			writeToAgentAutoUpgradeLog("INFO","command  ",cmd);
			writeToAgentAutoUpgradeLog("INFO","exit value ",String.valueOf(exitValue));

		}
		catch(IOException e)
		{
			writeToAgentAutoUpgradeLog("ERROR","eG_Agent_716_1I:executeCommand1()",e.toString());
		}
		catch(Exception e)
		{
			writeToAgentAutoUpgradeLog("ERROR","eG_Agent_716_1I:executeCommand1()",e.toString());
		}
		if(exitValue != 0)
			writeToAgentAutoUpgradeLog("","","Unable to execute the command " + cmd);
	}

	/**
	 * This is to check the Profiler status.
	 * @return true if the profiler is registered and profiling is enabled
	 */
	public boolean getBTMEnableStatus(){
		// Profiling counts as enabled only when the ReadRegister.vbs output contains both a
		// COR_PROFILER line with exactly this identifier and a COR_ENABLE_PROFILING=1 line,
		// matched after trimming and ignoring case. One without the other gives false, as does any
		// failure.
		boolean enabled=false;
		try{
			writeToAgentAutoUpgradeLog("Upgrade","getBTMEnableStatus===>","");
			// The script is found through EgInstallInfo.getInstallDir(), not through the
			// egInstallDir passed to main.
			ArrayList al = getCommandOutputLines("cscript "+ EgInstallInfo.getInstallDir() +"/lib/ReadRegister.vbs");
			writeToAgentAutoUpgradeLog("Upgrade","getPid() ===> Return pidVal ===>",al.toString());
			if(al == null) return false;
			int count = al.size();
			boolean bProfilerReg = false;
			boolean bProfilerRegVal = false;
			for(int i=0;i<count;i++){
				String details = (String ) al.get(i);
				if(details != null){
					details = details.trim();
					if(details.equalsIgnoreCase("COR_PROFILER={947734AF-7AE7-41DD-BAE5-5EA8E4AE89BB}"))
						bProfilerReg = true;
					if(details.equalsIgnoreCase("COR_ENABLE_PROFILING=1"))
						bProfilerRegVal = true;
				}
			}
			if(bProfilerReg && bProfilerRegVal)
				enabled = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return enabled;
	}

	public void createDotNetProfileUpdaterBatch(){
		try{
			boolean bExists = false;
			bExists = new File(egInstallDir + "\\lib\\update_Profiler.bat").exists();
			if(!bExists){
				ArrayList alUpdateProfiler = new ArrayList();
				alUpdateProfiler.add("@set EGURKHA_INSTALL_DIR=" + egInstallDir );
				alUpdateProfiler.add("");
				alUpdateProfiler.add("@echo off");
				alUpdateProfiler.add("SETLOCAL");	
				alUpdateProfiler.add("set /P CH=[Have you stopped the target web site? Do you wish to proceed further? (Yes/No) ] ?");
				// Only an answer of No, in any letter case, jumps to End; any other reply
				// proceeds.
				alUpdateProfiler.add("if /I \"%CH%\"==\"No\" goto End");
				// call resolves these script names against the current directory and PATH, so they
				// are found only when lib is the working directory or is on PATH.
				alUpdateProfiler.add("call uninstall_Profiler.bat ");
				alUpdateProfiler.add("copy " +egInstallDir+"bin\\LatestNetBTM\\*.bat " +egInstallDir+ "lib\\ /Y");
				alUpdateProfiler.add("del " +egInstallDir+"bin\\LatestNetBTM\\*.bat  /Q");
				alUpdateProfiler.add("del "+ egInstallDir + "bin\\eGCLRMonitor_x64.dll /Q");
				alUpdateProfiler.add("del "+ egInstallDir + "bin\\eGCLRMonitor_x86.dll /q");
				alUpdateProfiler.add("del "+ egInstallDir + "bin\\eGHelperAssembly_x64.dll /Q");
				alUpdateProfiler.add("del "+ egInstallDir + "bin\\eGHelperAssembly_x86.dll /q");
				alUpdateProfiler.add("del "+ egInstallDir + "bin\\eGHelperAssembly.dll /q");
				alUpdateProfiler.add("del "+ egInstallDir + "bin\\LogManager_x64.dll /Q");
				alUpdateProfiler.add("del "+ egInstallDir + "bin\\LogManager_x86.dll /Q");
				alUpdateProfiler.add("xcopy " +egInstallDir+ "bin\\LatestNetBTM\\*.* " +egInstallDir+ "\\bin\\ /S /Y");
				alUpdateProfiler.add("call SetupDotNetProfiler.bat ");
				alUpdateProfiler.add(":End  ");
				alUpdateProfiler.add("echo.");
				alUpdateProfiler.add("@pause");
				alUpdateProfiler.add("ENDLOCAL");
				store(egInstallDir+"\\lib\\update_Profiler.bat",alUpdateProfiler);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when agent\config\eg_agents.ini has a line starting with one of the six logon
	 * simulation test names followed by a colon; a missing or empty file, or a read failure, gives
	 * false.
	 */
	public boolean copyLogonSimulatorFiles(){
		boolean copyFiles = false;
		try{
			ArrayList aliniLines = readFile(egInstallDir + "agent\\config\\eg_agents.ini");
			if(aliniLines != null && aliniLines.size() > 0){
				String sLine="";
				for(int i=0;i < aliniLines.size();i++){
					sLine = (String) aliniLines.get(i);
					if(sLine != null && (sLine.startsWith("CtxXcXALogonSimTest:") || sLine.startsWith("HrznLogonSimTest:") ||
					   sLine.startsWith("AWSLogonSimTest:") || sLine.startsWith("XchgLogonSimTest:") || sLine.startsWith("GenericLogonSimTest:") || 
					   sLine.startsWith("HrznWLogonSimTest:")) ){
						copyFiles = true;
						break;
					}
				}
			}
		}catch(Exception e) {
		}
		return copyFiles;
	}

	/**
	 * Rewrites lib\RunAgent.bat line by line, changing at most two kinds of line and keeping the
	 * rest, though readFile drops blank lines. Both edits check first that their text is absent,
	 * so a second run leaves the content as it is. A missing or empty file is not created.
	 */
	public void updateRunAgent(){
		ArrayList alRunAgent = readFile(egInstallDir + "\\lib\\RunAgent.bat");
		ArrayList alRunAgentNew = new ArrayList();
		String sPath = "";
		String sPath1 = "";

		if(alRunAgent != null && alRunAgent.size() > 0){
			for(int i=0; i < alRunAgent.size(); i++){
				String sLine = (String) alRunAgent.get(i);
				// A classpath line containing jconn2d.jar; but no jconn4d.jar gets egInstallDir
				// plus \lib\jconn4d.jar; inserted right after the first jconn2d.jar;. For example,
				// "set classpath=a\jconn2d.jar;b.jar" gains that entry between "jconn2d.jar;" and
				// "b.jar".
				if(sLine != null && sLine.startsWith("set classpath=") && sLine.indexOf("jconn4d.jar") < 0 && sLine.indexOf("jconn2d.jar;") > -1) {
					sPath = sLine.substring(0,sLine.indexOf("jconn2d.jar;")+"jconn2d.jar;".length());
					sPath1 = sLine.substring(sLine.indexOf("jconn2d.jar;")+"jconn2d.jar;".length());
					sLine = sPath + egInstallDir + "\\lib\\jconn4d.jar;" + sPath1;
				}
				// The agent launch line, found by EgMainAgent and -Xrs, gets JVM options inserted
				// after the first -Xrs. These send the error file and heap dump path to NUL and
				// turn off core dumps and fatal error messages. The guard tests the last three
				// options, which the inserted text contains.
				if(sLine != null && sLine.indexOf("EgMainAgent") > -1 && sLine.indexOf("-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash") < 0 && sLine.indexOf("-Xrs") > -1){
					sPath = sLine.substring(0,sLine.indexOf("-Xrs")+"-Xrs".length());
					sPath1 = sLine.substring(sLine.indexOf("-Xrs")+"-Xrs".length());
					sLine = sPath + " -XX:+SuppressFatalErrorMessage -XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash " + sPath1;
				}
				alRunAgentNew.add(sLine);
			}
			store(egInstallDir + "\\lib\\RunAgent.bat",alRunAgentNew);
		}
	}

	/**
	 * Works like executeCommand1 but logs the command first and then each standard output line as
	 * it arrives before waiting for exit. Reading before waitFor keeps the child from stalling on
	 * a full output pipe; standard error is not read.
	 */
	private void executeCommand_debugFile(String cmd)
	{
		int exitValue = 0;
		try
		{
			writeToAgentAutoUpgradeLog("","","command __________" + cmd);
			Runtime rt = Runtime.getRuntime() ;
	        Process p = null ;
			p = rt.exec(cmd) ;
			DataInputStream dis_compile = new DataInputStream(p.getInputStream());
			String line = "";
			while( (line = dis_compile.readLine()) != null)
			{
				writeToAgentAutoUpgradeLog("","","Line __________" + line);
			}
			exitValue = p.waitFor();

		}
		catch(IOException e)
		{
			writeToAgentAutoUpgradeLog("ERROR",":executeCommand()",e.toString());
		}
		catch(Exception e)
		{
			writeToAgentAutoUpgradeLog("ERROR",":executeCommand()",e.toString());
		}
		if(exitValue != 0)
			writeToAgentAutoUpgradeLog("","","Unable to execute the command " + cmd);
	}

}
