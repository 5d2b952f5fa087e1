/*
 * Decides whether an index category needs a full rebuild or an incremental update, and records
 * maintenance as a marker file inside the category's index directories, named by the
 * LuceneIndexFileCharge system parameter. isRebuildOrIncrement looks for that marker in any of the
 * category's paths, while markMaintainHistory writes it into the current paths, so after a
 * successful mark the next check reports incremental. getIndexField builds the map from field name
 * to display name for the searchable fields. Every lookup goes through SystemContext, which must
 * already hold the category and its field configuration.
 */
package com.dalritra.eoms.fulltext.common.util;

import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;
import com.dalritra.eoms.fulltext.model.IndexPath;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详细描述：对索引类别工具
 */
public class IndexCategoryUtil {
	
	/**
	 * 判断是重建索引还是增量索引。
	 * @param categoryID 索引类别id
	 * @return 1：重建索引，2：增量索引。
	 */
	public static int isRebuildOrIncrement(String categoryID){
		// Defaults to 1 (rebuild), so a category with no paths, or whose directories all lack the
		// marker, stays at 1.
		int result = 1;
		IndexCategory category = SystemContext.getPhysicalCategory(categoryID);
		// An uninitialized category throws here, whereas markMaintainHistory returns false for the
		// same case.
		if(category == null)
			throw new RuntimeException("索引类别还没有初始化！");
		List<IndexPath> indexPath = category.getIndexPath();
		int len = 0;
		if(indexPath != null)
			len = indexPath.size();
		for(int i = 0;i<len;i++){
			IndexPath path = indexPath.get(i);
			File indexDir = new File(path.getPath());
			// The first existing directory that holds the marker as a regular file ends the scan
			// with 2.
			if(indexDir.exists() && indexDir.isDirectory()){
				File markFile = new File(indexDir,SystemContext.getSysParameter("LuceneIndexFileCharge"));
				if(markFile.exists() && markFile.isFile()){
					result = 2;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 为索引添加重建或者增量维护标记。
	 * @param categoryID 索引类别id
	 * @return true：添加成功/false：添加失败
	 */
	public static boolean markMaintainHistory(String categoryID){
		IndexCategory category = SystemContext.getPhysicalCategory(categoryID);
		if(category == null)
			return false;
		boolean result = false;
		List<IndexPath> indexPath = category.getIndexPath();
		int len = 0;
		if(indexPath != null)
			len = indexPath.size();
		for(int i = 0;i<len;i++){
			IndexPath path = indexPath.get(i);
			// Only paths flagged with iscurrentpath 1 are touched, and all other paths are
			// skipped.
			if(path.getIscurrentpath() == 1){
				File indexDir = new File(path.getPath());
				if(indexDir.exists() && indexDir.isDirectory()){
					File file = new File(indexDir,SystemContext.getSysParameter("LuceneIndexFileCharge"));
					try {
						if(!file.exists()){
							file.createNewFile();
						}
						// The marker is overwritten each time with the current Date's toString
						// text, so it holds only the latest maintenance time.
						PrintWriter writer = new PrintWriter(new FileWriter(file));
						writer.println(new Date().toString());
						writer.flush();
						writer.close();
						result = true;
					} catch (IOException e) {
						e.printStackTrace();
						// An I/O failure returns false at once, even if an earlier current path
						// was already marked.
						return false;
					}
				}else{
					// A current path whose directory is missing stops the loop and returns what
					// earlier current paths achieved, so later current paths stay unmarked.
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * 获得索引类别的存入索引的字段显示名称，以及对应的表结构字段名称。
	 * @param phyCategoryId 索引类别id
	 * @return Map对象，键为字段名称，值为字段显示名称。
	 */
	public static Map<String,String> getIndexField(String phyCategoryId){
		Map<String,String> indexField = new HashMap<String,String>();
		Map<String, List<IndexFieldCfg>> fieldCfg = SystemContext.getIndexFieldCfg(phyCategoryId);
		// Database-sourced fields are added first and file-sourced fields second, so a file field
		// with the same name replaces the database display name.
		List<IndexFieldCfg> dbfieldcfg = fieldCfg.get(Constant.DB_INDEX_FIELD_CFG_KEYNAME);
		if(dbfieldcfg != null && dbfieldcfg.size() > 0){
			for(IndexFieldCfg cfg : dbfieldcfg){
				// Only fields with isindex 1 are kept, and the document identity field named by
				// IndexDocumentIdentity is left out.
				if(cfg.getIsindex() == 1 && !cfg.getIndexfieldname().equals(SystemContext.getSysParameter("IndexDocumentIdentity"))){
					indexField.put(cfg.getIndexfieldname(), cfg.getDisplayname());
				}
			}
		}
		List<IndexFieldCfg> filefieldcfg = fieldCfg.get(Constant.FILE_INDEX_FIELD_CFG_KEYNAME);
		if(filefieldcfg != null && filefieldcfg.size() > 0){
			for(IndexFieldCfg cfg : filefieldcfg){
				if(cfg.getIsindex() == 1 && !cfg.getIndexfieldname().equals(SystemContext.getSysParameter("IndexDocumentIdentity"))){
					indexField.put(cfg.getIndexfieldname(), cfg.getDisplayname());
				}
			}
		}
		// The default content field is added last with the display name 内容, replacing any
		// configured entry of the same name.
		indexField.put(SystemContext.getSysParameter("IndexFieldDefaultContent"), "内容");
		return indexField;
	}
}
