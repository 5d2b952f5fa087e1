/*
 * Stores one row as two parallel lists, names and text values, in column order. Lookups scan the
 * names, ignoring case, and put replaces rather than appends on a match, so a row never holds two
 * names that differ only in case.
 */
package com.dalritra.eoms.common.core.component.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果的一行：按顺序的列名与文本值，列名不区分大小写。
 */
public class DataRow {
	private List<String> names = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	private int indexOf(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public String getString(String name) {
		int i = indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	public String getString(int index) {
		return values.get(index);
	}

	/**
	 * SQL NULL、空值或不存在的列返回0
	 */
	public long getLong(String name) {
		String value = getString(name);
		if (value == null || "".equals(value.trim())) {
			return 0L;
		}
		// BigDecimal accepts decimal and exponent text and longValue drops the fraction, so
		// "3.14159" gives 3 and "-2.7" gives -2; non-numeric text throws NumberFormatException.
		return new BigDecimal(value.trim()).longValue();
	}

	/**
	 * 已有列则替换其值，新列名追加为最后一列
	 */
	public void put(String name, String value) {
		int i = indexOf(name);
		if (i < 0) {
			names.add(name);
			values.add(value);
		} else {
			values.set(i, value);
		}
	}

	public int length() {
		return values.size();
	}
}
