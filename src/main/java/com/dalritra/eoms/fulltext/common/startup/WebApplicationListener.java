/*
 * At web application start, stores the ServletContext in the static
 * WebApplicationManager.servletContext field so code that runs outside any request can reach it
 * later; shutdown does nothing.
 */
package com.dalritra.eoms.fulltext.common.startup;

import com.dalritra.eoms.common.core.util.WebApplicationManager;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class WebApplicationListener implements ServletContextListener {


    public WebApplicationListener() {
        super();
    }

    public void contextDestroyed(ServletContextEvent sce) {
    }

    public void contextInitialized(ServletContextEvent sce){
        ServletContext servletContext = sce.getServletContext();
        WebApplicationManager.servletContext = servletContext;
    }
}
