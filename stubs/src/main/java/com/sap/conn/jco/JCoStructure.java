// Stands in for SAP JCo 3 (not served by any registry): a structure parameter.
package com.sap.conn.jco;

public interface JCoStructure
{
	void setValue(String name, String value);

	String getString(String name);
}
