/*
 * Runs the three Teams stream tests (audio, screen sharing, video) through Programs.cycle and
 * checks the printed measure row and the detail lists in hshmap. For each test, script writes a
 * CSV of stream rows into the EG_PS_DATA directory, plus a .out file that names the CSV and gives
 * a StreamsCnt line. That line holds tilde-separated totals (for video, averages as well) ending
 * in the anchor, or is blank so that totals come from the rows. setUp points eg.install.dir at a
 * fresh temporary directory for each test and writes the domain file. Rows of one conference are
 * expected merged into one entry.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* The Teams stream tests through the agent's cycle, with the PowerShell stand-in on PATH (see pom.xml). */
public class TeamsStreamsTest
{
	/**
	 * The nine leading columns, in the order row fills them: start, end, date, hour, two UPNs, two
	 * IPs, conference id.
	 */
	static final String HEAD = "\"Start Time\",\"End Time\",\"Date\",\"Hour\",\"First UPN\",\"Second UPN\",\"First IP Address\",\"Second IP Address\",\"Conference Id\"";
	/**
	 * End time, first UPN and second UPN joined by #. It matches the conf-3 audio row (end
	 * 10:40:00, er@t, fr@t) and is expected back in rptETimandUPN.
	 */
	static final String ANCHOR = "2024-05-01T10:40:00Z#er@t#fr@t";
	/**
	 * Nine count columns, matching the nine numbers of each audio row.
	 */
	static final String AUDIO = "\"Audio Stream Count\",\"Audio Poor Stream Count\",\"Audio Good Stream Count\",\"Audio Unclassified Stream Count\","
			+ "\"Audio Poor Due To Jitter Count\",\"Audio Poor Due To PacketLoss Count\",\"Audio Poor Due To Degradation Count\",\"Audio Poor Due To RoundTrip Count\","
			+ "\"Audio Poor Due To ConcealedRatio Count\"";
	/**
	 * Seven counts in this order: streams, three poor-cause counts, poor, good, unclassified.
	 */
	static final String VBSS = "\"VBSS Stream Count\",\"VBSS Poor Due To VideoPostFecplr Count\",\"VBSS Poor Due To VideoLocalFrameLossPercentageAvg Count\","
			+ "\"VBSS Poor Due To VideoFrameRateAvg Count\",\"VBSS Poor Stream Count\",\"VBSS Good Stream Count\",\"VBSS Unclassified Stream Count\"";
	/**
	 * Seven counts followed by seven averages, so each video row passes fourteen values.
	 */
	static final String VIDEO = "\"Video Stream Count\",\"Video Poor Due To VideoPostFecplr Count\","
			+ "\"Video Poor Due To VideoLocalFrameLossPercentageAvg Count\",\"Video Poor Due To VideoFrameRateAvg Count\",\"Video Poor Stream Count\",\"Video Good Stream Count\","
			+ "\"Video Unclassified Stream Count\",\"Avg Video Post FECPLR\",\"Avg Video Local Frame Loss Percentage\",\"Avg Video Recv Frame Rate Average\","
			+ "\"Avg Video Low Frame Rate Call Percent\",\"Avg Video Packet Loss Rate\",\"Avg Video Frame Rate\",\"Avg Video Dynamic Capability Percent\"";

	@TempDir
	Path inst;
	/**
	 * Paths.get throws NullPointerException when EG_PS_DATA is unset, so every test then fails
	 * while being constructed. The directory outlives each test, and script overwrites its files.
	 */
	Path data = Paths.get(System.getenv("EG_PS_DATA"));

	@BeforeEach
	void setUp() throws Exception
	{
		System.setProperty("eg.install.dir", inst.toString());
		Files.createDirectories(data);
		// Written before every test, because the directory is shared and no test removes it.
		Files.writeString(data.resolve("O365InitialDomain.ps1.out"), "t.onmicrosoft.com\n");
	}

	/**
	 * The arguments are positional pairs: index 27 holds the value of -Show_Good_Streams and index
	 * 29 that of -Show_All_Good_Streams, and allGoodStreams relies on both.
	 */
	static String[] args()
	{
		return new String[] {"-rptName", "m365", "-O365_User_Name", "adm@t.test", "-O365_Password", "pw", "-Proxy_Host", "none", "-Proxy_Port", "none",
				"-Proxy_User_Name", "none", "-Proxy_Password", "none", "-Domain_User_Name", "none", "-Domain_Password", "none", "-Domain_Name", "none",
				"-server_type_name", "Microsoft_Teams", "-Show_All_Poor_Streams", "false", "-Show_N_Poor_Streams", "10", "-Show_Good_Streams", "false",
				"-Show_All_Good_Streams", "false", "-Show_N_Good_Streams", "none", "-measurePeriod", "300000"};
	}

	/* The same with -Show_Good_Streams and -Show_All_Good_Streams true. */
	static String[] allGoodStreams()
	{
		// args builds a new array on each call, so this patch reaches no other caller.
		String[] all = args();
		all[27] = "true";
		all[29] = "true";
		return all;
	}

	void script(String name, String streamsCnt, String header, String... rows) throws Exception
	{
		// A #TYPE line comes first, then the header; with an empty header the line ends in a comma
		// after Conference Id.
		StringBuilder csv = new StringBuilder("#TYPE x\n" + HEAD + "," + header + "\n");
		for(int i = 0; i < rows.length; i++)
			csv.append(rows[i]).append("\n");
		Files.writeString(data.resolve(name + ".csv"), csv);
		// Two lines: the CSV name after "LastReporting WritePath#" and the totals after
		// "StreamsCnt#".
		Files.writeString(data.resolve(name + ".out"), "LastReporting WritePath#" + name + ".csv\nStreamsCnt#" + streamsCnt + "\n");
	}

	static String row(String start, String end, String users, String conf, String counts)
	{
		// users holds two UPNs separated by a comma, so it fills two columns, and "-,-" marks a
		// row without users; date and hour are fixed at 2024-05-01 and 10.
		return "\"2024-05-01T" + start + "Z\",\"2024-05-01T" + end + "Z\",\"2024-05-01\",\"10\"," + users + ",10.0.0.1,10.0.0.2," + conf + "," + counts;
	}

	@Test
	public void audioStreams() throws Exception
	{
		// StreamsCnt gives 16, 9 and 3, then the anchor; conf-1 spans two rows and conf-4 has no
		// users.
		script("MTMAudioStrms.ps1", "16~9~3~" + ANCHOR, AUDIO,
				row("10:00:00", "10:05:00", "al@t,bo@t", "conf-1", "4,1,3,0,1,0,0,0,0"), row("10:01:00", "10:05:00", "al@t,bo@t", "conf-1", "3,1,1,1,0,1,0,0,0"),
				row("10:10:00", "10:20:00", "cy@t,dv@t", "conf-2", "6,2,3,1,0,0,1,1,0"), row("10:30:00", "10:40:00", "er@t,fr@t", "conf-3", "3,0,2,1,0,0,0,0,0"),
				row("10:30:00", "10:40:00", "-,-", "conf-4", "9,9,9,9,9,9,9,9,9"));
		MTMAudioStrmsTest test = new MTMAudioStrmsTest(args());
		// Worked: poor from the rows is 1+1 (conf-1) + 2 (conf-2) + 0 (conf-3) = 4, with the
		// conf-4 row left out. 16, 9 and 3 are total, good and unclassified, and 4 of 16 gives
		// 25.0. Jitter, packet loss, degradation and round trip each sum to 1, and concealed ratio
		// to 0. The rows also sum to 16, 9 and 3, so the later allGoodStreams run expects the same
		// row.
		assertEquals("MTMAudioStrmsTest m365:null [16.0, 4.0, 9.0, 3.0, 25.0, 1.0, 1.0, 1.0, 1.0, 0.0]\n", Programs.cycle(test, null));
		assertEquals(ANCHOR, test.rptETimandUPN);
		// the poor streams of conf-1 (its two rows merged) and conf-2; the row without users is dropped
		assertEquals(2, ((ArrayList) test.hshmap.get("AdPrStm")).size());
		// The merged conf-1 entry has poor count 1+1 = 2 and keeps the first row's start,
		// 10:00:00. Its fields are joined by ~!~: date, hour, two UPNs, two IPs, conference, poor
		// count, start, end.
		assertTrue(((ArrayList) test.hshmap.get("AdPrStm")).contains("2024-05-01~!~10~!~al@t~!~bo@t~!~10.0.0.1~!~10.0.0.2~!~conf-1~!~2~!~2024-05-01 10:00:00~!~2024-05-01 10:05:00"));
		// with the good streams shown, the totals are summed from the merged rows
		assertEquals("MTMAudioStrmsTest m365:null [16.0, 4.0, 9.0, 3.0, 25.0, 1.0, 1.0, 1.0, 1.0, 0.0]\n", Programs.cycle(new MTMAudioStrmsTest(allGoodStreams()), null));
	}

	@Test
	public void screenSharingStreams() throws Exception
	{
		script("MTMVBSSStrms.ps1", "8~3~1~" + ANCHOR, VBSS,
				row("10:00:00", "10:05:00", "al@t,bo@t", "conf-1", "5,1,2,0,3,2,0"), row("10:10:00", "10:20:00", "cy@t,dv@t", "conf-2", "3,0,0,1,1,1,1"));
		// 8, 3 and 1 are total, good and unclassified. The rest sums the rows: cause counts 1, 2
		// and 1, poor 3+1 = 4, and 4 of 8 gives 50.0.
		assertEquals("MTMVBSSStrmsTest m365:null [8.0, 1.0, 2.0, 1.0, 4.0, 3.0, 1.0, 50.0]\n", Programs.cycle(new MTMVBSSStrmsTest(args()), null));
	}

	@Test
	public void videoStreamsWithStartAndEndTimes() throws Exception
	{
		// The three totals are followed by six averages and the anchor; 0.05 is also the mean of
		// the rows' 0.1 and 0.0.
		script("MTMVideoStrems.ps1", "5~4~0~0.05~1.0~27.5~2.5~0.01~5.0~" + ANCHOR, VIDEO,
				row("10:00:00", "10:05:00", "al@t,bo@t", "conf-1", "2,1,0,1,1,1,0,0.1,2.0,25,5,0.02,24,10"),
				row("10:10:00", "10:20:00", "cy@t,dv@t", "conf-2", "3,0,0,0,0,3,0,0.0,0.0,30,0,0.0,30,0"));
		MTMVideoStreamsTest test = new MTMVideoStreamsTest(args());
		// Poor is 1+0 = 1 of 5 streams, giving 20.0; the last six values are the averages from
		// StreamsCnt.
		assertEquals("MTMVideoStreamsTest m365:null [5.0, 1.0, 0.0, 1.0, 1.0, 4.0, 0.0, 20.0, 0.05, 1.0, 27.5, 2.5, 0.01, 5.0]\n", Programs.cycle(test, null));
		// The first poor entry is conf-1, ending with its conference id, start and end.
		String poor = (String) ((ArrayList) test.hshmap.get("VideoPoorStreamCount")).get(0);
		assertTrue(poor.endsWith("~!~conf-1~!~2024-05-01 10:00:00~!~2024-05-01 10:05:00"), poor);
		// with the good streams shown, the totals and the averages (the mean of the rows) come from the rows
		assertEquals("MTMVideoStreamsTest m365:null [5.0, 1.0, 0.0, 1.0, 1.0, 4.0, 0.0, 20.0, 0.05, 1.0, 27.5, 2.5, 0.01, 5.0]\n", Programs.cycle(new MTMVideoStreamsTest(allGoodStreams()), null));
	}

	@Test
	public void blankCountsInACommaLocaleAndReportsWithoutRows() throws Exception
	{
		Locale locale = Locale.getDefault();
		// A German default locale formats decimals with a comma, yet the expected rows use a
		// point; finally restores the previous locale.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			// no StreamsCnt totals: they are summed from the rows; a blank count is 0, also in a row merged with the next
			script("MTMAudioStrms.ps1", "", AUDIO, row("10:00:00", "10:05:00", "al@t,bo@t", "conf-1", "4,,3,0,1,0,0,0,0"),
					row("10:01:00", "10:05:00", "al@t,bo@t", "conf-1", "3,1,1,1,0,1,0,0,0"), row("10:10:00", "10:20:00", "cy@t,dv@t", "conf-2", "6,2,3,1,0,0,1,1,0"));
			// Worked: conf-1 merges 4+3 = 7 streams, poor blank (0) + 1 = 1, good 3+1 = 4 and
			// unclassified 0+1 = 1. Adding conf-2 gives 13, 3, 7 and 2, and 3 of 13 = 23.077
			// rounds to 23.08.
			assertEquals("MTMAudioStrmsTest m365:null [13.0, 3.0, 7.0, 2.0, 23.08, 1.0, 1.0, 1.0, 1.0, 0.0]\n", Programs.cycle(new MTMAudioStrmsTest(args()), null));
			// The two conf-2 rows merge to 4+2 = 6 streams, with the blank poor count read as 0
			// plus 1. The totals are 11 streams, 4 poor, 4 good and 1 unclassified, and 4 of 11
			// gives 36.36.
			script("MTMVBSSStrms.ps1", "", VBSS, row("10:00:00", "10:05:00", "al@t,bo@t", "conf-1", "5,1,2,0,3,2,0"),
					row("10:10:00", "10:20:00", "cy@t,dv@t", "conf-2", "4,0,0,1,,1,1"), row("10:11:00", "10:20:00", "cy@t,dv@t", "conf-2", "2,0,0,0,1,1,0"));
			assertEquals("MTMVBSSStrmsTest m365:null [11.0, 1.0, 2.0, 1.0, 4.0, 4.0, 1.0, 36.36]\n", Programs.cycle(new MTMVBSSStrmsTest(args()), null));
			// Totals are 2+4+1 = 7 streams and poor 1 + 0 + 1 = 2, giving 28.57; the six averages
			// are expected as in the earlier video case.
			script("MTMVideoStrems.ps1", "", VIDEO, row("10:00:00", "10:05:00", "al@t,bo@t", "conf-1", "2,1,0,1,1,1,0,0.1,2.0,25,5,0.02,24,10"),
					row("10:10:00", "10:20:00", "cy@t,dv@t", "conf-2", "4,0,0,0,,3,0,0.0,0.0,30,0,0.0,30,0"),
					row("10:11:00", "10:20:00", "cy@t,dv@t", "conf-2", "1,0,0,0,1,0,0,0.0,0.0,0,0,0.0,0,0"));
			assertEquals("MTMVideoStreamsTest m365:null [7.0, 1.0, 0.0, 1.0, 2.0, 4.0, 0.0, 28.57, 0.05, 1.0, 27.5, 2.5, 0.01, 5.0]\n", Programs.cycle(new MTMVideoStreamsTest(args()), null));

			// a report without rows keeps the anchor
			String[] tests = {"MTMAudioStrms.ps1", "MTMVBSSStrms.ps1", "MTMVideoStrems.ps1"};
			EgTest[] cycle = {new MTMAudioStrmsTest(args()), new MTMVBSSStrmsTest(args()), new MTMVideoStreamsTest(args())};
			for(int i = 0; i < tests.length; i++)
			{
				// Only the nine leading columns, no rows and a blank StreamsCnt.
				script(tests[i], "", "");
				String row = Programs.cycle(cycle[i], null);
				// entity is the name that starts the test's printed row; only the four leading
				// zeros are checked.
				assertTrue(row.startsWith(cycle[i].entity + " m365:null [0.0, 0.0, 0.0, 0.0, "), row);
			}
			// After this report without rows, the audio test built in this loop is expected to
			// hold "none".
			assertEquals("none", ((MTMAudioStrmsTest) cycle[0]).rptETimandUPN);
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aPeriodWithoutNewStreams() throws Exception
	{
		// Zero totals with the anchor and no rows; the test below is preset to that same anchor.
		script("MTMAudioStrms.ps1", "0~0~0~" + ANCHOR, AUDIO);
		MTMAudioStrmsTest test = new MTMAudioStrmsTest(args());
		test.rptETimandUPN = ANCHOR;
		String row = Programs.cycle(test, null);
		// With 0 poor of 0 streams the percent is expected to be NaN, the result 0.0 / 0.0 gives
		// in Java double arithmetic.
		assertTrue(row.startsWith("MTMAudioStrmsTest m365:null [0.0, 0.0, 0.0, 0.0, NaN, 0.0"), row);
		assertEquals(ANCHOR, test.rptETimandUPN);
		assertTrue(((ArrayList) test.hshmap.get("AdPrStm")).isEmpty());
	}
}
