// Stands in for SAP JCo 3 (not served by any registry): the import, export or table parameters of a function.
package com.sap.conn.jco;

public interface JCoParameterList
{
	void setValue(String name, String value);

	JCoStructure getStructure(String name);

	JCoTable getTable(String name);
}
