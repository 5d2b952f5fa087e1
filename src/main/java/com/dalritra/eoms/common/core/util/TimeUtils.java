/*
 * Formats epoch seconds in the JVM default time zone, multiplying by 1000 for Date's milliseconds.
 */
package com.dalritra.eoms.common.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/**
	 * @param pattern 日期格式，如yyyy-MM-dd
	 * @param seconds 1970年以来的秒数
	 */
	public static String formatIntToDateString(String pattern, long seconds) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}
}
