// Stands in for SAP JCo 3 (not served by any registry): the destinations of the registered DestinationDataProvider.
package com.sap.conn.jco;

public abstract class JCoDestinationManager
{
	public static JCoDestination getDestination(String name) throws JCoException
	{
		return JCoStandIn.getDestination(name);
	}
}
