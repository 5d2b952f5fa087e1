/*
 * Holds the static configuration of the full-text service and fronts the reader and writer pools.
 * That configuration covers the physical and logical index categories, the analyzer, system
 * parameters and reserved field names. init runs in a fixed order: it loads the analyzer by
 * reflection, checks system parameters, stores the category maps, then opens one writer per
 * physical category on its current path. Readers are opened separately through initReader, which
 * opens every path of each category. The category lookups return null for a null id or an unknown
 * category rather than throwing.
 */
package com.dalritra.eoms.fulltext.common.cache;

import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.util.PropertyReader;
import com.dalritra.eoms.fulltext.manager.SysParamChecker;
import com.dalritra.eoms.fulltext.model.DBSource;
import com.dalritra.eoms.fulltext.model.FileSource;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;
import com.dalritra.eoms.fulltext.model.IndexPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;

public class SystemContext {
	/**
	 * Category id to its IndexCategory. initIndexCategory replaces this map rather than merging
	 * into it.
	 */
	private static Map<String, IndexCategory> physicalIndexCategory = new HashMap<String, IndexCategory>();
	/**
	 * Logical category id to an attribute map. initIndexCategory replaces this map rather than
	 * merging into it.
	 */
	private static Map<String, Map<String, Object>> logicalIndexCategory = new HashMap<String, Map<String, Object>>();
	/**
	 * Set by initAnalyzer and handed to the writer pool by initWriter. It stays null until init
	 * runs.
	 */
	private static Analyzer analyzer;
	
	// 索引保留系统字段
	public static Map<String, String> systemField;

	/**
	 * Built once, on the first call, mapping each configured field name to a display label. Keys
	 * come from system parameters, so two parameters with the same value keep only the later
	 * label. The map is not rebuilt if parameters change later.
	 */
	public static Map<String, String> getSystemField() {
		if (systemField == null) {
			systemField = new HashMap<String, String>();
			systemField.put(getSysParameter("IndexFieldCategoryID"), "索引类别ID");
			systemField.put(getSysParameter("IndexFieldDefaultContent"), "内容");
			systemField.put(getSysParameter("AdditionalFilePathFieldName"), "内容文本路径");
			systemField.put(getSysParameter("IndexFieldFormAttach"), "附件参数");
			systemField.put(getSysParameter("RelationAttIndexField"), "附件内容");
		}
		return systemField;
	}

	public static IndexWriter getWriter(String categoryId) {
		if (categoryId != null) {
			return IndexWriterPool.getInstance().getWriter(categoryId);
		}
		return null;
	}

	/**
	 * An IOException is printed and reported as null. That is the same result as for a category
	 * with no recorded path or no open writer.
	 */
	public static IndexWriter reOpenWriter(String categoryId) {
		IndexWriter writer = null;
		if (categoryId != null) {
			try {
				writer = IndexWriterPool.getInstance().reOpenIndexWriter(categoryId);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return writer;
	}

	public static Analyzer getAnalyzer() {
		return analyzer;
	}

	public static IndexReader getReader(String categoryId) {
		if (categoryId != null) {
			return IndexReaderPool.getInstance().getReader(categoryId);
		}
		return null;
	}

	public static String getSysParameter(String key) {
		if (key != null) {
			return PropertyReader.getProperty(key);
		}
		return null;
	}

	public static IndexCategory getPhysicalCategory(String categoryId) {
		if (categoryId != null && physicalIndexCategory != null) {
			return physicalIndexCategory.get(categoryId);
		}
		return null;
	}

	public static Map<String, Object> getLogicalCategory(String categoryId) {
		if (categoryId != null && logicalIndexCategory != null) {
			return logicalIndexCategory.get(categoryId);
		}
		return null;
	}

	public static boolean isPhysicalCategory(String categoryId) {
		if (categoryId == null)
			return false;
		if (physicalIndexCategory == null
				|| !physicalIndexCategory.containsKey(categoryId))
			return false;
		return true;
	}

	/**
	 * Returns a fresh list of the ids, or null rather than an empty list when no category is
	 * loaded. initWriter and initReader turn that null into an empty list.
	 */
	public static List<String> getAllPhysicCategoryKey() {
		if (physicalIndexCategory != null) {
			Set<String> keys = physicalIndexCategory.keySet();
			List<String> results = null;
			if (keys != null && keys.size() > 0) {
				results = new ArrayList<String>();
				for (String key : keys) {
					results.add(key);
				}
				return results;
			}
			return results;
		}
		return null;
	}

	/**
	 * Also returns null, not an empty list, when no logical category is loaded.
	 */
	public static List<String> getAllLogicalCategoryKey() {
		if (logicalIndexCategory != null) {
			Set<String> keys = logicalIndexCategory.keySet();
			List<String> results = null;
			if (keys != null && keys.size() > 0) {
				results = new ArrayList<String>();
				for (String key : keys) {
					results.add(key);
				}
				return results;
			}
			return results;
		}
		return null;
	}

	

	public static Map<String, List<IndexFieldCfg>> getIndexFieldCfg(
			String categoryId) {
		Map<String, List<IndexFieldCfg>> cfg = null;
		if (categoryId != null && physicalIndexCategory != null) {
			IndexCategory temp = physicalIndexCategory.get(categoryId);
			if (temp != null) {
				cfg = temp.getIndexFieldCfg();
			}
		}
		return cfg;
	}

	public static List<FileSource> getIndexFileSource(String categoryId) {
		List<FileSource> fileSource = null;
		if (categoryId != null && physicalIndexCategory != null) {
			IndexCategory temp = physicalIndexCategory.get(categoryId);
			if (temp != null) {
				fileSource = temp.getFileSource();
			}
		}
		return fileSource;
	}

	public static List<DBSource> getIndexDBSource(String categoryId) {
		List<DBSource> dbSource = null;
		if (categoryId != null && physicalIndexCategory != null) {
			IndexCategory temp = physicalIndexCategory.get(categoryId);
			if (temp != null) {
				dbSource = temp.getDbSource();
			}
		}
		return dbSource;
	}

	/**
	 * The flag picks the file or database field configuration list. The first entry whose index
	 * field name matches gives the SQL field name; otherwise the result is null.
	 */
	public static String getSqlFieldName(String categoryId,
			String indexFieldName, boolean isFileFieldCfg) {
		String result = null;
		if (categoryId != null && indexFieldName != null) {
			IndexCategory category = getPhysicalCategory(categoryId);
			if (category != null) {
				List<IndexFieldCfg> indexFieldCfg = null;

				if (isFileFieldCfg) {
					indexFieldCfg = category.getIndexFieldCfg().get(
							Constant.FILE_INDEX_FIELD_CFG_KEYNAME);
				} else {
					indexFieldCfg = category.getIndexFieldCfg().get(
							Constant.DB_INDEX_FIELD_CFG_KEYNAME);
				}
				if (indexFieldCfg != null) {
					for (IndexFieldCfg cfg : indexFieldCfg) {
						if (indexFieldName.equals(cfg.getIndexfieldname())) {
							result = cfg.getSqlfieldname();
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Takes the first path flagged current (iscurrentpath 1), scanning from the front of the list.
	 * initWriter scans from the back, so for paths A(1), B(0), C(1) this returns A while the
	 * writer opens C.
	 */
	public static String getCurrentIndexPath(String categoryId) {
		String path = null;
		if (categoryId != null) {
			IndexCategory category = getPhysicalCategory(categoryId);
			if (category != null) {
				List<IndexPath> paths = category.getIndexPath();
				for (IndexPath indexpath : paths) {
					if (indexpath.getIscurrentpath() == 1) {
						path = indexpath.getPath();
						break;
					}
				}
			}
		}
		return path;
	}

	/**
	 * Builds one entry per physical category that has a current path and skips the rest. When no
	 * category has one, the writer pool is left untouched and keeps any writers it already holds.
	 * The analyzer is set on the pool before init so that new writers use it instead of the pool's
	 * default.
	 */
	private static void initWriter() throws IOException {
		List<String> keys = getAllPhysicCategoryKey();
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		Map<String, String> keyPathMap = new HashMap<String, String>();
		for (String key : keys) {
			IndexCategory category = getPhysicalCategory(key);
			IndexPath indexPath = null;
			List<IndexPath> allPath = category.getIndexPath();
			int len = 0;
			if (allPath != null) {
				len = allPath.size();
			}
			for (int i = len - 1; i >= 0; i--) {
				IndexPath path = allPath.get(i);
				if (path.getIscurrentpath() == 1) {
					indexPath = path;
					break;
				}
			}
			if (indexPath != null) {
				keyPathMap.put(key, indexPath.getPath());
			}
		}
		if (keyPathMap.size() > 0) {
			IndexWriterPool writerPool = IndexWriterPool.getInstance();
			writerPool.setAnalyzer(analyzer);
			writerPool.init(keyPathMap);
		}
	}

	/**
	 * Unlike initWriter, every non-null path of a category is passed, so one reader searches all
	 * of its directories together. Categories without paths are omitted, and an empty result
	 * leaves the reader pool untouched.
	 */
	public static void initReader() throws IOException{
		RecordLog.printLog("[FTR-INFO]初始化读索引器开始...",3);
		List<String> keys = getAllPhysicCategoryKey();
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		Map<String, List<String>> keyPathMap = new HashMap<String, List<String>>();
		for (String key : keys) {
			IndexCategory category = getPhysicalCategory(key);
			List<IndexPath> indexPath = category.getIndexPath();
			List<String> paths = new ArrayList<String>();
			if (indexPath != null) {
				for (int i = 0; i < indexPath.size(); i++) {
					String tempPath = indexPath.get(i).getPath();
					if (tempPath != null) {
						paths.add(tempPath);
					}
				}
				if(paths.size() > 0){
					keyPathMap.put(key, paths);
				}
			}
		}
		if (keyPathMap.size() > 0) {
			IndexReaderPool readerPool = IndexReaderPool.getInstance();
			readerPool.init(keyPathMap);
		}
		RecordLog.printLog("[FTR-INFO]初始化读索引器结束.",3);
	}
	
	
	/**
	 * Returns the result of SysParamChecker.check, with a log line before and after.
	 */
	public static boolean initParameter(){
		RecordLog.printLog("[FTR-INFO]正在进行系统参数检测...",3);
		SysParamChecker cker = new SysParamChecker();
		boolean b = cker.check();
		RecordLog.printLog("[FTR-INFO]系统参数检测完成.",3);
		return b;
	}
	
	
	/**
	 * The raw Map values are assigned unchecked. A missing physical or logical entry keeps the
	 * previous map. An IOException while opening writers is logged and the method returns false.
	 */
	public static boolean initIndexCategory(
			Map<String, Map> indexCategory, boolean initWriter) {
		if (indexCategory != null) {
			if (indexCategory.get(Constant.INDEX_CATEGORY_PHYSICAL) != null) {
				physicalIndexCategory = indexCategory
						.get(Constant.INDEX_CATEGORY_PHYSICAL);
			}

			if (indexCategory.get(Constant.INDEX_CATEGORY_LOGICAL) != null) {
				logicalIndexCategory = indexCategory
						.get(Constant.INDEX_CATEGORY_LOGICAL);
			}
			try {
				// The category maps above are replaced even when writers are not rebuilt.
				if (initWriter) {
					RecordLog.printLog("[FTR-INFO]写索引器初始化开始...",3);
					initWriter();
					RecordLog.printLog("[FTR-INFO]写索引器初始化结束.",3);
				}
			} catch (IOException e) {
				RecordLog.printLog("[FTR-ERROR]初始化索引类别发生IO异常，初始化失败.",1);
				e.printStackTrace();
				return false;
			}
			return true;
		}else{
			RecordLog.printLog("[FTR-ERROR]索引类别为空，初始化索引类别失败.",1);
			return false;
		}
	}

	/**
	 * Instantiates Constant.ANALYZER_CLASS_NAME through its no-argument constructor. Reflection
	 * failures return false, but a class that is not an Analyzer throws a ClassCastException that
	 * is not caught here.
	 */
	private static boolean initAnalyzer(){
		String className = Constant.ANALYZER_CLASS_NAME;
		try {
			Object obj = Class.forName(className).newInstance();
			analyzer = (Analyzer) obj;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Order matters: the analyzer must exist before initIndexCategory hands it to the writer pool,
	 * and parameters are checked before writers read MaxFieldLength and the tuning values. A null
	 * or empty category map returns false without changing the categories or writers. Readers are
	 * not opened here.
	 */
	public static boolean init(Map<String, Map> indexCategory){
		boolean b = initAnalyzer();
		if(!b){
			RecordLog.printLog("[FTR-ERROR]分词器初始化失败.",1);
			return false;
		}
		
		b = initParameter();
		if(!b){
			RecordLog.printLog("[FTR-ERROR]系统参数配置有误，初始化索引类别失败.",1);
			return false;
		}
		
		if(indexCategory != null && indexCategory.size() > 0){
			if(!initIndexCategory(indexCategory,true)){
				return false;
			}
		}else{
			RecordLog.printLog("[FTR-ERROR]索引类别为空，初始化索引类别失败.",1);
			return false;
		}
		
		return true;
	}

	
}
