package com.eg;

/*
* One entry of an INI file: section (subject), key (variable) and value.
*/
public class IniHelper
{
	private String subject = null;
	private String variable = null;
	private String value = null;

	public IniHelper(String subject, String variable, String value)
	{
		this.subject = subject;
		this.variable = variable;
		this.value = value;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getVariable()
	{
		return variable;
	}

	public String getValue()
	{
		return value;
	}
}
