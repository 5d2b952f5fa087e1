/*
 * Each line is the current local time as yyyy-MM-dd HH:mm:ss, one space, then the message; a new
 * formatter is built on every call.
 */
package com.dalritra.eoms.fulltext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全文检索日志输出：级别1为错误，写到标准错误；其他级别（3为信息）写到标准输出。
 */
public class RecordLog {

	public static void printLog(String message, int level) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message;
		if (level == 1) {
			System.err.println(line);
		} else {
			System.out.println(line);
		}
	}
}
