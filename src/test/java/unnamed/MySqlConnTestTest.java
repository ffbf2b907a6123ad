/*
 * Checks MySqlConnTest against a live MariaDB server, both through the agent's own JVM and through
 * single cycles in this JVM. A cycle prints one row of five measures. The first cycle of a test
 * prints -5.0 for measures that need an earlier reading, and later cycles report rates over
 * timeSinceLastTest. A failed connection prints -1.0 for every measure and logs the error, and the
 * next good cycle starts over.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* Against the MariaDB that .ci/run starts: database egtest, user egmon / egpass. */
public class MySqlConnTestTest
{
	/**
	 * Index 11 holds the password value, which the failure test overwrites.
	 */
	static final String[] ARGS = {"-rptName", "db1", "-host", "127.0.0.1", "-port", "3306", "-db", "egtest", "-userName", "egmon", "-password", "egpass", "-measurePeriod", "10000"};

	@TempDir
	Path inst;

	@BeforeEach
	void install()
	{
		System.setProperty("eg.install.dir", inst.toString());
	}

	static String cycle(EgTest test)
	{
		// Passes no DD class and trims the trailing newline, so rows can be compared exactly.
		return Programs.cycle(test, null).trim();
	}

	@Test
	public void startsThroughTheAgent() throws Exception
	{
		String[] args = new String[ARGS.length + 1];
		args[0] = "MySqlConnTest";
		System.arraycopy(ARGS, 0, args, 1, ARGS.length);
		// The last slot holds the copied measure period; setting it to 1000 ms lets the agent
		// print two rows within its 3-second run.
		args[args.length - 1] = "1000";
		String out = Programs.run(3, inst.toString(), prepend("unnamed.EgMainAgent", args));
		String[] lines = Programs.rows(out, "MySqlConnTest").split("\n");
		// The first row has -5.0 where an earlier reading is needed, and a connection count of at
		// least 1.
		assertTrue(lines[0].matches("MySqlConnTest db1:3306 \\[-5\\.0, [1-9][0-9]*\\.0, -5\\.0, -5\\.0, -5\\.0\\]"), out);
		assertTrue(lines[1].matches("MySqlConnTest db1:3306 \\[[0-9.]+, [1-9][0-9]*\\.0, 0\\.0, 0\\.0, [0-9.]+\\]"), out);
	}

	static String[] prepend(String first, String[] rest)
	{
		String[] all = new String[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	@Test
	public void countsLoginsAndFailedLoginsBetweenPeriods() throws Exception
	{
		MySqlConnTest test = new MySqlConnTest(ARGS);
		assertTrue(cycle(test).matches("MySqlConnTest db1:3306 \\[-5\\.0, 1\\.0, -5\\.0, -5\\.0, -5\\.0\\]"));
		try
		{
			DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/egtest", "egmon", "wrong").close();
			fail("the wrong password was taken");
		}
		catch(java.sql.SQLException expected)
		{
		}
		// With 10 seconds since the last test and two new connections, the rate is 2 / 10 = 0.2.
		test.timeSinceLastTest = 10;
		// two new connections in 10 s: the failed login and the test's own
		assertEquals("MySqlConnTest db1:3306 [0.2, 1.0, 0.0, 1.0, 0.0]", cycle(test));
	}

	@Test
	public void aFailureReportsMinusOneAndStartsAgain() throws Exception
	{
		String[] wrong = ARGS.clone();
		// A wrong password makes the connection fail.
		wrong[11] = "bad";
		assertEquals("MySqlConnTest db1:3306 [-1.0, -1.0, -1.0, -1.0, -1.0]", cycle(new MySqlConnTest(wrong)));
		String log = Files.readString(inst.resolve("agent/logs/error_log"));
		assertTrue(log.contains("ERROR MySqlConnTest connTest: ") && log.contains("Access denied"), log);

		MySqlConnTest test = new MySqlConnTest(ARGS);
		cycle(test);
		// Nothing listens on port 1, so the cycle fails with -1.0 throughout.
		test.portNo = "1";
		assertEquals("MySqlConnTest db1:1 [-1.0, -1.0, -1.0, -1.0, -1.0]", cycle(test));
		test.portNo = "3306";
		// Back on the right port, the first value is -5.0 again, so the failure reset the earlier
		// reading.
		assertTrue(cycle(test).startsWith("MySqlConnTest db1:3306 [-5.0, "));
	}
}
