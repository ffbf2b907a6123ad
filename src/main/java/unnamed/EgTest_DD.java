package unnamed;

import java.util.ArrayList;

/*
* Base of the detailed-diagnosis classes (<TestClass>_DD). Lines are buffered
* with addLine and sent with uploadResults; the manager is not part of this
* build, so they are printed on standard output.
*/
public class EgTest_DD
{
	protected String testName = null;
	protected String fieldSep = "~!~";
	private ArrayList lines = new ArrayList();

	public EgTest_DD(String testName)
	{
		this.testName = testName;
	}

	public void addLine(String line)
	{
		lines.add(line);
	}

	public boolean uploadResults(String methodName, String measureName, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state)
	{
		String prefix = "DD " + methodName + " " + reportingName + ":" + portNo + ((info == null || info.length() == 0) ? "" : " " + info) + " ";
		for(int i = 0; i < lines.size(); i++)
			System.out.println(prefix + lines.get(i));
		lines.clear();
		return true;
	}

	public void logToErrorFile(String a, String b)
	{
		EgTest.writeErrorLog(a + " " + b);
	}
}
