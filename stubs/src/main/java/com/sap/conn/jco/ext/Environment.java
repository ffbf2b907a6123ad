// Stands in for SAP JCo 3 (not served by any registry): the registration of the destination provider.
package com.sap.conn.jco.ext;

import com.sap.conn.jco.JCoStandIn;

public class Environment
{
	// a second registration throws IllegalStateException
	public static void registerDestinationDataProvider(DestinationDataProvider provider)
	{
		JCoStandIn.registerProvider(provider);
	}
}
