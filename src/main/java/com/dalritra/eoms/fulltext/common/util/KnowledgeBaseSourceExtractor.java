/*
 * Supplies knowledge-base records for indexing. It fetches a page of repositories created in the
 * half-open range [startTime, endTime), joined to the creator's full name, and then enriches each
 * row with its extended properties. For every row with a pid, a second query fetches property name
 * and value pairs, which are flattened into a propertyInfo column on that row. The DataTable
 * returned by the paged query is modified in place and returned.
 */
package com.dalritra.eoms.fulltext.common.util;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.fulltext.common.util.interfaces.ICustomDBSourceExtractor;

/**
 * 详细描述：知识库原始数据提取器代码实现
 */
public class KnowledgeBaseSourceExtractor implements ICustomDBSourceExtractor {

	@Override
	public DataTable getOriginalData(long startTime, long endTime, int page,
			int pageSize) {
		StringBuffer sql = new StringBuffer();
		sql.append("select ry.pid,ry.title,ry.keyword,ry.summary,ry.remark,u.fullname as creator");
		sql.append(",ry.createtime,ry.createtime as doc_createtime");
		sql.append(" from bs_t_repository ry,bs_t_sm_user u");
		sql.append(" where((ry.createtime>=? and ry.createtime<?)");
		// The (+) is an Oracle outer join, so repositories without a matching user still appear
		// with a null creator.
		sql.append(" and ry.userid = u.pid(+))");
		QueryAdapter qa = new QueryAdapter();
		DataTable result = qa.executeQuery(sql.toString(), new Object[]{startTime,endTime},page,pageSize,-1);
		
		int len_result = 0;
		if(result != null)
			len_result = result.length();
		
		String repid;
		DataRow row_result;
		
		DataTable proDt;//扩展属性
		DataRow row_proDt;
		int len_proDt = 0;
		StringBuffer proInfo = new StringBuffer();//扩展属性内容合并后的内容
		
		for(int i = 0;i<len_result;i++){
			row_result = result.getDataRow(i);
			repid = row_result.getString("pid");
			if(repid != null){
				// The same buffer is cleared and reused to build the per-row property query.
				sql.delete(0, sql.length());
				sql.append("select rp.name,rpv.value from bs_t_repository_property_value rpv,bs_t_repository_property rp");
				sql.append(" where rpv.knowledgeid=?");
				sql.append(" and rpv.propertyid=rp.pid");
				proDt = qa.executeQuery(sql.toString(), new Object[]{repid});
				if(proDt != null)
					len_proDt = proDt.length();
				proInfo.delete(0, proInfo.length());
				for(int j = 0;j<len_proDt;j++){
					row_proDt = proDt.getDataRow(j);
					proInfo.append(row_proDt.getString("name"));
					proInfo.append(":");
					proInfo.append(row_proDt.getString("value"));
					proInfo.append(" ");
				}
				// Pairs are written as "name:value" separated by spaces, and the trailing space is
				// dropped, giving for example "a:1 b:2". Rows without properties get no
				// propertyInfo column.
				if(proInfo.length() > 0){
					proInfo.deleteCharAt(proInfo.length()-1);
					row_result.put("propertyInfo", proInfo.toString());
				}
			}
		}
		
		return result;
	}
}
