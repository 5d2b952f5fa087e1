/*
 * Ordered list of result rows; only classes in the data package can add rows, and an index out of
 * range throws.
 */
package com.dalritra.eoms.common.core.component.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果集
 */
public class DataTable {
	private List<DataRow> rows = new ArrayList<DataRow>();

	void addDataRow(DataRow row) {
		rows.add(row);
	}

	public DataRow getDataRow(int index) {
		return rows.get(index);
	}

	public int length() {
		return rows.size();
	}
}
