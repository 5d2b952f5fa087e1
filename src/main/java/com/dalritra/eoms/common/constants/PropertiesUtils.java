/*
 * Lazily loads the JDBC settings file on the first lookup and answers that key and every later one
 * from the cached set.
 */
package com.dalritra.eoms.common.constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 数据库连接配置，读自类路径下的/jdbc.properties（jdbc.driver、jdbc.url、jdbc.username、jdbc.password、jdbc.alias）。
 */
public class PropertiesUtils {
	private static Properties properties;

	public static synchronized String getProperty(String key) {
		if (properties == null) {
			Properties pro = new Properties();
			InputStream stream = PropertiesUtils.class.getResourceAsStream("/jdbc.properties");
			try {
				if (stream != null) {
					pro.load(stream);
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cached even when the stream was missing or the read failed, so an absent file yields
			// null for every key and is never read again.
			properties = pro;
		}
		return properties.getProperty(key);
	}
}
