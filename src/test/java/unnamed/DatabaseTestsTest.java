package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;

/* MongoMemoryTest against MongoStandIn, the MS SQL tests against H2 with stubs/mssql/dmv.sql. */
public class DatabaseTestsTest
{
	@TempDir
	Path tmp;

	@BeforeEach
	void install()
	{
		System.setProperty("eg.install.dir", tmp.toString());
	}

	@AfterEach
	void clear()
	{
		System.clearProperty("eg.mssql.url");
	}

	static final String MMAP = "{\"version\":\"3.4.24\",\"storageEngine\":{\"name\":\"mmapv1\"},\"mem\":{\"bits\":64,\"resident\":512,\"virtual\":2048,\"supported\":true,"
			+ "\"mapped\":1024,\"mappedWithJournal\":2048},\"extra_info\":{\"note\":\"x\",\"heap_usage_bytes\":1073741824,\"page_faults\":100}}";
	static final String WIRED_TIGER = "{\"version\":\"4.0.28\",\"storageEngine\":{\"name\":\"wiredTiger\"},\"mem\":{\"bits\":64,\"resident\":2048,\"virtual\":4096,"
			+ "\"supported\":true},\"extra_info\":{\"note\":\"x\",\"page_faults\":7}}";

	String mongoCycles(String status, String later) throws Exception
	{
		Path file = tmp.resolve("status.json");
		Files.writeString(file, status);
		MongoServer server = MongoStandIn.start(0, file);
		try
		{
			MongoMemoryTest test = new MongoMemoryTest(new String[] {"-rptName", "mongo1", "-host", "127.0.0.1", "-port", String.valueOf(server.getLocalAddress().getPort()),
					"-user", "none", "-password", "none", "-authdb", "none"});
			String rows = Programs.cycle(test, null);
			Files.writeString(file, later);
			return rows + Programs.cycle(test, null);
		}
		finally
		{
			server.shutdown();
		}
	}

	@Test
	public void mongoMemoryOnMmapAndWiredTiger() throws Exception
	{
		String rows = mongoCycles(MMAP, MMAP.replace("\"page_faults\":100", "\"page_faults\":130"));
		assertTrue(rows.matches("MongoMemoryTest mongo1:\\d+ \\[1\\.0, 0\\.5, 0\\.5, 50\\.0, 2\\.0, 1\\.0, -5\\.0, 50\\.0\\]\\n"
				+ "MongoMemoryTest mongo1:\\d+ \\[1\\.0, 0\\.5, 0\\.5, 50\\.0, 2\\.0, 1\\.0, 30\\.0, 50\\.0\\]\\n"), rows);
		rows = mongoCycles(WIRED_TIGER, WIRED_TIGER.replace("\"page_faults\":7", "\"page_faults\":19"));
		assertTrue(rows.matches("MongoMemoryTest mongo1:\\d+ \\[4\\.0, 2\\.0, 2\\.0, 50\\.0, -5\\.0, -5\\.0, -5\\.0, 50\\.0\\]\\n"
				+ "MongoMemoryTest mongo1:\\d+ \\[4\\.0, 2\\.0, 2\\.0, 50\\.0, -5\\.0, -5\\.0, 12\\.0, 50\\.0\\]\\n"), rows);
	}

	static final String[] SQL_ARGS = {"-rptName", "sql1", "-host", "127.0.0.1", "-port", "1433", "-user", "sa", "-password", "x", "-instance", "none", "-domain", "none",
			"-ssl", "no", "-isntlmv2", "no", "-timeout(seconds)", "30"};

	Path sqlServer(String data) throws Exception
	{
		Path file = tmp.resolve("data.sql");
		Files.writeString(file, "INSERT INTO sys.stub_serverproperty VALUES ('ProductVersion','10.0.6000.29');\n" + data);
		System.setProperty("eg.mssql.url", "jdbc:h2:mem:master;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;INIT=RUNSCRIPT FROM 'stubs/mssql/dmv.sql'\\;RUNSCRIPT FROM '"
				+ file + "';SCHEMA_SEARCH_PATH=PUBLIC");
		return file;
	}

	@Test
	public void transactionLogSpaceFromTheCounters() throws Exception
	{
		// as SQL Server lists them: the rows of each counter together
		sqlServer("INSERT INTO sys.dm_os_performance_counters(counter_name,instance_name,cntr_value) VALUES ('Log File(s) Size (KB)','SalesDB',2048),"
				+ " ('Log File(s) Size (KB)','HrDB',4096), ('Log File(s) Used Size (KB)','SalesDB',512), ('Log File(s) Used Size (KB)','HrDB',1024),"
				+ " ('Percent Log Used','SalesDB',25), ('Percent Log Used','HrDB',40), ('Log File(s) Size (KB)','_Total',9999);");
		String rows = Programs.cycle(new MsSqlTransSpaceTest(SQL_ARGS), null);
		assertTrue(rows.contains("MsSqlTransSpaceTest sql1:1433 SalesDB [2.0, 25.0, -5.0, -5.0, -5.0, -5.0, -5.0]\n"), rows);
		assertTrue(rows.contains("MsSqlTransSpaceTest sql1:1433 HrDB [4.0, 40.0, -5.0, -5.0, -5.0, -5.0, -5.0]\n"), rows);
		assertEquals(2, rows.split("\n").length);
	}

	@Test
	public void unusedIndexesWhoseUpdatesChanged() throws Exception
	{
		Path data = sqlServer("INSERT INTO sys.databases VALUES ('master',1,0), ('SalesDB',5,0);\nCREATE SCHEMA \"SalesDB\";\n"
				+ "INSERT INTO sys.objects VALUES (100,'Orders','U');\n"
				+ "INSERT INTO sys.indexes VALUES (100,1,'PK_Orders','CLUSTERED'), (100,2,'IX_Orders_Date','NONCLUSTERED'), (100,3,'IX_Orders_Cust','NONCLUSTERED');\n"
				+ "INSERT INTO sys.dm_db_index_usage_stats VALUES (5,100,1,40,0,0,120), (5,100,2,0,0,0,120), (5,100,3,0,0,0,75);\n");
		MsSqlUnusedIdxTest test = new MsSqlUnusedIdxTest(SQL_ARGS);
		assertEquals("MsSqlUnusedIdxTest sql1:1433 Summary [-5.0]\n", Programs.cycle(test, null));
		Files.writeString(data, Files.readString(data).replace("(5,100,2,0,0,0,120)", "(5,100,2,0,0,0,150)"));
		test.computeMeasures(null);
		assertEquals("{SalesDB=[5~!~2~!~IX_Orders_Date~!~100~!~Orders~!~NONCLUSTERED~!~0~!~0~!~0~!~30.0]}", test.msSqlUnusedIdxHashtableDD.toString());
		test.freeTest();
		assertEquals("MsSqlUnusedIdxTest sql1:1433 Summary [0.0]\n", Programs.cycle(test, null));
	}

	@Test
	public void anUnreachableServerGivesNoRow() throws Exception
	{
		assertEquals("", Programs.cycle(new MongoMemoryTest(new String[] {"-rptName", "m", "-host", "127.0.0.1", "-port", "1", "-timeout", "1"}), null));
		System.setProperty("eg.mssql.url", "jdbc:h2:" + tmp.resolve("none") + ";IFEXISTS=TRUE");
		assertEquals("", Programs.cycle(new MsSqlTransSpaceTest(SQL_ARGS), null));
		String log = Files.readString(tmp.resolve("agent/logs/error_log"));
		assertTrue(log.contains("ERROR MongoMemoryTest 127.0.0.1:1 serverStatus: "), log);
	}
}
