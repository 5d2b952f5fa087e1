/*
 * Eagerly created singleton that loads the index category configuration and remembers whether full
 * initialisation succeeded. initSystem scans categories and hands them to SystemContext.init. Its
 * outcome becomes initStatus, which gates initReader and IndexScheduler.start; on success,
 * initSystem also binds the local RMI service. initIndexCategoryAndIndexer and initIndexCategory
 * rescan and reload categories without touching initStatus. The public init methods are
 * synchronized on the one instance, so they run one at a time.
 */
package com.dalritra.eoms.fulltext.control;

import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.manager.IndexCategoryScanner;

import java.io.IOException;
import java.util.Map;

public class InitController {
	private static InitController initController = new InitController();
	/**
	 * Stays false until initSystem succeeds; an exception or an empty scan leaves it false.
	 */
	private boolean initStatus;
	private InitController(){}
	
	public static synchronized InitController getInstance(){
		return initController;
	}
	
	/**
	 * <p>系统初始化</p>
	 * @return 初始化是否成功
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean initSystem(){
		boolean result;
		try {
			//扫描索引配置
			IndexCategoryScanner scanner = new IndexCategoryScanner();
			Map<String,Map> indexCategory = null;
			indexCategory = scanner.scan();
			// A null or empty scan counts as a failure, not as nothing to do.
			if(indexCategory!=null&&indexCategory.size()>0){
				result =  SystemContext.init(indexCategory);
			}					
			else{
				RecordLog.printLog("[FTR-INFO]还没有配置索引类别，不能进行系统初始化.",3);
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			initStatus =  false;
			return false;		
		}
		// Only a successful result binds the RMI service, so no remote reload request can reach
		// this instance before categories are loaded.
		initStatus = result;
		//如果初始化成功再开启RMI请求监听
		if(initStatus)
			InitRMIUtil.bindService();
		
		return result;
	}
	
	public synchronized boolean initParameter(){	
		return SystemContext.initParameter();
	}
	
	@SuppressWarnings("unchecked")
	public synchronized boolean initIndexCategoryAndIndexer(){
		boolean res =  false;
		try {
			//扫描索引配置
			IndexCategoryScanner scanner = new IndexCategoryScanner();
			Map<String,Map> indexCategory = scanner.scan();
			if(indexCategory!=null&&indexCategory.size()>0){
				// Differs from initIndexCategory only in passing true to
				// SystemContext.initIndexCategory.
				res =  SystemContext.initIndexCategory(indexCategory,true);	
			}
			else{
				RecordLog.printLog("[FTR-INFO]还没有配置索引类别，不能进行系统初始化.",3);
				res = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res =  false;	
		}
		return res;		
	}
	
	@SuppressWarnings("unchecked")
	public synchronized boolean initIndexCategory(){
		boolean res =  false;
		try {
			//扫描索引配置
			IndexCategoryScanner scanner = new IndexCategoryScanner();
			Map<String,Map> indexCategory = scanner.scan();
			if(indexCategory!=null&&indexCategory.size()>0){
				res =  SystemContext.initIndexCategory(indexCategory,false);	
			}
			else{
				RecordLog.printLog("[FTR-INFO]还没有配置索引类别，不能进行系统初始化.",3);
				res = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res =  false;	
		}
		return res;		
	}
	/**
	 * <p>初始化全文检索搜索索引</p>
	 * @return 初始化是否成功
	 */
	public synchronized boolean initReader(){		
		try {
			boolean result;
			// Readers are built only after a successful initSystem; otherwise this returns false
			// without trying.
			if(initStatus){
				SystemContext.initReader();
				result = true;
				RecordLog.printLog("[FTR-INFO]读索引器初始化成功.",3);
			}
			else{
				result = false;
				RecordLog.printLog("[FTR-INFO]读索引器初始化失败，因为索引类别扫描失败初始化.",3);
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			RecordLog.printLog("[FTR-INFO]发生IO异常导致读索引器初始化失败.",3);
			return false;
		}
		
		
	}
	public boolean isInitStatus(){
		return initStatus;
	}
}
