// Stands in for SAP JCo 3 (not served by any registry): the error of a logon, destination or call.
package com.sap.conn.jco;

public class JCoException extends Exception
{
	public JCoException(String message)
	{
		super(message);
	}
}
