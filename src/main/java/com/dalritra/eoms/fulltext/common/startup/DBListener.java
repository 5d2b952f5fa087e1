/*
 * At web application start, copies the jdbc.alias property into the shared static
 * Constants.DATABASE_ALIAS for later database code; shutdown does nothing.
 */
package com.dalritra.eoms.fulltext.common.startup;

import com.dalritra.eoms.common.constants.Constants;
import com.dalritra.eoms.common.constants.PropertiesUtils;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class DBListener implements ServletContextListener{

	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
		
	}

	@Override
	public void contextInitialized(ServletContextEvent ctxEvt) {
		Constants.DATABASE_ALIAS = PropertiesUtils.getProperty("jdbc.alias");

	}

}
