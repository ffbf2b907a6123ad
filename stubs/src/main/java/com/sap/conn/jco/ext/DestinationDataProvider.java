// Stands in for SAP JCo 3 (not served by any registry): the provider of the destinations' logon properties.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider
{
	String JCO_ASHOST = "jco.client.ashost";
	String JCO_SYSNR = "jco.client.sysnr";
	String JCO_CLIENT = "jco.client.client";
	String JCO_USER = "jco.client.user";
	String JCO_PASSWD = "jco.client.passwd";

	Properties getDestinationProperties(String destinationName);
}
