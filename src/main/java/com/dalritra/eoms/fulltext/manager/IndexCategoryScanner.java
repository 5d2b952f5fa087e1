/*
 * Loads all index categories through the DAO and prepares them for index loading. scan first loads
 * field configurations for physical categories and DB and file sources for categories with index
 * paths. It then splits the categories into physical and logical groups and strips failed
 * categories from the logical groups' child lists. The physical group maps pid to IndexCategory,
 * but only for categories that passed IndexCategoryChecker. The logical group maps pid to an
 * attribute map holding display name, parent id and the ids of children that have index paths.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.dao.IndexCategoryDao;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

//作用：索引类别扫描类
public class IndexCategoryScanner {
	/**
	 * 类别查找类
	 */
	private IndexCategoryDao categoryDao;
	
	/**
	 * Pids of physical categories whose path check failed. classify fills it and
	 * pureLogicalIndexCategory reads it. It is never cleared, so repeated scan calls on one
	 * instance keep earlier entries.
	 */
	private List<String> badIndexCategoryKey;
	
	public IndexCategoryScanner(){
		categoryDao = new IndexCategoryDao();
		this.badIndexCategoryKey = new ArrayList<String>();
	}
	/**
	 * 扫描所有的索引类别,并提供类别的索引路径和索引数据源
	 * 
	 * @return Map中有两个元素,indexCategory_physical 以及 indexCategory_logical
	 * 分别为physical的所有IndexCategory对象集合,以及logical的扫描结果
	 */
	public Map<String, Map> scan() {
		Map<String, Map> classifiedCategory = null;

		// 第一步
		RecordLog.printLog("[FTR-INFO]开始扫描索引类别", 3);
		// getPhyChildCaId looks children up in this map by child id, which assumes the map is
		// keyed by category pid.
		Map<String, IndexCategory> allIndexCategory = this.categoryDao
				.getAllIndexCategory();						
		RecordLog.printLog("[FTR-INFO]索引类别扫描结束.", 3);

		// 第二步
		RecordLog.printLog("[FTR-INFO]开始扫描索引字段", 3);
		setIndexFldCfg(allIndexCategory);
		RecordLog.printLog("[FTR-INFO]索引字段扫描结束.", 3);

		// 第三步
		RecordLog.printLog("[FTR-INFO]开始扫描索引数据源", 3);
		setDataSource(allIndexCategory);
		RecordLog.printLog("[FTR-INFO]索引数据源扫描结束.", 3);

		// 第四步
		RecordLog.printLog("[FTR-INFO]开始进行物理索引和逻辑索引的划分", 3);
		classifiedCategory = classify(allIndexCategory);
		RecordLog.printLog("[FTR-INFO]划分结束.", 3);
		
		// The logical group exists only when classify found at least one logical category.
		Object obj = classifiedCategory.get(Constant.INDEX_CATEGORY_LOGICAL);
		
		if(obj != null){
			RecordLog.printLog("[FTR-INFO]开始净化逻辑索引类别.",3);
			// This cleaning must come after classify, because classify is what fills
			// badIndexCategoryKey.
			Map<String, Object> pureLogical = pureLogicalIndexCategory(classifiedCategory.get(Constant.INDEX_CATEGORY_LOGICAL));
			RecordLog.printLog("[FTR-INFO]逻辑索引类别净化结束.",3);
			classifiedCategory.remove(Constant.INDEX_CATEGORY_LOGICAL);
			classifiedCategory.put(Constant.INDEX_CATEGORY_LOGICAL, pureLogical);
		}
		// 打印扫描信息
		printScanResult(classifiedCategory);

		return classifiedCategory;
	}

	/**
	 * 为物理索引类别设置索引字段
	 * 
	 * @param indexCategory
	 * @return
	 */
	private Map<String, IndexCategory> setIndexFldCfg(
			Map<String, IndexCategory> indexCategory) {
		// Modifies the categories in place and returns the same map; scan ignores the return
		// value.
		if (indexCategory != null && indexCategory.size() > 0) {
			Set<String> keys = indexCategory.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				IndexCategory curIndexCa = indexCategory
						.get(iterator.next());
				// Only categories with the physical flag 1 get their field configuration, loaded
				// by pid.
				if (curIndexCa.getIsPhysical() == 1L) {
					curIndexCa.setIndexFieldCfg(this.categoryDao
							.getIndexFieldCfg(curIndexCa.getPid()));
				}
			}
			return indexCategory;
		}
		return indexCategory;
	}

	/**
	 * 为配置了索引路径的索引类别设置数据源
	 * 
	 * @param indexCategory
	 * @return
	 */
	private Map<String, IndexCategory> setDataSource(
			Map<String, IndexCategory> indexCategory) {
		if (indexCategory != null && indexCategory.size() > 0) {
			Set<String> keys = indexCategory.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				IndexCategory curIndexCa = indexCategory
						.get(iterator.next());
				// A category counts as having index paths only with a non-null, non-empty path
				// list; only those get DB and file sources.
				if (curIndexCa.getIndexPath() != null
						&& curIndexCa.getIndexPath().size() > 0) {
					curIndexCa.setDbSource(categoryDao.getDBSource(curIndexCa
							.getPid()));
					curIndexCa.setFileSource(categoryDao
							.getFileSource(curIndexCa.getPid()));
				}
			}
			return indexCategory;
		}
		return indexCategory;
	}

	/**
	 * 划分物理索引类别和逻辑索引类别
	 * 
	 * @param indexCategory
	 * @return
	 */
	private Map<String, Map> classify(Map<String, IndexCategory> indexCategory) {
		Map<String, Map> result = null;
		if (indexCategory != null) {
			IndexCategoryChecker categoryChecker = new IndexCategoryChecker();
			Map<String, IndexCategory> physicalIndexC = new HashMap<String, IndexCategory>();
			Map<String, Map<String, Object>> logicalIndexC = new HashMap<String, Map<String, Object>>();
			Set<String> keys = indexCategory.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				IndexCategory curIndexCa = indexCategory.get(iterator
						.next());
				// A physical category gets its display model and enters the physical group only if
				// its directories pass checkPath; otherwise its pid is recorded as bad.
				if (curIndexCa.getIsPhysical() == 1L) {
					// 检查索引路径
					if(categoryChecker.checkPath(curIndexCa))
					{
						curIndexCa.setDisplayModel(categoryDao
						.getDisplayModel(curIndexCa.getPid()));
						physicalIndexC.put(curIndexCa.getPid(), curIndexCa);
					}
					else
					{
						badIndexCategoryKey.add(curIndexCa.getPid());
					}
					
				} else {
					// A logical category is stored as an attribute map instead of an
					// IndexCategory; a null display name or parent id goes through checkNullString
					// first.
					Map<String, Object> logicalAttr = new HashMap<String, Object>();
					logicalAttr.put(Constant.INDEX_CATEGORY_LOGICAL_DISPLAYNAME,
							StringUtils.checkNullString(curIndexCa
									.getDisplayName()));
					logicalAttr.put(Constant.INDEX_CATEGORY_LOGICAL_PARENTID, 
							StringUtils.checkNullString(curIndexCa.getParentID()));
					List<String> allChildId = this.categoryDao
							.getChildCategoryId(curIndexCa.getPid());

					// A child that failed checkPath can still appear here;
					// pureLogicalIndexCategory removes it later.
					List<String> physicalChildId = getPhyChildCaId(indexCategory,
							allChildId);

					logicalAttr.put(Constant.INDEX_CATEGORY_LOGICAL_RESULTS,
							physicalChildId);
					logicalIndexC.put(curIndexCa.getPid(), logicalAttr);
				}
			}
			result = new HashMap<String, Map>();
			// Groups with no entries are left out, so callers find the key absent rather than an
			// empty map.
			if (physicalIndexC != null && physicalIndexC.size() > 0) {
				result.put(Constant.INDEX_CATEGORY_PHYSICAL, physicalIndexC);
			}
			if (logicalIndexC != null && logicalIndexC.size() > 0) {
				result.put(Constant.INDEX_CATEGORY_LOGICAL, logicalIndexC);
			}
			return result;
		}
		return result;
	}

	/**
	 * 获取子类别中配置了索引路径的类别ID
	 * 
	 * @param indexCategory
	 * @param allChildId
	 * @return
	 */
	private List<String> getPhyChildCaId(
			Map<String, IndexCategory> indexCategory, List<String> allChildId) {
		List<String> result = null;
		// A null child list yields null, which is stored as the logical category's result list.
		if (indexCategory != null && allChildId != null) {
			result = new ArrayList<String>();
			for (int i = 0; i < allChildId.size(); i++) {
				IndexCategory temp = indexCategory.get(allChildId.get(i));
				// Keeps only children found in the loaded map that have index paths. Example:
				// children A (has paths), B (no paths) and C (not loaded) give [A].
				if (temp != null && temp.getIndexPath() != null
						&& temp.getIndexPath().size() > 0) {
					result.add(temp.getPid());
				}
			}
			return result;
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> pureLogicalIndexCategory(Map<String, Object> logicalIndexCategory){
		if(logicalIndexCategory!=null){
			Set<String> key = logicalIndexCategory.keySet();
			Iterator<String> it = key.iterator();
			while(it.hasNext()){
				Object temp = logicalIndexCategory.get(it.next());
				if(temp!=null){
					Map<String, Object> logMap = (Map<String, Object>)temp;
					Object keyList = logMap.get(Constant.INDEX_CATEGORY_LOGICAL_RESULTS);
					if(keyList!=null){
						List<String> phyKeyList = (List<String>)keyList;
						// Iterating backwards means a removal at i does not shift the entries
						// still to be visited. Example: [A,B,C] with B bad keeps C, removes B,
						// then keeps A.
						for(int i=(phyKeyList.size()-1);i>=0;i--){
							if(this.badIndexCategoryKey.contains(phyKeyList.get(i))){
								// Edits the list stored inside the logical attribute map in place,
								// so the returned map carries the cleaned lists.
								phyKeyList.remove(i);
							}
						}
					}
				}
			}
			return logicalIndexCategory;
		}
		return logicalIndexCategory;
	}

	/**
	 * 打印调试信息
	 * 
	 * @param indexCategory
	 */
	private void printScanResult(Map<String, Map> indexCategory) {
		if (indexCategory != null) {
			// Unchecked casts match the value types that classify and scan put under each key.
			Map<String, IndexCategory> phyc = (Map<String, IndexCategory>) indexCategory
					.get(Constant.INDEX_CATEGORY_PHYSICAL);
			if (phyc != null) {
				RecordLog.printLog("[FTR-INFO]开始打印物理索引类别信息", 3);
				Set<String> set = phyc.keySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					IndexCategory curc = phyc.get(it.next());
					RecordLog.printLog("[FTR-INFO]类别名称："
							+ curc.getDisplayName(), 3);
					List<IndexPath> paths = curc.getIndexPath();
					if (paths != null) {
						RecordLog.printLog("[FTR-INFO]索引路径：" + paths, 3);
					}
					RecordLog.printLog("[FTR-INFO]--------------------------------------------", 3);
				}
			}
			// The logical group printed here is the one scan has already cleaned of failed
			// categories.
			Map<String, Map<String, Object>> logic = (Map<String, Map<String, Object>>) indexCategory
					.get(Constant.INDEX_CATEGORY_LOGICAL);
			if (logic != null) {
				RecordLog.printLog("[FTR-INFO]开始打印逻辑索引类别信息", 3);
				Set<String> set = logic.keySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					Map<String, Object> curc = logic
							.get(it.next());
					RecordLog.printLog("[FTR-INFO]类别名称："
							+ curc.get(Constant.INDEX_CATEGORY_LOGICAL_DISPLAYNAME), 3);
					Object obj = curc.get(Constant.INDEX_CATEGORY_LOGICAL_RESULTS);
					if (obj != null) {
						List<String> keys = (List<String>) obj;
						StringBuffer tempStr = new StringBuffer();
						for (String str : keys) {
							// 逻辑子类别或未通过路径检查的类别不在物理类别中，不打印
							if (phyc != null && phyc.get(str) != null) {
								tempStr.append(" " + phyc.get(str).getDisplayName());
							}
						}
						// Logs the display names of the physical children that are in the physical
						// group, space-separated.
						RecordLog.printLog("[FTR-INFO]包含物理索引类别:" + tempStr.toString(), 3);
					}
				}
				return;
			}
		}
	}

}
