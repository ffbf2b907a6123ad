/*
 * Loads an INI file into memory as an ordered list of sections, each holding its raw lines, so
 * that edits keep comments, blank lines and order when saveFile writes everything back. Index 0
 * holds the unnamed preamble, which lookups skip, so keys are found only under a named section.
 * Changes touch the disk only when saveFile is called.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/*
* An INI file of "[section]" and "key=value" lines. Keys are trimmed, values
* are kept as written; a missing file reads as empty.
*/
public class IniFile
{
	private String path = null;
	private ArrayList sectionNames = new ArrayList();	// in file order; "" holds the lines before any section
	private ArrayList sectionLines = new ArrayList();	// ArrayList of the lines of each section

	public IniFile(String path)
	{
		this.path = path;
		sectionNames.add("");
		sectionLines.add(new ArrayList());
		File file = new File(path);
		if(!file.isFile())
			return;
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			ArrayList current = (ArrayList) sectionLines.get(0);
			String line = null;
			while((line = br.readLine()) != null)
			{
				String trimmed = line.trim();
				// A header is recognised after trimming, so "  [A]  " opens section A, but the
				// text inside the brackets is not trimmed: "[ A ]" is named " A ".
				if(trimmed.startsWith("[") && trimmed.endsWith("]"))
				{
					current = new ArrayList();
					sectionNames.add(trimmed.substring(1, trimmed.length() - 1));
					sectionLines.add(current);
				}
				else
					current.add(line);
			}
			br.close();
		}
		catch(Exception e)
		{
			System.err.println("IniFile: cannot read " + path + ": " + e);
		}
	}

	private ArrayList getSection(String section)
	{
		// Starting at 1 keeps the preamble out of reach; if two headers share a name, the first
		// section wins.
		for(int i = 1; i < sectionNames.size(); i++)
		{
			if(sectionNames.get(i).equals(section))
				return (ArrayList) sectionLines.get(i);
		}
		return null;
	}

	private static String keyOf(String line)
	{
		int index = line.indexOf('=');
		// Lines without '=', such as comments and blanks, have no key; the key is trimmed, so "
		// port = 80" has key "port".
		return index < 0 ? null : line.substring(0, index).trim();
	}

	public String getValue(String section, String key)
	{
		ArrayList lines = getSection(section);
		if(lines == null)
			return "";
		for(int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.get(i);
			if(key != null && key.equals(keyOf(line)))
				return line.substring(line.indexOf('=') + 1);
		}
		return "";
	}

	public String[] getVariables(String section)
	{
		ArrayList lines = getSection(section);
		if(lines == null)
			return null;
		ArrayList keys = new ArrayList();
		for(int i = 0; i < lines.size(); i++)
		{
			String key = keyOf((String) lines.get(i));
			if(key != null && key.length() > 0)
				keys.add(key);
		}
		return (String[]) keys.toArray(new String[0]);
	}

	public String[] getLinesUnderSubject(String section)
	{
		ArrayList lines = getSection(section);
		if(lines == null)
			return null;
		ArrayList result = new ArrayList();
		for(int i = 0; i < lines.size(); i++)
		{
			if(((String) lines.get(i)).trim().length() > 0)
				result.add(lines.get(i));
		}
		return (String[]) result.toArray(new String[0]);
	}

	public void setValue(String section, String key, String value)
	{
		ArrayList lines = getSection(section);
		if(lines == null)
		{
			lines = new ArrayList();
			sectionNames.add(section);
			sectionLines.add(lines);
		}
		for(int i = 0; i < lines.size(); i++)
		{
			// Only the first line with this key is rewritten, as key=value without its old
			// spacing.
			if(key.equals(keyOf((String) lines.get(i))))
			{
				lines.set(i, key + "=" + value);
				return;
			}
		}
		int at = lines.size();
		// A new key goes before the section's trailing blank lines, so the gap before the next
		// header stays. Example: for lines [a=1, "", ""], at falls to 1 and b=2 is inserted there.
		while(at > 0 && ((String) lines.get(at - 1)).trim().length() == 0)
			at--;
		lines.add(at, key + "=" + value);
	}

	public void deleteValue(String section, String key)
	{
		ArrayList lines = getSection(section);
		if(lines == null)
			return;
		// Walking backwards means a removal never shifts a line still to be checked; every line
		// with the key is removed.
		for(int i = lines.size() - 1; i >= 0; i--)
		{
			if(key.equals(keyOf((String) lines.get(i))))
				lines.remove(i);
		}
	}

	public void saveFile()
	{
		try
		{
			File file = new File(path);
			// Missing parent folders are created first; the file is rewritten whole, with the
			// preamble first and without a header.
			if(file.getAbsoluteFile().getParentFile() != null)
				file.getAbsoluteFile().getParentFile().mkdirs();
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			for(int i = 0; i < sectionNames.size(); i++)
			{
				if(i > 0)
					pw.println("[" + sectionNames.get(i) + "]");
				ArrayList lines = (ArrayList) sectionLines.get(i);
				for(int j = 0; j < lines.size(); j++)
					pw.println(lines.get(j));
			}
			pw.close();
		}
		catch(Exception e)
		{
			System.err.println("IniFile: cannot write " + path + ": " + e);
		}
	}

	public static long getLastModified(String path)
	{
		return new File(path).lastModified();
	}
}
