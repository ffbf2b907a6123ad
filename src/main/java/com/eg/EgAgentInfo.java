/*
 * Reads the agent's test list from eg_agents.ini under the install folder and reports which tests
 * are configured and which entries each test has. Every query rereads the file through readLines,
 * so results always follow the file's current content. checkForUpdate only compares the file's
 * modification time with the one remembered at construction or at its last true return, so a
 * caller can poll it to decide when to query again.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/*
* The tests configured for this agent, from <install>/agent/config/eg_agents.ini:
* one line per test, <TestName>:<reportingName>:<port>[,<reportingName>:<port>...].
*/
public class EgAgentInfo
{
	private String role = null;
	private long lastModified = 0;

	public EgAgentInfo(String role)
	{
		this.role = role;
		lastModified = getFile().lastModified();
	}

	private static File getFile()
	{
		return new File(EgInstallInfo.getInstallDir() + File.separator + "agent" + File.separator + "config" + File.separator + "eg_agents.ini");
	}

	private static ArrayList readLines()
	{
		ArrayList lines = new ArrayList();
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(getFile()));
			String line = null;
			while((line = br.readLine()) != null)
			{
				if(line.trim().length() > 0)
					lines.add(line.trim());
			}
			br.close();
		}
		catch(Exception e)
		{
		}
		return lines;
	}

	public ArrayList getCurrentTests()
	{
		ArrayList tests = new ArrayList();
		ArrayList lines = readLines();
		for(int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.get(i);
			if(line.indexOf(':') < 0)
				continue;
			String test = line.substring(0, line.indexOf(':'));
			// A test named on several lines is listed once, in the order it first appears.
			if(!tests.contains(test))
				tests.add(test);
		}
		return tests;
	}

	public ArrayList getComponentsAssociatedForTest(String test)
	{
		ArrayList components = new ArrayList();
		ArrayList lines = readLines();
		for(int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.get(i);
			if(!line.startsWith(test + ":"))
				continue;
			// Example: the line "Ping:web1:80,web2:8080" for test Ping adds "web1:80" and
			// "web2:8080"; further Ping lines add to the same list, duplicates included.
			String[] entries = line.substring(test.length() + 1).split(",");
			for(int j = 0; j < entries.length; j++)
			{
				if(entries[j].trim().length() > 0)
					components.add(entries[j].trim());
			}
		}
		return components;
	}

	public boolean checkForUpdate()
	{
		long modified = getFile().lastModified();
		if(modified == lastModified)
			return false;
		lastModified = modified;
		return true;
	}
}
