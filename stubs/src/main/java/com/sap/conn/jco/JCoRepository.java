// Stands in for SAP JCo 3 (not served by any registry): the function modules of a destination.
package com.sap.conn.jco;

public interface JCoRepository
{
	// null for a function the system does not have
	JCoFunction getFunction(String name) throws JCoException;
}
