package com.dalritra.eoms.common.constants;

/**
 * 应用公共常量
 */
public class Constants {
	/**数据库别名，启动时由DBListener从jdbc.alias设置*/
	public static String DATABASE_ALIAS;
}
