/*
 * Drives the SAP CCMS collectors through EgMainAgent.runCycle against JCo classes that answer from
 * a properties file, and checks what the collectors print, hold and log. install runs once for the
 * class. It points eg.install.dir at a shared temporary directory and writes an eg_agents.ini
 * naming five tests on sapsrv:3200. The system property sap.stub.data names the data file, and a
 * test that repoints it must restore it. args builds the collector arguments, and printed captures
 * System.out around a run, so most assertions read the collectors' trace text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* The SAP CCMS collectors against the JCo stand-in with stubs/data/sap-sample.properties (this class runs in its own JVM). */
public class SapCcmsTest
{
	@TempDir
	static Path inst;

	@BeforeAll
	static void install() throws Exception
	{
		System.setProperty("eg.install.dir", inst.toString());
		// The JCo data loader reads sap.stub.data at first use and at each BAPI_XMI_LOGON, so it
		// must be set before the first cycle; the path is relative to the working directory.
		System.setProperty("sap.stub.data", "stubs/data/sap-sample.properties");
		Files.createDirectories(inst.resolve("agent/config"));
		Files.writeString(inst.resolve("agent/config/eg_agents.ini"),
				"DialogActivityTest:sapsrv:3200\nR3DumpsTest:sapsrv:3200\nAsAbapIcmCnfTest_cf:sapsrv:3200\nAsAbapSysTest_cf:sapsrv:3200\nAsSysDBSpaTest:sapsrv:3200\n");
	}

	/**
	 * Only user, password and client differ between tests, and each test passes a different
	 * client; the client ends the status key checked later (client 300 gives sapsrv_00_300).
	 * measurePeriod 1000 ms matches the Thread.sleep(1000) before each repeated cycle.
	 */
	static String[] args(String user, String password, String client)
	{
		return new String[] {"-rptName", "sapsrv", "-host", "sapsrv", "-port", "3200", "-sysnr", "00", "-client", client, "-user", user, "-password", password,
				"-sapsid", "none", "-xmiuser", "none", "-measurePeriod", "1000"};
	}

	/**
	 * Swaps System.out for an autoflushing buffer, runs, and restores the old stream in finally
	 * even if the run throws; the bytes are decoded with the default charset.
	 */
	static String printed(Runnable run)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			run.run();
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void performanceValuesAndStatusMessagesThenTheCachedPath() throws Exception
	{
		EgSapGenericJco3Test test = new EgSapGenericJco3Test(args("egmon", "secret", "100"));
		String first = printed(() -> EgMainAgent.runCycle(test, null, 0));
		assertTrue(first.contains("Monitor Values. key ( Entire System ) Value = [sapsrv_PRD_00#Dialog|ResponseTime|4567.8, sapsrv_PRD_00#Dialog|UsersLoggedIn|37]"), first);
		// The expected text pins the exact format, including the double space after "Value =" in
		// the status line.
		assertTrue(first.contains("Status Values. key ( Entire System ) Value =  [sapsrv_PRD_00#12 shortdumps in the last hour]"), first);
		assertEquals("{sapsrv_PRD_00={UsersLoggedIn=37.0, ResponseTime=4567.8}}", test.getMonData4AllInst("Entire System", true).toString());
		// Waits one measurePeriod so the second cycle is due; that cycle is expected to read from
		// the cache without walking the monitor tree again, and to leave the same values.
		Thread.sleep(1000);
		String second = printed(() -> EgMainAgent.runCycle(test, null, 0));
		assertTrue(second.contains("populateMonValuesFromCachedData Called") && !second.contains("populateMonValuesFromTree Called"), second);
		assertEquals("{sapsrv_PRD_00={UsersLoggedIn=37.0, ResponseTime=4567.8}}", test.getMonData4AllInst("Entire System", true).toString());

		// Runs the collector's main with the user in upper case and the password passed through
		// EgCrypt.oldencrypt; the JCo data check compares user names ignoring case, so EGMON
		// matches the same user as egmon.
		String main = Programs.run(30, inst.toString(), "-Dsap.stub.data=stubs/data/sap-sample.properties", "unnamed.EgSapGenericJco3Test", "-rptName", "sapsrv",
				"-host", "sapsrv", "-port", "3200", "-user", "EGMON", "-password", EgCrypt.oldencrypt("secret"), "-sapsid", "none", "-xmiuser", "EGMON", "-measurePeriod", "60000");
		assertTrue(main.contains("getMonData4AllInst(Entire System) = {sapsrv_PRD_00={UsersLoggedIn=37.0, ResponseTime=4567.8}}"), main);
	}

	/* The sample system with these rows added under the Database monitor of sapsrv_PRD_00 (object, short name, value). */
	static Path withDatabaseRows(String stamp, String... rows) throws Exception
	{
		// Every 10:15:00 in the sample becomes stamp. Each triple of rows becomes an MTE numbered
		// 10 + i (10, 13, 16) with MTUID 200 + i (200, 203, 206), under monitor Database and node
		// sapsrv_PRD_00, with the third element as ALRELEVVAL. The result always goes to
		// inst/sap.properties and overwrites it on each call.
		StringBuilder data = new StringBuilder(Files.readString(Path.of("stubs/data/sap-sample.properties")).replace("10:15:00", stamp));
		// rows must hold whole triples (object, short name, value); one or two leftover entries
		// would make rows[i + 1] or rows[i + 2] throw ArrayIndexOutOfBoundsException.
		for(int i = 0; i < rows.length; i += 3)
		{
			String mte = "\nmte." + (10 + i) + ".";
			data.append(mte + "monitor=Database" + mte + "MSEGNAME=SAP_CCMS_sapsrv_PRD_00" + mte + "OBJECTNAME=" + rows[i] + mte + "MTNAMESHRT=" + rows[i + 1]
					+ mte + "MTCLASS=100" + mte + "MTSYSID=PRD" + mte + "MTMCNAME=sapsrv_PRD_00" + mte + "MTNUMRANGE=010" + mte + "MTUID=" + (200 + i) + mte + "MTINDEX=1"
					+ mte + "EXTINDEX=1" + mte + "ALRELEVVAL=" + rows[i + 2] + mte + "ALRELVALDT=2025-03-01" + mte + "ALRELVALTI=" + stamp + mte + "DECIMALS=0");
		}
		Path file = inst.resolve("sap.properties");
		Files.writeString(file, data + "\n");
		return file;
	}

	@Test
	public void databaseRowsOfTheAssociatedTestsAndStaleValues() throws Exception
	{
		String[] rows = {"Last Backup", "Days since last backup of R/3 db", "3", "PSAPSR3", "Free space", "2048", "Data", "Free Data Space", "4096"};
		// Repointed for this test only; the finally block puts the sample back for the other
		// tests, which read the same JVM-wide property.
		System.setProperty("sap.stub.data", withDatabaseRows("10:15:00", rows).toString());
		try
		{
			// the backup test is not associated; the space test leaves the SYSTEM and PSAP tablespaces to TableSpaceTest
			EgSapGenericJco3Test test = new EgSapGenericJco3Test(args("egmon", "secret", "500"));
			String first = printed(() -> EgMainAgent.runCycle(test, null, 0));
			assertTrue(first.contains("Monitor Values. key ( Database ) Value = [sapsrv_PRD_00#Data|Free Data Space|4096]"), first);
			// a stamp far past the last one (more than three periods) is stale once; the next one is compared with it
			withDatabaseRows("10:30:00", rows);
			Thread.sleep(1000);
			String second = printed(() -> EgMainAgent.runCycle(test, null, 0));
			assertTrue(second.contains("Monitor Values. key ( Database ) Value = [sapsrv_PRD_00#Data|Free Data Space|]"), second);
			// 10:30:02 is two seconds after the stamp now held, within three periods, so 4096 is
			// expected again.
			withDatabaseRows("10:30:02", rows);
			Thread.sleep(1000);
			String third = printed(() -> EgMainAgent.runCycle(test, null, 0));
			assertTrue(third.contains("Monitor Values. key ( Database ) Value = [sapsrv_PRD_00#Data|Free Data Space|4096]"), third);
		}
		finally
		{
			System.setProperty("sap.stub.data", "stubs/data/sap-sample.properties");
		}
	}

	/* A configuration test, as the config tests that extend the collector call it. */
	static class ConfigTest extends EgSapGenConfJco3Test
	{
		ConfigTest(String[] args)
		{
			super(args);
			setIsSapCCMSConfigTest();
		}
	}

	@Test
	public void theConfigurationCollectorReadsTheTextProperties() throws Exception
	{
		// the collector by itself fetches first, without config data, so it caches no TIDs
		EgSapGenConfJco3Test alone = new EgSapGenConfJco3Test(args("EGMON", "secret", "200"));
		// The output of these runs is captured and dropped, and the sleep lets a full second pass
		// before the configuration test runs.
		printed(() -> alone.setData());
		Thread.sleep(1000);
		ConfigTest test = new ConfigTest(args("EGMON", "secret", "200"));
		printed(() -> test.setData());
		// Both text properties are expected in this order, one from the SAP License node and one
		// from the General node.
		assertEquals("[SAP License|License Expiration Date|31.12.9999, General|Version|ICM 7.53 patch 1200]", test.getConfigData("Entire System").toString());
	}

	@Test
	public void aRefusedLogonHoldsNoData() throws Exception
	{
		// The password does not match the data file's user. The expected message is the
		// JCoException text of the failed logon check, and the collector is expected to hold no
		// data, to mark sapsrv_00_300 false and to write to agent/logs/error_log under the install
		// directory.
		EgSapGenericJco3Test wrong = new EgSapGenericJco3Test(args("EGMON", "wrong", "300"));
		String out = printed(() -> EgMainAgent.runCycle(wrong, null, 0));
		assertTrue(out.contains("Exception while trying to logon to XMI interface : com.sap.conn.jco.JCoException: Name or password is incorrect"), out);
		assertNull(wrong.getMonData4AllInst("Entire System", true));
		assertEquals(Boolean.FALSE, EgSapGenericJco3Test.ht_testStatus.get("sapsrv_00_300"));
		assertTrue(Files.readString(inst.resolve("agent/logs/error_log")).contains("ERROR EgSapGenericJco3Test Exception while trying to logon to XMI interface"));
		// An unknown user fails the same check; here only the absence of data is asserted.
		EgSapGenericJco3Test unknown = new EgSapGenericJco3Test(args("NOBODY", "secret", "400"));
		printed(() -> EgMainAgent.runCycle(unknown, null, 0));
		assertNull(unknown.getMonData4AllInst("Entire System", true));
	}
}
