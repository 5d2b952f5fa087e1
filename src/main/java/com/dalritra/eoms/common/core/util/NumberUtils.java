/*
 * Accepts ASCII digits only, so empty, signed and decimal strings all fail.
 */
package com.dalritra.eoms.common.core.util;

public class NumberUtils {

	/**
	 * @return 是否为一个或多个数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
