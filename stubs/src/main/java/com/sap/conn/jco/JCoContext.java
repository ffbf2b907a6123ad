// Stands in for SAP JCo 3 (not served by any registry): a stateful session of a destination; begin and end nest.
package com.sap.conn.jco;

public abstract class JCoContext
{
	public static void begin(JCoDestination destination)
	{
		JCoStandIn.begin(destination);
	}

	public static void end(JCoDestination destination) throws JCoException
	{
		JCoStandIn.end(destination);
	}
}
