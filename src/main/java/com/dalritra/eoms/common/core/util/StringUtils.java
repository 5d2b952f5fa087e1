/*
 * Whitespace-only text is returned unchanged; only null is normalised.
 */
package com.dalritra.eoms.common.core.util;

public class StringUtils {

	/**
	 * null返回""，其他原样返回
	 */
	public static String checkNullString(String str) {
		return str == null ? "" : str;
	}
}
