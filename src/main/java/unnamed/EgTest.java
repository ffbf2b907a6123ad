/*
 * Holds a monitoring test's arguments and common settings, plus the reporting and error-log paths
 * every test uses. The constructor turns "-name value" pairs into a case-insensitive table and
 * reads the shared settings from it; subclasses read their own with getValueForParam. Each
 * addNewMeasure prints one row and records its descriptor. After computeMeasures, EgMainAgent
 * reads those descriptors to drive the _DD methods and clears them before the next cycle.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/*
* Base of every monitoring test. The test is built from its "-name value"
* arguments; each cycle of EgMainAgent calls computeMeasures, and the rows
* reported with addNewMeasure go to the manager, which is not part of this
* build: they are printed on standard output.
*/
public abstract class EgTest
{
	private Hashtable params = new Hashtable();
	protected String reportingName = null;
	protected String measurementHost = null;
	protected String targetHost = null;
	protected String portNo = null;
	protected String entity = null;
	protected long measurePeriod = 300000;
	protected long timeSinceLastTest = 300;
	protected int timeout = 60;
	protected int measureCount = 0;
	protected boolean isNewDynamicInfoTest = false;
	protected boolean needAgentlessDD = false;
	protected boolean isDynamicInfoTest = false;
	protected boolean fixedTestPeriod = false;
	protected boolean isPassive = false;
	protected boolean debug = false;

	// descriptors reported in the current cycle, cleared by EgMainAgent
	ArrayList descriptors = new ArrayList();

	public EgTest(String[] args)
	{
		if(args != null)
		{
			// Walks the arguments in pairs, so a trailing name without a value is ignored;
			// {"-Host","h1","-port"} keeps only host=h1.
			for(int i = 0; i + 1 < args.length; i += 2)
			{
				String name = args[i];
				if(name == null)
					continue;
				if(name.startsWith("-"))
					name = name.substring(1);
				// Names are lowercased, a later duplicate overwrites an earlier one, and null
				// values are skipped.
				if(args[i + 1] != null)
					params.put(name.toLowerCase(), args[i + 1]);
			}
		}
		// Taken from the concrete subclass, so each test's rows and log lines carry that class's
		// name.
		entity = getClass().getSimpleName();
		reportingName = getValueForParam("rptName");
		measurementHost = getValueForParam("egMeasHost");
		targetHost = getValueForParam("host");
		portNo = getValueForParam("port");
		String value = getValueForParam("measurePeriod");
		// measurePeriod is in milliseconds and timeSinceLastTest in seconds, so 300000 gives 300.
		// A non-numeric value throws NumberFormatException out of the constructor.
		if(value != null)
			measurePeriod = Long.parseLong(value.trim());
		timeSinceLastTest = measurePeriod / 1000;
		value = getValueForParam("timeout");
		if(value != null)
			timeout = Integer.parseInt(value.trim());
		value = getValueForParam("measureCount");
		if(value != null)
			measureCount = Integer.parseInt(value.trim());
	}

	public String getValueForParam(String name)
	{
		if(name == null)
			return null;
		return (String) params.get(name.toLowerCase());
	}

	public void setMeasureCount(int n)
	{
		measureCount = n;
	}

	public void addNewMeasure(List values)
	{
		addNewMeasure(null, values);
	}

	public void addNewMeasure(String info, List values)
	{
		// A null info is recorded as an empty descriptor, so a _DD pass still runs once for it.
		// Repeats are dropped later by EgMainAgent's LinkedHashSet.
		descriptors.add(info == null ? "" : info);
		System.out.println(entity + " " + reportingName + ":" + portNo + (info == null ? "" : " " + info) + " " + values);
	}

	public void logToErrorFile(String a, String b, String c)
	{
		writeErrorLog(a + " " + b + " " + c);
	}

	/**
	 * Static and synchronized, so tests and threads append whole lines one at a time. The logs
	 * directory is created if needed and the file is opened in append mode on each call. A write
	 * failure is reported on standard error only.
	 */
	static synchronized void writeErrorLog(String message)
	{
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message;
		System.err.println(line);
		try
		{
			File logDir = new File(EgInstallInfo.getInstallDir() + File.separator + "agent" + File.separator + "logs");
			logDir.mkdirs();
			PrintWriter pw = new PrintWriter(new FileWriter(new File(logDir, "error_log"), true));
			pw.println(line);
			pw.close();
		}
		catch(Exception e)
		{
			System.err.println("Cannot write the error log: " + e);
		}
	}

	public abstract void computeMeasures(Hashtable h);

	public void freeTest()
	{
	}
}
