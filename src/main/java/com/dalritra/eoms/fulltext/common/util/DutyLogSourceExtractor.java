/*
 * Reads one page of duty log entries whose logtime is in [startTime, endTime), adding each user's
 * full name and a title made of that name, the log date and a fixed suffix. For every row that has
 * a form template table, it joins the non-empty values of that table's rows with the same formid
 * into an addContent column. Returns null when the page is empty.
 */
package com.dalritra.eoms.fulltext.common.util;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.fulltext.common.util.interfaces.ICustomDBSourceExtractor;

/**
 * 值班日志模块数据提供源
 */
public class DutyLogSourceExtractor implements ICustomDBSourceExtractor {

	/**
	 * 得到原始数据
	 * @param startTime		开始时间
	 * @param endTime		结束时间
	 * @param page			第几页
	 * @param pageSize		每页的大小
	 * @return 原始数据
	 */
	public DataTable getOriginalData(long startTime, long endTime, int page, int pageSize){

		StringBuffer sql = new StringBuffer();
		sql.append("select");
		sql.append(" u.fullname");
		// logtime is treated as seconds since 1970-01-01, divided by 86400 to add days, and
		// shifted by 8/24 of a day (8 hours) before it is formatted; logtime 0 gives "1970-01-01".
		sql.append(" ,u.fullname ||' '||to_char(to_date('19700101', 'yyyymmdd') + du.logtime / 86400 + 8 / 24, 'yyyy-mm-dd')||' 值班日志'");
		sql.append(" as title");
		sql.append(" ,du.* from (");
		sql.append(" select");
		sql.append(" l.pid");
		sql.append(" ,l.userid");
		sql.append(" ,l.logconment");
		sql.append(" ,l.logtime");
		sql.append(" ,l.completeflag");
		sql.append(" ,l.type");
		sql.append(" ,l.logtime as doc_createtime");
		sql.append(" ,t.tablename");
		sql.append(" ,l.formid");
		sql.append(" from BS_T_DUTY_LOG l left outer join bs_t_form_template t on l.formtemplate = t.pid) du,bs_t_sm_user u");
		sql.append(" where du.userid = u.loginname");
		sql.append(" and");
		sql.append(" du.logtime >= ?");
		sql.append(" and");
		sql.append(" du.logtime < ?");

		QueryAdapter qa = new QueryAdapter();
		DataTable temp = qa.executeQuery(sql.toString(), new Object[]{startTime, endTime}, page, pageSize, -1);
		if(temp == null || temp.length() == 0) return null;

		//读到addContent里数据
		int len = temp.length();
		StringBuffer rowb = new StringBuffer();
		for(int i=0; i<len; i++){

			// The buffer is reused and cleared for each log row so its content does not carry
			// over.
			rowb.delete(0, rowb.length());
			DataRow row = temp.getDataRow(i);
			String tableName = row.getString("tablename");
			if(tableName != null && !"".equals(tableName)){
				// The main query has already run, so its buffer can be reused for the per-row form
				// query.
				sql.delete(0, sql.length());
				sql.append("select * from ");
				sql.append(tableName);
				sql.append(" where formid=?");

				DataTable tempdt = qa.executeQuery(sql.toString(), new Object[]{row.getString("formid")});
				int templen = 0;
				if(tempdt != null){
					templen = tempdt.length();
				}
				for(int j=0; j<templen; j++){
					DataRow tempr = tempdt.getDataRow(j);
					// These key columns are set to null so their values are not added to the
					// content.
					tempr.put("pid", null);
					tempr.put("formid", null);
					tempr.put("formrownum", null);

					for(int k=0; k<tempr.length(); k++){
						String addContTemp = tempr.getString(k);
						if(addContTemp != null && !"".equals(addContTemp)){
							rowb.append(addContTemp);
							rowb.append(",");
						}
					}
				}
				// Removes the trailing comma, so "a,b," becomes "a,b".
				if(rowb.length() != 0){
					//先删除多的逗号
					rowb.deleteCharAt(rowb.length()-1);
				}
				// Rows with no template table get no addContent value at all.
				row.put("addContent",rowb.toString());
			}
		}
		return temp;

	}
}
