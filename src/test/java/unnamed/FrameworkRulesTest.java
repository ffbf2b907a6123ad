/*
 * Tests the agent framework's shared parts: how the test base class reads its arguments, how one
 * agent cycle drives the DD methods and frees the test, how the agent's main builds a graph test
 * from its config, and how IniFile reads and rewrites files. ProbeTest and ProbeTest_DD record
 * what the cycle does to them. ProbeTest stores measures under descriptors and counts frees, and
 * the DD methods append their arguments to the test's call list. Tests that write the error log
 * first point eg.install.dir at the temporary folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eg.IniFile;

public class FrameworkRulesTest
{
	@TempDir
	Path tmp;

	/* A test with two descriptors, and its DD class, to watch the agent's cycle. */
	public static class ProbeTest extends GenericTest
	{
		/**
		 * Raised by each freeTest call; the cycle test expects one more after every cycle,
		 * including a cycle whose DD method threw.
		 */
		int freed = 0;
		/**
		 * Filled only by the DD methods, one string per call, so a test can check both which DD
		 * methods ran and in what order.
		 */
		ArrayList calls = new ArrayList();

		public ProbeTest(String[] args)
		{
			super(args);
		}

		/**
		 * Adds d1 twice and d2 once; the second cycle still records exactly one DD call for d1, so
		 * descriptors count once however often they are added.
		 */
		public void computeMeasures(Hashtable h)
		{
			addNewMeasure("d1", Arrays.asList(new Double(1)));
			addNewMeasure("d2", Arrays.asList(new Double(2)));
			addNewMeasure("d1", Arrays.asList(new Double(3)));
		}

		public void freeTest()
		{
			freed++;
		}
	}

	public static class ProbeTest_DD extends EgTest_DD
	{
		public ProbeTest_DD(String name)
		{
			super(name);
		}

		/**
		 * Records method/descriptor/report name/entity; in the second cycle m is one_dd, info d1,
		 * r r1 and e ProbeTest, giving the string one_dd/d1/r1/ProbeTest.
		 */
		public void b_dd(String m, String e, String h, String r, String p, String s, String info, String mh, String t, String st, EgTest test)
		{
			((ProbeTest) test).calls.add(m + "/" + info + "/" + r + "/" + e);
		}

		/**
		 * Records its call and then throws; the assertion after the first cycle shows that nothing
		 * else was recorded, so the failure ends the DD pass for that cycle.
		 */
		public void a_dd(String m, String e, String h, String r, String p, String s, String info, String mh, String t, String st, EgTest test)
		{
			((ProbeTest) test).calls.add(m + "/" + info);
			throw new IllegalStateException("dd failed");
		}
	}

	@Test
	public void parsesNameValuePairs()
	{
		// The flag names are matched without regard to case, as -RPTNAME and -Host show; -x with a
		// null value and -odd with no value at all both read back as null.
		ProbeTest test = new ProbeTest(new String[] {"-RPTNAME", "r1", "-Host", "h", "-port", "8080", "-measurePeriod", "60000", "-x", null, "-odd"});
		assertEquals("r1", test.reportingName);
		assertEquals("h", test.targetHost);
		assertEquals("8080", test.portNo);
		assertEquals("r1", test.getValueForParam("rptname"));
		assertEquals(60000, test.measurePeriod);
		// timeSinceLastTest is the measure period in seconds: 60000 ms gives 60.
		assertEquals(60, test.timeSinceLastTest);
		assertNull(test.getValueForParam("x"));
		assertNull(test.getValueForParam("odd"));
		assertEquals("ProbeTest", test.entity);
		// A null argument array is allowed; every lookup then gives null and the period falls back
		// to 300000 ms.
		ProbeTest none = new ProbeTest(null);
		assertNull(none.getValueForParam("rptName"));
		assertEquals(300000, none.measurePeriod);
	}

	@Test
	public void runsTheDDMethodsOncePerDescriptorThenFreesTheTest() throws Exception
	{
		// Points the agent's install folder at the temporary folder, so error_log is written under
		// agent/logs there.
		System.setProperty("eg.install.dir", tmp.toString());
		ProbeTest test = new ProbeTest(new String[] {"-rptName", "r1", "-port", "1"});
		EgMainAgent.runCycle(test, new ProbeTest_DD("ProbeTest"), 0);
		// a_dd fails on its first call: logged, and the cycle still frees the test
		assertEquals(Arrays.asList("a_dd/d1"), test.calls);
		assertEquals(1, test.freed);
		assertTrue(Files.readString(tmp.resolve("agent/logs/error_log")).contains("ERROR ProbeTest java.lang.IllegalStateException: dd failed"));

		test.calls.clear();
		// An anonymous DD class whose only method, one_dd, forwards to b_dd, so each recorded
		// string starts with the name of the method the cycle called.
		EgMainAgent.runCycle(test, new EgTest_DD("x")
		{
			public void one_dd(String m, String e, String h, String r, String p, String s, String info, String mh, String t, String st, EgTest x)
			{
				new ProbeTest_DD("ProbeTest").b_dd(m, e, h, r, p, s, info, mh, t, st, x);
			}
		}, 0);
		// One call per distinct descriptor, in the order the descriptors were first added.
		assertEquals(Arrays.asList("one_dd/d1/r1/ProbeTest", "one_dd/d2/r1/ProbeTest"), test.calls);
		assertEquals(2, test.freed);
	}

	@Test
	public void printsRowsAndDDLinesThroughTheAgent() throws Exception
	{
		Files.createDirectories(tmp.resolve("agent/config"));
		Files.createDirectories(tmp.resolve("agent/graph/t"));
		// Maps folder graph to tests.ini, that file to section TESTS, and test prefix A to the
		// display name Alpha; prefix C has no mapping.
		Files.writeString(tmp.resolve("agent/config/o365_graph_config.ini"),
				"[O365_FOLDER]\nO365_FOLDERS=graph\n[FOLDER_FILE_MAPPING]\ngraph=tests.ini\n[FILE_SECTION_MAPPING]\ntests.ini=TESTS\n[TEST_NAME_MAPPING]\nA=Alpha\n");
		// With report name t_365, the graph test reads the folder t, as the rows below show.
		Files.writeString(tmp.resolve("agent/graph/t/tests.ini"), "[TESTS]\nA_x=2024-01-01\nC_z=2024-01-02\n");
		// Runs the agent in its own JVM for at most 3 seconds; the two entries give a count of 2.0
		// and one DD line each. A_x shows Alpha with an empty group, and C_z shows an empty name.
		String out = Programs.run(3, tmp.toString(), "unnamed.EgMainAgent", "O365GraphTest", "-rptName", "t_365");
		assertEquals("O365GraphTest t_365:null [2.0]\n"
				+ "DD testCount_dd t_365:null A_x~!~Alpha ()~!~2024-01-01\n"
				+ "DD testCount_dd t_365:null C_z~!~~!~2024-01-02\n", out);
		// a test whose constructor fails: its own exception, not the reflection's
		assertEquals("Cannot build the test O365GraphTest: java.lang.NumberFormatException: For input string: \"10s\"\n",
				Programs.run(30, tmp.toString(), "unnamed.EgMainAgent", "O365GraphTest", "-measurePeriod", "10s"));
	}

	@Test
	public void readsAndWritesIniFiles() throws Exception
	{
		// Keys are trimmed, while values keep everything after the first '='. So k1 reads " 15",
		// and " k2 =x=y" reads key k2 with value "x=y".
		Path file = tmp.resolve("a/b.ini");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "[S1]\nk1= 15\n k2 =x=y\n\n[S2]\nz=1\n");
		IniFile ini = new IniFile(file.toString());
		assertEquals(" 15", ini.getValue("S1", "k1"));
		assertEquals("x=y", ini.getValue("S1", "k2"));
		// A missing key or section reads as an empty string, while getVariables gives null for a
		// missing section.
		assertEquals("", ini.getValue("S1", "k3"));
		assertEquals("", ini.getValue("S3", "k1"));
		assertArrayEquals(new String[] {"k1", "k2"}, ini.getVariables("S1"));
		assertArrayEquals(new String[] {"k1= 15", " k2 =x=y"}, ini.getLinesUnderSubject("S1"));
		assertNull(ini.getVariables("S3"));
		// A file that does not exist reads as empty, and its last-modified time is 0.
		assertEquals("", new IniFile(tmp.resolve("missing.ini").toString()).getValue("S1", "k1"));
		assertEquals(0, IniFile.getLastModified(tmp.resolve("missing.ini").toString()));

		// setValue rewrites an existing key in place, appends a new key at the end of its section
		// and appends a new section at the end of the file; deleteValue leaves the empty [S2]
		// header.
		ini.setValue("S1", "k1", "20");
		ini.setValue("S1", "k4", "new");
		ini.setValue("S3", "n", "v");
		ini.deleteValue("S2", "z");
		Path copy = tmp.resolve("c/d/e.ini");
		// The target folders c/d do not exist yet; saveFile creates them, as the read-back shows.
		IniFile out = new IniFile(copy.toString());
		out.setValue("S", "k", "v");
		out.saveFile();
		assertEquals("v", new IniFile(copy.toString()).getValue("S", "k"));
		ini.saveFile();
		// Only the changed lines are rewritten: k1 loses its leading space, while the untouched "
		// k2 =x=y" line and the blank line keep their original form.
		assertEquals("[S1]\nk1=20\n k2 =x=y\nk4=new\n\n[S2]\n[S3]\nn=v\n", Files.readString(file));
	}
}
