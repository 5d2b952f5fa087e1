/*
 * Builds random version-4 UUID strings, either in the standard dashed form or with its four dashes
 * removed.
 */
package com.dalritra.eoms.common.core.util;

import java.util.UUID;

public class UUIDGenerator {

	/**
	 * @return 带连字符的UUID（36位）
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * @return 不带连字符的UUID（32位十六进制）
	 */
	public static String getUUIDoffSpace() {
		return getUUID().replace("-", "");
	}
}
