/*
 * Supplies work-plan execution records for indexing. It fetches a page of plan executions created
 * or filled in [startTime, endTime), joined to creator and executer names, and builds a title for
 * each. For each execution it reads the execution rows and the form template's table name. It then
 * reads the filled-in form rows from that table and flattens their values into a fillContent
 * column on the result row. The paged DataTable is modified in place and returned.
 */
package com.dalritra.eoms.fulltext.common.util;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.fulltext.common.util.interfaces.ICustomDBSourceExtractor;

import java.util.ArrayList;
import java.util.List;

/**
 * 详细描述：作业计划原始数据提取器
 */
public class PlanSourceExtractor implements ICustomDBSourceExtractor {

	@Override
	public DataTable getOriginalData(long startTime, long endTime, int page,
			int pageSize) {
		
		StringBuffer sql = new StringBuffer();
		// The title is the executer name, a space, a yyyy-mm-dd date computed in SQL from
		// doc_lastmodifytime, and the fixed text 作业计划.
		sql.append("select pid,executer||' '||to_char(to_date('19700101', 'yyyymmdd') + doc_lastmodifytime / 86400 + 8 / 24, 'yyyy-mm-dd')||'作业计划' as title");
		sql.append(",plantype,filltime,executer,createtime,creator,exectime,status,doc_createtime,doc_lastmodifytime from (");
		sql.append("select pe2.*,u2.fullname as executer from (");
		sql.append("select pe.pid,pe.plantype,pe.createtime,pe.filltime,u.fullname as creator,pe.personid,pe.exectime,pe.status");
		sql.append(",pe.createtime as doc_createtime,pe.filltime as doc_lastmodifytime");
		sql.append(" from Bs_t_Plan_Exec pe,bs_t_sm_user u");
		// A row matches if either its creation time or its fill time is in range, which is why the
		// bind array repeats startTime and endTime in that order. The (+) outer joins keep
		// executions that lack a matching creator or executer user.
		sql.append(" where ((pe.createtime>=? and pe.createtime<?)or(pe.filltime>=? and pe.filltime<?)) and (pe.creatorid = u.pid(+))");
		sql.append(") pe2,bs_t_sm_user u2 where pe2.personid = u2.pid(+))");
		QueryAdapter qa = new QueryAdapter();
		DataTable result = qa.executeQuery(sql.toString(), new Object[]{startTime,endTime,startTime,endTime},page,pageSize,-1);
		
		int len_result = 0;
		if(result != null)
			len_result = result.length();
		
		String pid_row;//计划执行编号
		DataTable execRow;//作业计划执行描述表
		DataRow row_execRow;
		int len_execRow = 0;
		String tempTb = null;//填报模版对应的表名
		DataTable contentDt;
		DataRow row_contentDt;
		int len_contentDt = 0;
		StringBuffer formIds = new StringBuffer();
		List<Object> formIdParams = new ArrayList<Object>();
		StringBuffer content = new StringBuffer();
		
		DataRow row_result;
		for(int i = 0;i<len_result;i++){
			//获得计划执行编号
			row_result = result.getDataRow(i);
			pid_row = row_result.getString("pid");
			
			if(pid_row != null){
				//根据计划执行编号提取所有的作业计划执行描述数据
				sql.delete(0, sql.length());
				sql.append("select er.formid,ft.tablename from Bs_t_Plan_Exec_Row er,bs_t_form_template ft");
				sql.append(" where er.planexecid = ?");
				sql.append(" and er.templateid = ft.pid");
				execRow = qa.executeQuery(sql.toString(), new Object[]{pid_row});
				
				if(execRow != null)
					len_execRow = execRow.length();
				formIds.delete(0, formIds.length());
				formIdParams.clear();
				for(int j = 0;j<len_execRow;j++){
					row_execRow = execRow.getDataRow(j);
					// The table name is taken from the first execution row only. If it is empty
					// the loop stops and no content is fetched, and otherwise every form id is
					// queried against that one table.
					if(j == 0){
						tempTb = row_execRow.getString("tablename");
						if(tempTb == null || "".equals(tempTb)){
							break;
						}
					}
					// Each form id adds one ",?" placeholder and one bind value. For example,
					// three ids build ",?,?,?", which becomes "?,?,?" once the leading comma is
					// removed below.
					formIds.append(",?");
					formIdParams.add(row_execRow.getString("formid"));
				}
				
				if(formIds.length() > 0 &&
						tempTb != null && !"".equals(tempTb)){
					formIds.deleteCharAt(0);
					//查询出填报内容
					sql.delete(0, sql.length());
					sql.append("select * from ");
					// The table name is placed straight into the SQL text because it cannot be
					// bound as a parameter.
					sql.append(tempTb);
					sql.append(" where formid in (");
					sql.append(formIds);
					sql.append(")");
					try{
						contentDt = qa.executeQuery(sql.toString(), formIdParams.toArray());
						
						if(contentDt != null)
							len_contentDt = contentDt.length();
						content.delete(0, content.length());
						for(int k = 0;k<len_contentDt;k++){
							row_contentDt = contentDt.getDataRow(k);
							// The identifier columns are nulled so that only form values feed the
							// content text.
							row_contentDt.put("pid", null);
							row_contentDt.put("formid", null);
							row_contentDt.put("formrownum", null);
							for(int l = 0;l<row_contentDt.length();l++){
								// Only non-empty values are written, each after a comma.
								if(row_contentDt.getString(l) != null && !"".equals(row_contentDt.getString(l))){
									content.append(",");
									content.append(row_contentDt.getString(l));
								}
							}
						}
						if(content.length() > 0){
							// Values end up comma-joined, e.g. "ok,25,normal". Executions whose
							// forms have no non-empty values get no fillContent column.
							content.deleteCharAt(0);
							row_result.put("fillContent", content.toString());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
}
