/*
 * Caches the full-text settings file in a static Properties. getProperty loads it on first use and
 * loadProperty replaces the whole set, so edits to the file take effect after a reload.
 */
package com.dalritra.eoms.fulltext.common.util;

import com.dalritra.eoms.fulltext.RecordLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 全文检索系统参数，读自类路径下的/full-text-retrieval.properties。
 */
public class PropertyReader {
	private static Properties properties;

	public static String getProperty(String key) {
		if (properties == null) {
			loadProperty();
		}
		return properties.getProperty(key);
	}

	/**
	 * 重新加载系统参数
	 */
	public static synchronized void loadProperty() {
		Properties pro = new Properties();
		InputStream stream = PropertyReader.class.getResourceAsStream("/full-text-retrieval.properties");
		try {
			if (stream != null) {
				pro.load(stream);
				stream.close();
			}
		} catch (IOException e) {
			RecordLog.printLog("[FTR-ERROR]读取系统参数文件失败：/full-text-retrieval.properties", 1);
			e.printStackTrace();
		}
		// Assigned after loading, so a failed or missing file installs an empty set and every key
		// returns null.
		properties = pro;
	}
}
