// Stands in for SAP JCo 3 (not served by any registry): a destination, one per name.
package com.sap.conn.jco;

public interface JCoDestination
{
	JCoRepository getRepository() throws JCoException;
}
