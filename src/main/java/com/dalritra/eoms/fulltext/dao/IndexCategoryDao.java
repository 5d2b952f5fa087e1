/*
 * Reads the full-text index configuration tables and turns their rows into model objects or
 * display strings. It covers categories with their index paths, per-category field settings split
 * by source, database and file sources, display templates with field spans, and category trees.
 * Every method builds its own QueryAdapter, runs one or two parameterised queries and maps columns
 * by name, so the methods share no state and can be called in any order. Several queries use START
 * WITH / CONNECT BY hierarchical walks, which list a node before its descendants, and the tree
 * methods depend on that order. Empty or null query results come back as an empty map or list,
 * null or an empty string, depending on the method.
 */
package com.dalritra.eoms.fulltext.dao;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.util.KeyValueObj;
import com.dalritra.eoms.fulltext.model.DBSource;
import com.dalritra.eoms.fulltext.model.DisplayModel;
import com.dalritra.eoms.fulltext.model.FieldSpanInfo;
import com.dalritra.eoms.fulltext.model.FileSource;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;
import com.dalritra.eoms.fulltext.model.IndexPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexCategoryDao {

	/**
	 * 取得所有索引类型信息
	 * 
	 * @return
	 */
	public Map<String, IndexCategory> getAllIndexCategory() {
		Map<String, IndexCategory> indexCategory = new HashMap<String, IndexCategory>();
		StringBuffer sql = new StringBuffer();

		// The left outer join gives one row per index path, or a single row with null path columns
		// for a category that has no path. Ordering by pid keeps all rows of a category next to
		// each other, and the grouping loop below depends on that.
		sql.append("select c.*,p.indexpath,p.iscurrentpath");
		sql.append(" from bs_t_ftr_indexcategory c left outer join bs_t_ftr_indexpath p");
		sql.append(" on c.pid = p.indextypeid");
		sql.append(" order by c.pid,p.iscurrentpath");

		QueryAdapter query = new QueryAdapter();
		DataTable results = query.executeQuery(sql.toString(), new Object[0]);
		int len = 0;
		if (results != null)
			len = results.length();
		// preId holds the previous row's pid, so a new IndexCategory is built only when the pid
		// changes. For example, rows A/p1, A/p2, B/null give category A with paths p1 and p2, and
		// category B with no path list.
		String preId = "";
		String curId = "";
		for (int i = 0; i < len; i++) {
			DataRow row = results.getDataRow(i);
			curId = StringUtils.checkNullString(row.getString("pid"));
			if (i == 0 || !curId.equals(preId)) {
				// The category columns repeat on every joined row, so they are read only from the
				// first row of each group.
				IndexCategory category = new IndexCategory();
				category.setPid(StringUtils.checkNullString(row.getString("pid")));
				category.setDisplayName(StringUtils.checkNullString(row.getString("displayname")));
				category.setParentID(StringUtils.checkNullString(row.getString("parentId")));
				category.setIsPhysical(row.getLong("isphysical"));
				category.setIsAddHLTText(row.getLong("isaddhlttext"));
				category.setHLTTextPath(StringUtils.checkNullString(row.getString("hlttextpath")));
				category.setOrderNum(row.getLong("ordernum"));
				category.setAttachinfoclass(row.getString("attachinfoclass"));
				category.setRelationattclass(row.getString("relationattclass"));
				category.setFilesourcecreater(row.getString("filesourcecreater"));
				// An empty indexpath means the join found no path, so the path list is left unset
				// instead of holding an empty entry.
				if (!"".equals(StringUtils.checkNullString(row.getString("indexpath")))) {
					List<IndexPath> indexPath = new ArrayList<IndexPath>();
					indexPath.add(new IndexPath(StringUtils.checkNullString(row.getString("indexpath")), row.getLong("iscurrentpath")));
					category.setIndexPath(indexPath);
				}
				indexCategory.put(category.getPid(), category);
			} else {
				// A repeated pid means another path for the category just created, so the path is
				// appended to that category's existing list.
				indexCategory.get(curId).getIndexPath().add(new IndexPath(StringUtils.checkNullString(row.getString("indexpath")), row.getLong("iscurrentpath")));
			}
			preId = curId;
		}
		return indexCategory;
	}

	/**
	 * 取得指定索引类型的索引字段配置信息
	 * 
	 * @param categoryId
	 * @return
	 */
	public Map<String, List<IndexFieldCfg>> getIndexFieldCfg(String categoryId) {
		// Rows are split by sourcetype: 1 goes to the database list, 2 goes to the file list, and
		// any other value is dropped.
		Map<String, List<IndexFieldCfg>> cfgMap = new HashMap<String, List<IndexFieldCfg>>();
		List<IndexFieldCfg> file_cfg = new ArrayList<IndexFieldCfg>();
		List<IndexFieldCfg> db_cfg = new ArrayList<IndexFieldCfg>();
		if (categoryId != null) {
			// Rows are appended in result order, so both lists keep the ordernum sorting.
			String sql = "select * from bs_t_ftr_indexfieldcfg where indextypeid= ? order by ordernum";
			QueryAdapter query = new QueryAdapter();
			DataTable results = query.executeQuery(sql.toString(), new Object[]{categoryId});
			if (results != null) {
				for (int i = 0; i < results.length(); i++) {
					DataRow row = results.getDataRow(i);
					IndexFieldCfg ifc = new IndexFieldCfg();
					ifc.setPid(StringUtils.checkNullString(row.getString("pid")));
					ifc.setIndextypeid(StringUtils.checkNullString(row.getString("indextypeid")));
					ifc.setSqlfieldname(StringUtils.checkNullString(row.getString("sqlfieldname")));
					ifc.setIndexfieldname(StringUtils.checkNullString(row.getString("indexfieldname")));
					ifc.setDisplayname(StringUtils.checkNullString(row.getString("displayname")));
					ifc.setFieldtype(row.getLong("fieldtype"));
					ifc.setFieldtypedata(StringUtils.checkNullString(row.getString("fieldtypedata")));
					ifc.setIsstore(row.getLong("isstore"));
					ifc.setIsindex(row.getLong("isindex"));
					ifc.setIsanalyze(row.getLong("isanalyze"));
					ifc.setIsdisplay(row.getLong("isdisplay"));
					ifc.setIstitle(row.getLong("istitle"));
					ifc.setIskeyfield(row.getLong("iskeyfield"));
					ifc.setOrdernum(row.getLong("ordernum"));
					ifc.setSourcetype(row.getLong("sourcetype"));
					ifc.setNumericfield(row.getString("numericfield"));
					if (ifc.getSourcetype() == 1) {
						db_cfg.add(ifc);
					} else if (ifc.getSourcetype() == 2) {
						file_cfg.add(ifc);
					}
				}
			}
		}
		// A list is put into the map only when it has entries, so callers must expect either key
		// to be absent. A null categoryId gives an empty map.
		if (file_cfg.size() > 0) {
			cfgMap.put(Constant.FILE_INDEX_FIELD_CFG_KEYNAME, file_cfg);
		}
		if (db_cfg.size() > 0) {
			cfgMap.put(Constant.DB_INDEX_FIELD_CFG_KEYNAME, db_cfg);
		}
		return cfgMap;
	}

	/**
	 * 取得指定索引类型的数据库查询语句列表
	 * 
	 * @param categoryId
	 * @return
	 */
	public List<DBSource> getDBSource(String categoryId) {
		// dbsource stays null unless the query returns at least one row, so callers get null
		// rather than an empty list for a null id or a category without sources.
		List<DBSource> dbsource = null;
		if (categoryId != null) {
			String sql = "select * from bs_t_ftr_dbindexsource where indextypeid= ?";
			QueryAdapter query = new QueryAdapter();
			DataTable results = query.executeQuery(sql.toString(), new Object[]{categoryId});
			if (results != null && results.length() > 0) {
				dbsource = new ArrayList<DBSource>();
				for (int i = 0; i < results.length(); i++) {
					DataRow row = results.getDataRow(i);
					if (!"".equals(StringUtils.checkNullString(row.getString("sqlname")))) {
					}
					DBSource source = new DBSource();
					source.setPid(StringUtils.checkNullString(row.getString("pid")));
					source.setSqlname(StringUtils.checkNullString(row.getString("sqlname")));
					source.setIsCustomSource(row.getLong("iscustomsource"));
					dbsource.add(source);
				}
				return dbsource;
			}
		}
		return dbsource;
	}

	/**
	 * 取得指定索引类型的文件索引源
	 * 
	 * @param categoryId
	 *            索引类型ID
	 * @return 文件索引源的集合
	 */
	public List<FileSource> getFileSource(String categoryId) {
		// Null and empty ids both return null before any query runs.
		if (StringUtils.checkNullString(categoryId).equals(""))
			return null;
		List<FileSource> fileSource = null;
		String sql = "select * from bs_t_ftr_fileindexsource where indextypeid = ?";
		QueryAdapter query = new QueryAdapter();
		DataTable results = query.executeQuery(sql, new Object[]{categoryId});
		int len = 0;
		// The list is created whenever a table comes back, so a category with no file sources
		// gives an empty list, while a null table gives null.
		if (results != null) {
			len = results.length();
			fileSource = new ArrayList<FileSource>();
		}
		for (int i = 0; i < len; i++) {
			DataRow row = results.getDataRow(i);
			FileSource temp = new FileSource(row.getString("pid"), row.getLong("datafrom"), row.getString("sourceinfo"), row.getLong("iscustomsource"));
			fileSource.add(temp);
		}
		return fileSource;
	}

	/**
	 * 取得指定索引类型的子索引类型ID
	 * 
	 * @param parentId
	 *            父索引类型ID
	 * 
	 * @return 子索引类型ID
	 */
	public List<String> getChildCategoryId(String parentId) {
		List<String> result = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();

		// The walk starts at parentId itself and descends through every level, so the result holds
		// all descendants, not only direct children.
		sql.append("select pid from bs_t_ftr_indexcategory");
		sql.append(" start with pid = ?");
		sql.append(" connect by parentid = prior pid");

		QueryAdapter query = new QueryAdapter();
		DataTable results = query.executeQuery(sql.toString(), new Object[]{parentId});
		// Row 0 is the start row, which is parentId itself, so the loop begins at 1. A result with
		// one row or none returns an empty list.
		if (results != null && results.length() > 1) {
			for (int i = 1; i < results.length(); i++) {
				DataRow row = results.getDataRow(i);
				result.add(StringUtils.checkNullString(row.getString("pid")));
			}
			return result;
		}
		return result;
	}

	/**
	 * 取得指定索引类型的显示模板
	 * 
	 * @param categoryId
	 * @return
	 */
	public DisplayModel getDisplayModel(String categoryId) {
		if (categoryId == null) {
			return null;
		}
		DisplayModel displayModel = null;
		String sql = "select m.* from bs_t_ftr_displaymodel m where indextypeid = ?";
		QueryAdapter query = new QueryAdapter();
		DataTable results = query.executeQuery(sql, new Object[]{categoryId});
		int len = 0;
		if (results != null)
			len = results.length();
		// When a category has several template rows, only the first is used.
		if (len > 0) {
			displayModel = new DisplayModel();
			DataRow row = results.getDataRow(0);
			displayModel.setPid(row.getString("pid"));
			displayModel.setModelName(row.getString("modelname"));
			displayModel.setDocURL(row.getString("docurl"));
			displayModel.setColumns(row.getLong("columns"));
			displayModel.setAttachlink(row.getString("attachlink"));

			// Field spans are looked up by the template's own pid, so this second query can only
			// run after the first row is mapped.
			sql = "select indexfieldid,cols,ordernum,fieldposition,displayzone from bs_t_ftr_fieldspaninfo where modelpid=? order by ordernum";
			results = query.executeQuery(sql, new Object[]{displayModel.getPid()});
			// A null second result gives an empty span list rather than a null one.
			len = results == null ? 0 : results.length();
			List<FieldSpanInfo> spinlst = new ArrayList<FieldSpanInfo>();
			for (int i = 0; i < len; i++) {
				row = results.getDataRow(i);
				FieldSpanInfo spaninfo = new FieldSpanInfo();
				spaninfo.setIndexfieldid(row.getString("indexfieldid"));
				spaninfo.setCols(row.getLong("cols"));
				spaninfo.setOrdernum(row.getLong("ordernum"));
				spaninfo.setFieldposition(row.getLong("fieldposition"));
				spaninfo.setDisplayzone(row.getLong("displayzone"));
				spinlst.add(spaninfo);
			}
			displayModel.setFldspaninfo(spinlst);
		}
		return displayModel;
	}

	/**
	 * 取得所有的索引类型信息（以分级嵌套视图方式显示）
	 * 
	 * @return
	 */
	public List<List<KeyValueObj>> getCategoryForDisplay_hierarchical() {
		List<List<KeyValueObj>> results = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select pid,displayname,parentid,ordernum from bs_t_ftr_indexcategory");
		sql.append(" start with parentid is null");
		sql.append(" connect by parentid = prior pid");
		sql.append(" order siblings by ordernum");
		QueryAdapter query = new QueryAdapter();
		DataTable dt = query.executeQuery(sql.toString(), new Object[0]);
		int len = 0;
		List<KeyValueObj> kvo = null;
		if (dt != null) {
			len = dt.length();
			results = new ArrayList<List<KeyValueObj>>();
		}
		// Each root row (null or empty parentId) closes the previous group and opens a new one,
		// and every following row up to the next root joins that group. Row 0 comes from the START
		// WITH clause, so it opens the first group. For example, rows R1, C1, C2, R2 give
		// [[R1,C1,C2],[R2]].
		for (int i = 0; i < len; i++) {
			DataRow row = dt.getDataRow(i);
			if (row.getString("parentId") == null || "".equals(row.getString("parentId"))) {
				if (i != 0) {
					results.add(kvo);
				}
				kvo = new ArrayList<KeyValueObj>();
			}
			kvo.add(new KeyValueObj(row.getString("pid"), row.getString("displayname")));
		}
		// The last group has no later root to close it, so it is added here. With no rows kvo
		// stays null, and the list stays empty, or null if no table came back.
		if (kvo != null) {
			results.add(kvo);
		}

		return results;
	}

	/**
	 * 取得顶层索引类型，用字符串表示
	 * 
	 * @return
	 */
	public String getCategoryForDisplay_topLevel() {
		StringBuffer results = new StringBuffer();
		// Fields are joined with "&comm;" and records with "&semi;". For example, two rows give
		// "a&comm;A&comm;1&semi;b&comm;B&comm;0". No rows give an empty string.
		String sql = "select pid,displayname,isphysical from bs_t_ftr_indexcategory where parentid is null order by ordernum";
		QueryAdapter query = new QueryAdapter();
		DataTable dt = query.executeQuery(sql.toString(), new Object[0]);
		int len = 0;
		if (dt != null) {
			len = dt.length();
		}
		for (int i = 0; i < len; i++) {
			DataRow row = dt.getDataRow(i);
			results.append(row.getString("pid"));
			results.append("&comm;");
			results.append(row.getString("displayname"));
			results.append("&comm;");
			results.append(row.getString("isphysical"));
			// The separator is written only between records, so the string never ends with a
			// record separator.
			if (i != len - 1) {
				results.append("&semi;");
			}
		}
		return results.toString();
	}

	/**
	 * 取得所有的索引类型信息（以平面方式显示）
	 * 
	 * @return
	 */
	public List<KeyValueObj> getCategoryForDisplay_flat() {
		// Returns null only when the query gives no table. Otherwise it returns a pid/displayname
		// pair for every category at every level, ordered by ordernum.
		List<KeyValueObj> results = null;
		String sql = "select pid,displayname from bs_t_ftr_indexcategory order by ordernum";
		QueryAdapter query = new QueryAdapter();
		DataTable dt = query.executeQuery(sql, new Object[0]);
		int len = 0;
		if (dt != null) {
			len = dt.length();
			results = new ArrayList<KeyValueObj>();
		}
		for (int i = 0; i < len; i++) {
			DataRow row = dt.getDataRow(i);
			results.add(new KeyValueObj(row.getString("pid"), row.getString("displayname")));
		}
		return results;
	}

	/**
	 * 取得指定父索引类型的直接子索引类型信息（用JSON串格式的字符串表示）
	 * 
	 * @param parentId
	 *            父索引类型ID
	 * @param level
	 *            级别（1=同时返回父索引类型本身，其他值只返回直接子索引类型）
	 * @return 返回指定父索引类型的直接子索引类型信息字符串
	 */
	public String getDirectChildCategory(String parentId, String level) {
		// A null parentId returns null rather than an empty JSON array.
		if (parentId == null) {
			return null;
		}
		StringBuffer returnValue = new StringBuffer();
		returnValue.append("[");
		if (parentId != null) {
			StringBuffer sql = new StringBuffer();
			// With level "1" the WHERE filter keeps the parent row and its direct children after
			// the depth-first walk, so the parent comes first. Both placeholders are bound to
			// parentId.
			if ("1".equals(level)) {
				sql.append("select pid,displayname,isphysical from bs_t_ftr_indexcategory");
				sql.append(" where parentid = ? or pid = ?");
				sql.append(" start with parentid is null");
				sql.append(" connect by parentid = prior pid");
				sql.append(" order siblings by ordernum");
			} else {
				sql.append("select pid,displayname,isphysical from bs_t_ftr_indexcategory where parentid = ? order by ordernum");
			}
			QueryAdapter query = new QueryAdapter();
			DataTable results = null;
			if ("1".equals(level)) {
				results = query.executeQuery(sql.toString(), new Object[]{parentId, parentId});
			} else {
				results = query.executeQuery(sql.toString(), new Object[]{parentId});
			}
			int len = 0;
			if (results != null)
				len = results.length();
			int k = 0;
			// Row 0 is written as the parent entry with haschild fixed to "no", and k makes the
			// main loop skip it. A comma follows only when there are more rows.
			if ("1".equals(level) && len > 0) {
				DataRow row = results.getDataRow(0);
				returnValue.append("{\"pid\":\"");
				returnValue.append(row.getString("pid"));
				returnValue.append("\",\"displayname\":\"");
				returnValue.append(row.getString("displayname"));
				returnValue.append("\",\"haschild\":\"");
				returnValue.append("no");
				returnValue.append("\"}");
				if (len > 1) {
					returnValue.append(",");
				}
				k = 1;
			}
			for (int i = k; i < len; i++) {
				DataRow row = results.getDataRow(i);
				returnValue.append("{\"pid\":\"");
				returnValue.append(row.getString("pid"));
				returnValue.append("\",\"displayname\":\"");
				returnValue.append(row.getString("displayname"));
				returnValue.append("\",\"haschild\":\"");
				// haschild is "yes" when isphysical is the string "0", and "no" for any other
				// value, including null. For example, a child with isphysical 0 renders as
				// {"pid":"c1","displayname":"Name","haschild":"yes"}.
				if ("0".equals(row.getString("isphysical"))) {
					returnValue.append("yes");
				} else {
					returnValue.append("no");
				}
				returnValue.append("\"}");
				// A comma is written between entries but not after the last one, so the array
				// closes cleanly with "]".
				if (i != len - 1) {
					returnValue.append(",");
				}
			}
		}
		returnValue.append("]");
		return returnValue.toString();
	}

}
