/*
 * Runs a named, paged query for a time window and rewrites the configured columns of each returned
 * row in place for indexing. Numbers are cut to a set count of decimals, long date values are
 * formatted, and dictionary codes are replaced by their names. resolveData first builds one map
 * from code to name out of three sources: the dictionary service by type, a configured SQL, or a
 * hand-written "value:name;" list. The keys combine column, field type and code. It then applies
 * each converted field to every row.
 */
package com.dalritra.eoms.fulltext.common.util;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.common.core.component.rquery.RQuery;
import com.dalritra.eoms.common.core.util.NumberUtils;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.common.core.util.TimeUtils;
import com.dalritra.eoms.common.core.util.WebApplicationManager;
import com.dalritra.eoms.fulltext.common.util.interfaces.IDBSourceExtractor;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;
import com.dalritra.eoms.ultrasm.model.DicItem;
import com.dalritra.eoms.ultrasm.service.DicManagerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBSourceExtractorImpl implements IDBSourceExtractor {

	/**数据字典管理服务*/
	private DicManagerService dicManagerService;

	/**
	 * The dictionary service is looked up as a bean when the object is built, so the application
	 * context must already be available.
	 */
	public DBSourceExtractorImpl(){
		setDicManagerService((DicManagerService)WebApplicationManager.getBean("dicManagerService"));
	}

	/**
	 * 得到指定时间段数据表中的数据
	 * @param sqlName 		Sql Name
	 * @param indexFieldList 索引字段配置的信息列表
	 * @param startTime 		开始时间
	 * @param endTime 		结束时间
	 * @param page 			第几页
	 * @param pageSize 		每页的条数
	 * @return				经过解析（过滤、字典值换算等）后的数据
	 */
	public DataTable extractDBData(String sqlName, List<IndexFieldCfg> indexFieldList, long startTime, long endTime, int page, int pageSize){

		DataTable dataTable = getDataTable(sqlName, startTime, endTime, page, pageSize);

		// If the table is null or empty, or if no fields are configured, the query result is
		// returned untouched, which may be null.
		if(dataTable != null && dataTable.length() > 0){
			if(indexFieldList != null && indexFieldList.size() > 0){
				dataTable = resolveData(dataTable, indexFieldList);
			}
		}
		return dataTable;
	}

	/**
	 * 得到指定时间段数据表中的数据
	 * @param sqlName 		Sql Name
	 * @param startTime 		开始时间
	 * @param endTime 		结束时间
	 * @param page 			第几页
	 * @param pageSize 		每页的条数
	 * @return				数据
	 */
	private DataTable getDataTable(String sqlName, long startTime, long endTime, int page, int pageSize){

		// startTime and endTime are passed as named values to the query identified by sqlName,
		// together with the page settings.
		Map indirectValues = new HashMap();
		indirectValues.put("startTime", startTime);
		indirectValues.put("endTime", endTime);

		RQuery rQuery = new RQuery(sqlName, indirectValues);
		rQuery.setPage(page);
		rQuery.setPageSize(pageSize);

		return rQuery.getDataTable();
	}

	/**
	 * 解析结果数据集
	 * @param table 			原始的结果数据集
	 * @param indexFieldList 索引字段配置的信息列表
	 * @return				经过过滤和字典值换算等处理后的结果数据集
	 */
	public DataTable resolveData(DataTable table, List<IndexFieldCfg> indexFieldList){

		/*
		 * 字典信息
		 * key为：字段名-数据类型-字典编码
		 * value为：字典名称
		 */
		Map dicMap = new HashMap();
		int indexFieldLen = 0;
		if(indexFieldList != null){
			indexFieldLen = indexFieldList.size();
		}
		List<IndexFieldCfg> fieldList = new ArrayList<IndexFieldCfg>();
		/*
		 * 收集所有需要转换的字段（数据类型不为1），并缓存字典类字段的所有字典
		 */
		for(int i=0; i<indexFieldLen; i++){
			IndexFieldCfg indexField = indexFieldList.get(i);
			indexField.getSourcetype();

			long fieldtype = indexField.getFieldtype();	//数据类型：数字型、日期型、数据字典等
			// Type 1 keeps its raw value. Every other type goes into fieldList, and for those the
			// column is at least rewritten with its checkNullString result.
			if(fieldtype == 1){
				//该类型的字段不需要转换
				continue;
			}else{
				fieldList.add(indexField);
				String sqlfieldname = indexField.getSqlfieldname();
				String fieldtypedata = indexField.getFieldtypedata();

				if(fieldtype == 4){	//数据字典DB配置
					List<DicItem> diList = dicManagerService.getDicItemByDicType(fieldtypedata);
					if(diList != null && diList.size() > 0){
						DicItem di = null;
						for(int k=0; k<diList.size(); k++){
							di = diList.get(k);
							// The key is column-type-code; for example, column status, type 4 and
							// code 1 give "status-4-1".
							dicMap.put(sqlfieldname+"-"+fieldtype+"-"+di.getDivalue(), di.getDiname());
						}
					}
				}else if(fieldtype == 5){	//数据字典SQL配置
					// If the query fails, the error is printed and no entries are added, so every
					// value of that field later maps to "".
					try {
						QueryAdapter queryAdapter = new QueryAdapter();
						// The first column of each result row is the code and the second is the
						// name.
						DataTable dt = queryAdapter.executeQuery(fieldtypedata, null);
						if(dt != null && dt.length() > 0){
							DataRow dr = null;
							for(int k=0; k<dt.length(); k++){
								dr = dt.getDataRow(k);
								dicMap.put(sqlfieldname+"-"+fieldtype+"-"+dr.getString(0), dr.getString(1));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(fieldtype == 6){	//数据字典：手动配置
					// Full-width separators are turned into ASCII ones first: "1：开；2：关" becomes
					// "1:开;2:关", which gives the codes 1 and 2.
					fieldtypedata = fieldtypedata.replaceAll("；", ";");
					fieldtypedata = fieldtypedata.replaceAll("：", ":");
					String[] subData = fieldtypedata.split(";");
					for(int k=0; k<subData.length; k++){
						//diValue:dicName;diValue:dicName;...
						if( !"".equals(subData[k]) ){
							String[] realData = subData[k].split(":");
							// An entry with no colon is skipped. With "a:b:c", only "b" is kept as
							// the name. Spaces are removed from the code but not from the name.
							if(realData.length > 1){
								dicMap.put(sqlfieldname+"-"+fieldtype+"-"+realData[0].replaceAll(" ", ""), realData[1]);
							}
						}
					}
				}
			}
		}

		// fieldList is never null here; it is empty when every field is type 1 or no fields were
		// given.
		if(fieldList == null || fieldList.size() == 0) return table;

		int tableLen = 0;
		if(table != null){
			tableLen = table.length();
		}
		for(int i=0; i<fieldList.size(); i++){

			IndexFieldCfg indexField = fieldList.get(i);
			String sqlfieldname = indexField.getSqlfieldname();
			long fieldtype = indexField.getFieldtype();
			String fieldtypedata = indexField.getFieldtypedata();

			for(int j=0; j<tableLen; j++){

				DataRow row = table.getDataRow(j);
				String dbData = StringUtils.checkNullString(row.getString(sqlfieldname));
				if(fieldtype == 2){			//数字型
					int pointSite = dbData.indexOf(".");
					//小数点后有数字才需要继续解析，如果小数点后的长度小于配置的长度，则直接返回数据库抽取的值
					//如果配置长度大于数据库抽取的值，则按数据库抽取的值，否则按配置长度来截取
					if(pointSite > 0 && NumberUtils.isNumeric(fieldtypedata)){
						int keepLen = Integer.valueOf(fieldtypedata).intValue();
						if(dbData.length() > (pointSite + keepLen)){
							dbData = dbData.substring(0, keepLen == 0? pointSite : pointSite + keepLen + 1);
						}
					}
				}else if(fieldtype == 3){	//日期型
					// Date values of zero or less keep their string form.
					long date = row.getLong(sqlfieldname);
					if(date > 0L){
						dbData = TimeUtils.formatIntToDateString(fieldtypedata, date);
					}
				}else if(fieldtype == 4 || fieldtype == 5 || fieldtype == 6){ //字典信息
					// Any code missing from the map becomes "", including an empty column value.
					Object tmpObj = dicMap.get(sqlfieldname+"-"+fieldtype+"-"+dbData);
					dbData = (tmpObj == null) ? "" : (String)tmpObj;
				}

				// The row is changed in place, so the returned table is the same object that was
				// passed in.
				row.put(sqlfieldname, dbData);
			}

		}
		return table;
	}

	public void setDicManagerService(DicManagerService dicManagerService) {
		this.dicManagerService = dicManagerService;
	}

}
