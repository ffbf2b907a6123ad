// Stands in for SAP JCo 3 (not served by any registry): one field of a record.
package com.sap.conn.jco;

public interface JCoField
{
	String getName();

	Object getValue();
}
