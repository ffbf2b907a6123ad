// Stands in for SAP JCo 3 (not served by any registry): the fields of a table's current row.
package com.sap.conn.jco;

public interface JCoRecordFieldIterator
{
	boolean hasNextField();

	JCoField nextField();
}
