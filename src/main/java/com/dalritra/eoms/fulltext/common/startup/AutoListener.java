/*
 * At web application start, records the application's real root path in a static field and loads
 * full-text-retrieval.properties from the classpath. If isAutoInit is "yes" (any letter case), it
 * initializes the system and the reader through the InitController singleton. Only in that case,
 * and only if isAutoStart is also "yes", does it start the IndexScheduler. Shutdown does nothing.
 */
package com.dalritra.eoms.fulltext.common.startup;

import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.control.IndexScheduler;
import com.dalritra.eoms.fulltext.control.InitController;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.IOUtils;

/**
 * 启动时读取全文检索配置，按配置初始化索引系统并启动索引调度
 */
public class AutoListener implements ServletContextListener {

	/**项目的根路径*/
	public static String projectRootRealPath;
    public AutoListener() {
        super();
    }

    public void contextDestroyed(ServletContextEvent event) {
    }

    public void contextInitialized(ServletContextEvent event) {

        // Kept in a public static field so other code can read it after startup; getRealPath can
        // return null when the application is not deployed as an expanded directory.
        projectRootRealPath = event.getServletContext().getRealPath("/");

    	Properties pro = new Properties();
        InputStream stream = this.getClass().getResourceAsStream("/full-text-retrieval.properties");


        try {
            // If the file is missing or loading fails, the properties stay empty, so neither
            // initialization nor the scheduler runs.
            if (stream == null) {
                throw new FileNotFoundException("/full-text-retrieval.properties");
            }
            pro.load(stream);
        }catch (IOException e) {
        	RecordLog.printLog("找不到索引系统属性配置文件："+"/full-text-retrieval.properties",1);
            e.printStackTrace();
        }finally {
            // Runs on every path; closeQuietly accepts a null stream and ignores close errors.
            IOUtils.closeQuietly(stream);
        }

        String isAutoInit = pro.getProperty("isAutoInit");
        String isAutoStart = pro.getProperty("isAutoStart");

        // A missing key or any value other than "yes" skips both steps, because isAutoStart is
        // checked only inside this branch, so the scheduler never starts unless initialization ran
        // first.
        if(isAutoInit != null && "yes".equals(isAutoInit.toLowerCase())){
        	InitController initer = InitController.getInstance();
        	initer.initSystem();
        	initer.initReader();

            if(isAutoStart != null && "yes".equals(isAutoStart.toLowerCase())){
            	IndexScheduler scheduler = IndexScheduler.getScheduler();
            	scheduler.start();
            }
        }
    }

}
