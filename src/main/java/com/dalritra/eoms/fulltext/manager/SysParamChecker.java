/*
 * Checks configured system parameters against regular expressions read from
 * full-text-retrieval.properties, loaded from the same package as this class. Every key in that
 * file must have a configured value that matches its pattern. check() loads the pattern file first
 * and then reloads the live parameters through PropertyReader. It then tests each key, logging
 * each problem and continuing, so one call reports every bad or missing parameter.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.util.PropertyReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class SysParamChecker {
	/**
	 * full-text-retrieval.properties文件中为每个系统参数配置了一个正则表达式，用于检查实际配置的参数是否合法。
	 * 
	 * @return 系统参数是否合法
	 */
	public  boolean check() {
		boolean result = true;
		// 读入与本类同路径下的full-text-retrieval.properties正则表达式配置文件
		// 1.根据full-text-retrieval.properties中的参数正则表达式，从参数设置中读出相应的参数进行正则表达式判断。
		Properties pro_regexp = new Properties();
		InputStream stream_regexp = null;
		try {
			stream_regexp = this.getClass().getResourceAsStream("full-text-retrieval.properties");
			pro_regexp.load(stream_regexp);
		} catch (IOException e) {
			RecordLog.printLog("[FTR-ERROR]加载full-text-retrieval.properties参数正则文件发生错误.",
					1);
			e.printStackTrace();
			// A pattern file that cannot be read fails the whole check at once, because no
			// parameter can be judged without it.
			return false;
		} finally {
			IOUtils.closeQuietly(stream_regexp);
		}
		Set<Object> keys = pro_regexp.keySet();
		String key, regexp, value;
		if (keys != null) {
			Iterator<Object> it = keys.iterator();
			// The parameters are reloaded before any lookup, so the check sees the current
			// settings rather than values cached earlier.
			PropertyReader.loadProperty();// 重新加载配置参数
			while (it.hasNext()) {
				key = (String) it.next();
				regexp = pro_regexp.getProperty(key);
				value = PropertyReader.getProperty(key);
				if (value == null) {
					RecordLog.printLog("[FTR-ERROR]未配置参数：" + key, 1);
					result = false;
					continue;
				}
				// 2.根据用户设置的真正参数来判断该参数配置是否合理
				if (!value.matches(regexp)) {
					// String.matches must match the entire value, so a pattern of \d+ rejects
					// "12a" even though that value begins with digits.
					RecordLog.printLog("[FTR-ERROR]配置参数不合法：[" + regexp + "]" + key, 1);
					result = false;
				}
			}
			// The result is true only if no key was missing and no value failed its pattern.
			return result;
		} else
			return result;
	}
}
