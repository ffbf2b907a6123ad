/*
 * Runs the Office 365 report tests as separate agent JVMs, with powershell.exe and eGRunAS.exe
 * replaced by recording wrappers that forward to stubs/bin. The stub scripts print lines prepared
 * in EG_PS_DATA. setUp builds the install folder, writes the wrappers, puts them first on PATH and
 * prepares the initial-domain output. Each test then writes the script outputs it needs, runs the
 * agent until enough rows appear, and checks the rows, the script arguments in calls.log, the data
 * files that keep report dates, and the error log.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
* The Office 365 report tests through the agent, with stubs/bin/powershell.exe
* on PATH printing the recorded script output kept in EG_PS_DATA. A wrapper
* first on PATH records each script's arguments in calls.log.
*/
public class Office365ReportsTest
{
	/**
	 * The credential and proxy arguments every report test needs; "none" marks an unused proxy or
	 * domain account.
	 */
	static final String[] O365 = {"-O365_User_Name", "adm@t.test", "-O365_Password", "pw", "-Proxy_Host", "none", "-Proxy_Port", "none",
			"-Proxy_User_Name", "none", "-Proxy_Password", "none", "-Domain_User_Name", "none", "-Domain_Password", "none", "-Domain_Name", "none"};

	@TempDir
	Path tmp;
	Path inst;
	Path data;
	/**
	 * Extra environment for the child JVMs: the changed PATH and EG_PS_DATA.
	 */
	Map env = new HashMap();

	@BeforeEach
	void setUp() throws Exception
	{
		inst = Files.createDirectories(tmp.resolve("eg"));
		data = Files.createDirectories(tmp.resolve("ps"));
		Files.createDirectories(inst.resolve("bin"));
		Files.createDirectories(inst.resolve("agent/config"));
		Path rec = Files.createDirectories(tmp.resolve("rec"));
		String stubs = new File("stubs/bin").getAbsolutePath();
		// Appends the script's arguments to calls.log and then runs the stub with them, so a test
		// can check exactly what was passed.
		Files.writeString(rec.resolve("powershell.exe"), "#!/bin/bash\necho \"$*\" >> " + tmp.resolve("calls.log") + "\nexec " + stubs + "/powershell.exe \"$@\"\n");
		// Calls through eGRunAS.exe are logged with a runas prefix, so a test can tell them apart
		// from direct powershell calls.
		Files.writeString(inst.resolve("bin/eGRunAS.exe"), "#!/bin/bash\necho \"runas $*\" >> " + tmp.resolve("calls.log") + "\nexec " + stubs + "/eGRunAS.exe \"$@\"\n");
		rec.resolve("powershell.exe").toFile().setExecutable(true);
		inst.resolve("bin/eGRunAS.exe").toFile().setExecutable(true);
		// The wrapper folder comes first on PATH, so it shadows the stub of the same name.
		env.put("PATH", rec + File.pathSeparator + System.getenv("PATH"));
		env.put("EG_PS_DATA", data.toString());
		// Every test starts with a non-empty initial domain; the credentials test empties it to
		// force the error path.
		out("O365InitialDomain.ps1", "t.onmicrosoft.com");
	}

	void out(String script, String... lines) throws Exception
	{
		// No lines give an empty file; otherwise each line ends in a newline.
		Files.writeString(data.resolve(script + ".out"), lines.length == 0 ? "" : String.join("\n", lines) + "\n");
	}

	/* The rows of the agent's first cycles, until it has printed that many rows of the test. */
	String agent(String test, int rows, String... more) throws Exception
	{
		// Six fixed slots: the main class, the test name, and the -rptName and -measurePeriod
		// pairs; then the O365 pairs and any extra pairs.
		String[] args = new String[6 + O365.length + more.length];
		args[0] = "unnamed.EgMainAgent";
		args[1] = test;
		args[2] = "-rptName";
		args[3] = "t1";
		args[4] = "-measurePeriod";
		args[5] = "1000";
		System.arraycopy(O365, 0, args, 6, O365.length);
		System.arraycopy(more, 0, args, 6 + O365.length, more.length);
		// Stops the agent once it has printed that many lines starting with the test name and a
		// space, or after 20 seconds.
		return Programs.rows(Programs.run(env, 20, inst.toString(), test + " ", rows, args), test);
	}

	String calls() throws Exception
	{
		Path log = tmp.resolve("calls.log");
		return Files.exists(log) ? Files.readString(log) : "";
	}

	@Test
	public void yammerSummaryTestsKeepTheReportDate() throws Exception
	{
		// The ReadDate line carries the report date, which the test keeps between cycles.
		out("YMRGroups.ps1", "ReadDate for the Date#2024-05-01", "Metrics=25~7");
		out("YMRMsgsInGrps.ps1", "Metrics=40~12~300");
		out("YMRUsrsByActvty.ps1", "Metrics=9~3~20");
		out("YMRUsersSummary.ps1", "Metrics=30~10");
		// Two cycles one second apart give the same row twice.
		assertEquals("YMRGroupsTest t1:null [25.0, 7.0]\nYMRGroupsTest t1:null [25.0, 7.0]\n", agent("YMRGroupsTest", 2));
		assertTrue(Files.readString(inst.resolve("agent/YMR/t1/YMRDataFile.ini")).contains("[YMRAPIReport]\nYMRGroupsTest=2024-05-01\n"));
		String calls = calls();
		assertTrue(calls.contains("/lib/YMRGroups.ps1 adm@t.test cHc none bm9uZQ none none t1\n"), calls);
		// The first call passes none for the date and the second passes the date read on the first
		// call, so the date kept in YMRDataFile.ini feeds the next run.
		assertTrue(calls.contains("/lib/YMRGroups.ps1 adm@t.test cHc none bm9uZQ none 2024-05-01 t1\n"), calls);
		assertEquals("YMRMsgsInGrpsTest t1:null [40.0, 12.0, 300.0]\n", agent("YMRMsgsInGrpsTest", 1));
		assertEquals("YMRUsrsByActTest t1:null [9.0, 3.0, 20.0]\n", agent("YMRUsrsByActTest", 1));
		assertEquals("YMRUsrsSumryTest t1:null [30.0, 10.0]\n", agent("YMRUsrsSumryTest", 1));
	}

	@Test
	public void yammerUsersByDevice() throws Exception
	{
		// Each info&Metrics line becomes its own row, with the text before '~' as the descriptor.
		out("YMRUsrsByDev.ps1", "info&Metrics=Web~12", "info&Metrics=iPhone~5");
		assertEquals("YMRUsersByDevTest t1:null Web [12.0]\nYMRUsersByDevTest t1:null iPhone [5.0]\n", agent("YMRUsersByDevTest", 2));
	}

	@Test
	public void oneDriveUsersFromBothReports() throws Exception
	{
		// One user appears in both reports and gets the usage values followed by the activity
		// values, six in all; the other user appears only in the usage report and has two.
		out("ODBUsersDetails.ps1", "ReadDate of UsersUsage Data on#2024-05-01", "info&Measures=al@t~120~30", "info&Measures=bo@t~8~2",
				"ReadDate of UsersActvtyDtl Data on#2024-04-30", "info&Measures=al@t~5~2~1~0");
		String rows = agent("ODBUsersDetails", 2);
		assertTrue(rows.contains("ODBUsersDetails t1:null al@t [120.0, 30.0, 5.0, 2.0, 1.0, 0.0]\n"), rows);
		assertTrue(rows.contains("ODBUsersDetails t1:null bo@t [8.0, 2.0]\n"), rows);
		String ini = Files.readString(inst.resolve("agent/ODB/t1/ODBDataFile.ini"));
		// Each report keeps its own date in ODBDataFile.ini, under the test name plus the report's
		// name.
		assertTrue(ini.contains("ODBUsersDetails_UsersUsage=2024-05-01") && ini.contains("ODBUsersDetails_UsersActvtyDtl=2024-04-30"), ini);
	}

	@Test
	public void exchangeOnlineUsersWithTheExcludedMailboxes() throws Exception
	{
		// The excluded list reaches the script as svc_one@t|scan@t: the space becomes '_' and the
		// comma '|'.
		Files.writeString(inst.resolve("agent/config/eg_tests.ini"), "[MSExchangeOnline_params]\nToBeExcluded_mailboxes=svc one@t,scan@t\n");
		out("EXOMailBoxCSV.ps1");
		out("EXOCasMailBox.ps1", "SyncUsers 4#10", "SendAs:al@t->bo@t", "SendOnBehalf:cy@t->bo@t", "DDAdminUsers al@t!Org Mgmt",
				"DDAdminUsers al@t!Help Desk", "DDAdminUsers dv@t!Help Desk", "UsersCount~50~2~3", "userpassexpire~cy@t");
		// Row values from the script output: 4 and 10 from SyncUsers, 1 SendAs, 1 SendOnBehalf, 2
		// distinct admin users (one appears twice), 50, 2 and 3 from UsersCount, and 1 expiring
		// password.
		assertEquals("EXOUsersTest t1:null [4.0, 10.0, 1.0, 1.0, 2.0, 50.0, 2.0, 3.0, 1.0]\n",
				agent("EXOUsersTest", 1, "-Active_Period", "2", "-InActive_Period", "15", "-PassWord_Expire_Period", "5", "-Report_Top_n_DD", "10"));
		// The periods, the exclusions and the proxy pair are joined with '#' into one argument,
		// and the top-n value follows separately.
		assertTrue(calls().contains("EXOCasMailBox.ps1\" t1 adm@t.test cHc none#bm9uZQ 2#15#5#svc_one@t|scan@t#none:none 10\n"), calls());
	}

	@Test
	public void teamsUsersBetweenTheMarkers() throws Exception
	{
		// Only the lines between #MeasuresStart# and #MeasuresEnd# become rows, split on '#' with
		// the user first.
		out("MTMUsersActvtyDtl.ps1", "ReadDate for the Date#2024-04-29", "#MeasuresStart#", "al@t#12#4#2#1#0", "bo@t#3#0#1#0#1", "#MeasuresEnd#");
		out("MTMUsersDeviceUsage.ps1", "ReadDate for the Date#2024-04-28", "#MeasuresStart#", "al@t#1#0#1#0#0#0", "#MeasuresEnd#");
		// A thereIs No line logs "No Reports Found" with its date instead of producing a row.
		out("MTMUsersDetails.ps1", "ReadDate of UsersActvty Data on#2024-04-27", "info&Measures=TotalUsers~10", "thereIs No UsersDevUsage Data on#2024-04-26");
		assertEquals("MTMUsersActvtyDtl t1:null al@t [12.0, 4.0, 2.0, 1.0, 0.0]\nMTMUsersActvtyDtl t1:null bo@t [3.0, 0.0, 1.0, 0.0, 1.0]\n", agent("MTMUsersActvtyDtl", 2));
		assertEquals("MTMUsersDeviceUsage t1:null al@t [1.0, 0.0, 1.0, 0.0, 0.0, 0.0]\n", agent("MTMUsersDeviceUsage", 1));
		assertEquals("MTMUsersDetails t1:null TotalUsers [10.0]\n", agent("MTMUsersDetails", 1));
		String ini = Files.readString(inst.resolve("agent/MTM/t1/MTMDataFile.ini"));
		assertTrue(ini.contains("MTMUsersActvtyDtl=2024-04-29\nMTMUsersDeviceUsage=2024-04-28\nMTMUsersDetails_UsersActvty=2024-04-27\n"), ini);
		assertTrue(Files.readString(inst.resolve("agent/logs/error_log")).contains("No Reports Found for Date >>2024-04-26"));
	}

	@Test
	public void graphTestFamiliesThroughTheAgentAndItsMain() throws Exception
	{
		// The suffix _g is added to the folder, and the group mapping gives MTM_Audio the label
		// Teams (Audio), while MTM_Video gets Teams () with no group.
		Files.writeString(inst.resolve("agent/config/o365_graph_config.ini"), "[O365_FOLDER]\nO365_FOLDERS=graph\n[FOLDER_FILE_MAPPING]\ngraph=tests.ini\n"
				+ "[NICK_NAME_SUFFIX]\ngraph=_g\n[FILE_SECTION_MAPPING]\ntests.ini=TESTS\n[TEST_NAME_MAPPING]\nMTM=Teams\nODB=OneDrive\n[TEST_GROUP_MAPPING]\nMTM_Audio=Audio\n");
		Files.createDirectories(inst.resolve("agent/graph/t1_g"));
		// For report name t1_365 with suffix _g, the test reads the folder t1_g.
		Files.writeString(inst.resolve("agent/graph/t1_g/tests.ini"), "[TESTS]\nMTM_Audio=2024-05-01\nMTM_Video=2024-04-30\nODB=2024-05-01\n");
		// The count is 2.0, while three entries each get a DD line.
		String expected = "O365GraphTest t1_365:null [2.0]\n";
		assertEquals(expected + "DD testCount_dd t1_365:null MTM_Audio~!~Teams (Audio)~!~2024-05-01\n"
				+ "DD testCount_dd t1_365:null MTM_Video~!~Teams ()~!~2024-04-30\nDD testCount_dd t1_365:null ODB~!~OneDrive~!~2024-05-01\n",
				Programs.rows(Programs.run(new HashMap(), 20, inst.toString(), "DD ", 3, "unnamed.EgMainAgent", "O365GraphTest", "-rptName", "t1_365"), "O365GraphTest"));
		// Running the test class's own main prints the row but no DD lines.
		assertEquals(expected, Programs.run(10, inst.toString(), "unnamed.O365GraphTest", "-rptName", "t1_365"));
	}

	@Test
	public void refusedCredentialsAndTheDomainAccount() throws Exception
	{
		out("YMRGroups.ps1", "Metrics=25~7");
		// With a real domain account, the script is started through eGRunAS.exe rather than
		// directly.
		String[] args = {"unnamed.YMRGroupsTest", "-rptName", "t1", "-O365_User_Name", "adm@t.test", "-O365_Password", "pw", "-Proxy_Host", "none",
				"-Proxy_Port", "none", "-Proxy_User_Name", "none", "-Proxy_Password", "none", "-Domain_User_Name", "CORP\\svc", "-Domain_Password", "pw", "-Domain_Name", "CORP"};
		assertEquals("YMRGroupsTest t1:null [25.0, 7.0]\n", Programs.rows(Programs.run(env, 10, inst.toString(), null, 0, args), "YMRGroupsTest"));
		// The runas call carries the domain user, a fixed number and the domain, followed by the
		// whole powershell -file command as one quoted argument.
		assertTrue(calls().contains("runas CORP\\svc 7077 CORP powershell \"-file " + inst + "/lib/YMRGroups.ps1 adm@t.test cHc none bm9uZQ none none t1\"\n"), calls());
		// An empty initial-domain output stands for refused credentials: no row, and a message in
		// error_log.
		out("O365InitialDomain.ps1");
		assertEquals("", Programs.rows(Programs.run(env, 10, inst.toString(), null, 0, "unnamed.YMRGroupsTest", "-rptName", "t1", "-O365_User_Name", "a", "-O365_Password", "p",
				"-Proxy_Host", "none", "-Proxy_Port", "none", "-Proxy_User_Name", "none", "-Proxy_Password", "none", "-Domain_User_Name", "none",
				"-Domain_Password", "none", "-Domain_Name", "none"), "YMRGroupsTest"));
		assertTrue(Files.readString(inst.resolve("agent/logs/error_log")).contains("YMRGroupsTest - Please check the o365 credentials"));
	}
}
