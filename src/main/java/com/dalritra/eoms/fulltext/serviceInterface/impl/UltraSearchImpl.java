/*
 * Serves the external search interface by turning a query string and an optional advanced
 * SearchCondition into one condition tree. It runs that tree through a HitCache over the index
 * readers chosen by category id and wraps the page of documents into an UltraSearchResult. The
 * other methods read category and field metadata held in SystemContext, build an XML category
 * hierarchy from the BS_T_FTR_INDEXCATEGORY table, and pass re-initialisation requests to the
 * InitController singleton. The class has no fields, and searching only proceeds once
 * InitController reports that initialisation is done.
 */
package com.dalritra.eoms.fulltext.serviceInterface.impl;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.control.InitController;
import com.dalritra.eoms.fulltext.manager.HitCache;
import com.dalritra.eoms.fulltext.model.Condition;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;
import com.dalritra.eoms.fulltext.model.SearchCondition;
import com.dalritra.eoms.fulltext.serviceInterface.model.UltraSearchResult;
import com.dalritra.eoms.fulltext.serviceInterface.service.UltraSearchService;
import com.dalritra.eoms.fulltext.serviceInterface.util.ServiceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;

/**
 * 外部对接接口的实现类.
 */
public class UltraSearchImpl implements UltraSearchService {

	/**
	 * Returns null before initialisation completes, when the search throws, or when neither
	 * documents nor top hits come back.
	 */
	@Override
	public UltraSearchResult search(List<String> categoryId,
			String queryString, SearchCondition searchCondition,
			int pageNum, int pageSize, List<String> catchAttribute) {
		
		UltraSearchResult result = null;
		if(InitController.getInstance().isInitStatus() == false)
			return result;
		
		ServiceUtil tools = new ServiceUtil();
		List<IndexReader> reader = tools.getReaderByCagtegoryId(categoryId);

		// If either paging value is not positive, both are reset, so page 3 with size 0 becomes
		// page 1 with the configured PageSize. A missing or non-numeric parameter makes parseInt
		// throw NumberFormatException, and the size falls back to 10.
		if (pageNum <= 0 || pageSize <= 0) {
			// 设置默认值.
			pageNum = 1;
			try {
				pageSize = Integer.parseInt(SystemContext
						.getSysParameter("PageSize"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				pageSize = 10;
			}
		}
		
		SearchCondition condition = null;
		// 判断是否是普通查询.
		if ("".equals(StringUtils.checkNullString(queryString))) {
			if (searchCondition == null) {
				// 检索所有记录.
				condition = new SearchCondition();
				condition.setSearchAll(true);
			} else
				condition = searchCondition;
		} else {
			// 普通查询.
			condition = new SearchCondition();
			// For a plain query, the words are searched in the default content field under AND,
			// and the caller's condition is nested as a child. Its relation-attribute flag is
			// copied to the outer condition.
			condition.setOperator(SearchCondition.Operator.AND);
			condition.addCondition(new Condition(SystemContext.getSysParameter("IndexFieldDefaultContent"), queryString, false, null, true));
			if (searchCondition != null)
				condition.setRetrievalRelationAtt(searchCondition
						.isRetrievalRelationAtt());
			// 合并普通查询与高级查询.
			if (searchCondition != null)
				condition.addSearchCondition(searchCondition);
		}

		HitCache hc = new HitCache();
		List<Document> doc = null;
		
		// Parse or I/O errors leave doc and the hits null, so the method returns null.
		try {
			// The same pageNum value fills both of the last two arguments.
			doc = hc.getDoc(condition, reader, SystemContext.getAnalyzer(),
					pageSize, pageNum, pageNum);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A search that finds nothing still returns its total and spelling suggestion.
		if (doc != null || hc.getTopDocs() != null) {
			result = tools.wrapSearchResult(hc, doc != null ? doc : new ArrayList<Document>(), this, catchAttribute);
		}

		hc = null;
		doc = null;
		reader = null;
		return result;
	}

	@Override
	public String getHierarchicalCategory() {
		// Returns null until physical categories are loaded into SystemContext, even though the
		// XML itself is read from the database.
		if (SystemContext.getAllPhysicCategoryKey() == null) {
			return null;
		}

		ServiceUtil tools = new ServiceUtil();
		StringBuffer xml = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<category>\n");
		// Top-level rows are those with a null parentid. subSql selects the children of one pid
		// and is handed, with the shared QueryAdapter and the xml buffer, to constructCategoryItem
		// for each top-level row.
		String sql = "select /*COUNT*/ pid,displayname /*COUNT*/ from BS_T_FTR_INDEXCATEGORY where parentid is null /*ORDERBY*/ order by /*ORDERBY*/ ordernum";
		String subSql = "select /*COUNT*/ pid,displayname /*COUNT*/ from BS_T_FTR_INDEXCATEGORY where parentid = ? /*ORDERBY*/ order by /*ORDERBY*/ ordernum";
		QueryAdapter qa = new QueryAdapter();

		// 分页读取顶层分类，直到没有数据为止.
		int pageSize = 20;
		int pageNum = 0;
		// Reads 20 top-level rows per page in ordernum order and stops at the first null or empty
		// page. For example, 45 rows give pages of 20, 20 and 5, and page 4 ends the loop if it
		// comes back empty. Null rows inside a page are skipped.
		do {
			pageNum = pageNum + 1;
			DataTable topLevel = qa.executeQuery(sql, null, pageNum, pageSize,
					-1);
			if (topLevel != null && topLevel.length() > 0) {
				int len = topLevel.length();
				for (int i = 0; i < len; i++) {
					DataRow category = topLevel.getDataRow(i);
					if (category != null)
						tools.constructCategoryItem(category
								.getString("pid"),
								StringUtils.checkNullString(category
										.getString("displayname")), xml,
								subSql, qa);
				}
			} else
				break;
		} while (true);

		xml.append("</category>");
		return xml.toString();
	}

	/**
	 * Physical categories come first and logical ones are merged over them, so a logical key equal
	 * to a physical key replaces its display name. With no physical categories the method returns
	 * null even when logical ones exist.
	 */
	@Override
	public Map<String, String> getIndexCategory() {
		Map<String, String> caMap = this.getPhysicalIndexCategory();
		if (caMap != null) {
			Map<String, String> temp = this.getLogicalIndexCategory();
			if (temp != null)
				caMap.putAll(temp);
		}
		return caMap;
	}

	@Override
	public Map<String, String> getLogicalIndexCategory() {
		Map<String, String> caMap = null;
		List<String> caKey = SystemContext.getAllLogicalCategoryKey();
		int len = 0;

		// caMap stays null when the keys are absent or empty. len then stays 0, so the loop never
		// reaches caMap.put.
		if (caKey != null) {
			len = caKey.size();
			if (len > 0)
				caMap = new HashMap<String, String>(len);
		}

		Map<String, Object> ic = null;
		Object displayName = null;
		for (int i = 0; i < len; i++) {
			ic = SystemContext.getLogicalCategory(caKey.get(i));
			if (ic != null) {
				displayName = ic
						.get(Constant.INDEX_CATEGORY_LOGICAL_DISPLAYNAME);
				// A logical category without a display-name entry maps to an empty string, and
				// keys whose category lookup returns null are left out.
				caMap.put(caKey.get(i), (displayName == null ? "" : displayName
						.toString()));
			}
		}
		return caMap;
	}

	@Override
	public Map<String, String> getPhysicalIndexCategory() {
		Map<String, String> caMap = null;
		List<String> caKey = SystemContext.getAllPhysicCategoryKey();
		int len = 0;

		if (caKey != null) {
			len = caKey.size();
			if (len > 0)
				caMap = new HashMap<String, String>(len);
		}

		IndexCategory ic = null;
		for (int i = 0; i < len; i++) {
			ic = SystemContext.getPhysicalCategory(caKey.get(i));
			// Unlike the logical variant, a null display name is stored as null.
			if (ic != null)
				caMap.put(caKey.get(i), ic.getDisplayName());
		}
		return caMap;
	}

	@Override
	public String getSysParameter(String key) {
		return SystemContext.getSysParameter(key);
	}

	/**
	 * Each reInit method returns false when InitController has no instance, and otherwise returns
	 * the status its matching init call reports.
	 */
	@Override
	public boolean reInitIndexCategory() {
		boolean status = false;
		InitController ic = InitController.getInstance();
		if (ic != null)
			status = ic.initIndexCategory();
		return status;
	}

	@Override
	public boolean reInitIndexer() {
		boolean status = false;
		InitController ic = InitController.getInstance();
		if (ic != null)
			status = ic.initSystem();
		return status;
	}

	@Override
	public boolean reInitSearcher() {
		boolean status = false;
		InitController ic = InitController.getInstance();
		if (ic != null)
			status = ic.initReader();
		return status;
	}

	@Override
	public boolean reInitSysParameter() {
		boolean status = false;
		InitController ic = InitController.getInstance();
		if (ic != null)
			status = ic.initParameter();
		return status;
	}
	
	@Override
	public Map<ServiceUtil.FieldType, Map<String, String>> getAllField(
			String categoryId) {
		return this.getField(categoryId, false);
	}

	@Override
	public Map<ServiceUtil.FieldType, Map<String, String>> getAllIndexedField(
			String categoryId) {
		return this.getField(categoryId, true);
	}

	@Override
	public Map<ServiceUtil.FieldType, Map<String, String>> getField(
			String categoryId, boolean onlyIndex) {
		Map<ServiceUtil.FieldType, Map<String, String>> field = null;
		// Returns null for a null id, an id with no physical category, or a category without field
		// configuration; logical categories are not looked up here.
		if (categoryId == null)
			return field;

		// 获取域索引.
		IndexCategory ca = SystemContext.getPhysicalCategory(categoryId);
		if (ca == null)
			return field;

		Map<String, List<IndexFieldCfg>> fieldCfg = ca.getIndexFieldCfg();
		if (fieldCfg == null)
			return field;

		// 文件域索引字段配置.
		Map<String, String> file_field = null;
		List<IndexFieldCfg> temp = fieldCfg
				.get(Constant.FILE_INDEX_FIELD_CFG_KEYNAME);
		IndexFieldCfg fldCfg = null;
		int len = 0;

		// file_field stays null when the file group is missing or empty, and that null is still
		// put into the result. With onlyIndex it can also be an empty map when no entry has
		// isindex equal to 1L.
		if (temp != null) {
			len = temp.size();
			if (len > 0)
				file_field = new HashMap<String, String>(len);
		}

		for (int i = 0; i < len; i++) {
			fldCfg = temp.get(i);
			if (fldCfg != null) {
				if (onlyIndex) {
					// Only an isindex of exactly 1L counts as indexed, and a later entry with the
					// same index field name overwrites an earlier one.
					if (1L == fldCfg.getIsindex()) {
						file_field.put(StringUtils.checkNullString(fldCfg
								.getIndexfieldname()), StringUtils
								.checkNullString(fldCfg.getDisplayname()));
					}
				} else {
					file_field.put(StringUtils.checkNullString(fldCfg
							.getIndexfieldname()), StringUtils
							.checkNullString(fldCfg.getDisplayname()));
				}
			}
		}

		// 数据库域索引字段配置.
		Map<String, String> db_field = null;
		// The database group is read the same way, reusing temp, fldCfg and len. len is reset
		// first so that a missing group skips the loop.
		temp = fieldCfg.get(Constant.DB_INDEX_FIELD_CFG_KEYNAME);
		len = 0;
		if (temp != null) {
			len = temp.size();
			if (len > 0)
				db_field = new HashMap<String, String>(len);
		}

		for (int i = 0; i < len; i++) {
			fldCfg = temp.get(i);
			if (fldCfg != null) {
				if (onlyIndex) {
					if (1L == fldCfg.getIsindex()) {
						db_field.put(StringUtils.checkNullString(fldCfg
								.getIndexfieldname()), StringUtils
								.checkNullString(fldCfg.getDisplayname()));
					}
				} else {
					db_field.put(StringUtils.checkNullString(fldCfg
							.getIndexfieldname()), StringUtils
							.checkNullString(fldCfg.getDisplayname()));
				}
			}
		}

		// The result always holds both FieldType keys, though either value may be null.
		field = new HashMap<ServiceUtil.FieldType, Map<String, String>>();
		field.put(ServiceUtil.FieldType.FILE_FIELD, file_field);
		field.put(ServiceUtil.FieldType.DB_FIELD, db_field);
		return field;
	}

	@Override
	public Map<String, String> getSystemField() {
		return SystemContext.getSystemField();
	}
}
