/*
 * Immutable string pair; both parts are set once in the constructor and may be null.
 */
package com.dalritra.eoms.fulltext.common.util;

/**
 * 键值对
 */
public class KeyValueObj {
	private String key;
	private String value;

	public KeyValueObj(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
