// Stands in for SAP JCo 3 (not served by any registry): a table parameter, read at its current row.
package com.sap.conn.jco;

public interface JCoTable
{
	String getString(String name);

	boolean nextRow();

	void setRow(int row);

	int getNumRows();

	JCoRecordFieldIterator getRecordFieldIterator();
}
