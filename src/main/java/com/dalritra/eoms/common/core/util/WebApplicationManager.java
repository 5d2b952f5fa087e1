/*
 * servletContext must be set before getBean is called; getBean throws IllegalStateException when
 * no Spring root context is registered.
 */
package com.dalritra.eoms.common.core.util;

import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 由WebApplicationListener发布的ServletContext，以及其中Spring容器里的bean。
 */
public class WebApplicationManager {
	public static ServletContext servletContext;

	public static Object getBean(String name) {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext).getBean(name);
	}
}
