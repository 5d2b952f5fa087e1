/*
 * Trims the class name and calls its no-argument constructor; every failure is printed and yields
 * null rather than an exception.
 */
package com.dalritra.eoms.fulltext.common.util;

/**
 * 按类名创建实例
 */
public class InstanceUtil {

	/**
	 * @return 新实例；类不能加载或不能创建时返回null
	 */
	public static Object getInstanceByClassName(String className) {
		if (className == null) {
			return null;
		}
		try {
			return Class.forName(className.trim()).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
