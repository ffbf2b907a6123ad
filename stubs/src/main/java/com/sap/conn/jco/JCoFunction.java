// Stands in for SAP JCo 3 (not served by any registry): a function module, run against the in-memory SAP system of JCoStandIn.
package com.sap.conn.jco;

public interface JCoFunction
{
	JCoParameterList getImportParameterList();

	JCoParameterList getExportParameterList();

	JCoParameterList getTableParameterList();

	void execute(JCoDestination destination) throws JCoException;
}
