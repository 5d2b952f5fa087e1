/*
 * Reads and writes index maintenance records in a table named by the maintainRecordTable system
 * parameter, with a built-in name as fallback; the setter can change the name later. Times cross
 * the interface as seconds since the epoch and are stored as text. The data date keeps only the
 * day, while start and end times keep seconds, all in the JVM default time zone.
 */
package com.dalritra.eoms.fulltext.dao;

import com.dalritra.eoms.common.core.component.data.DataAdapter;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MaintainRecordDao {

	private String tableName;

	/**
	 * 构造函数
	 */
	public MaintainRecordDao() {
		// The name is read once, when the object is built, and spliced into every SQL string, so
		// later changes to the parameter do not reach an existing instance.
		String temp = SystemContext.getSysParameter("maintainRecordTable");
		if (temp != null)
			tableName = temp;
		else
			tableName = "bs_t_ftr_indexmaintainrecord";
	}

	/**
	 * 获取指定索引最后一次转化的数据日期
	 * 
	 * @param indexTypeId
	 *            索引类型ID
	 * @return 返回指定索引最后一次转化的数据日期（秒数）
	 */
	public long getLastTransDataDate(String indexTypeId) throws ParseException {
		// max() without GROUP BY returns one row even when no record matches, with a null
		// datadate, which becomes -1 below.
		String sql = new StringBuilder("select max(datadate) datadate from ").append(getTableName()).append(" where indextypeid=?").toString();
		QueryAdapter query = new QueryAdapter();
		DataTable dt = query.executeQuery(sql, new Object[]{indexTypeId});
		int len = 0;
		if (dt != null) {
			len = dt.length();
		}
		if (len > 0) {
			String dateStr = StringUtils.checkNullString(dt.getDataRow(0).getString("datadate"));
			if ("".equals(dateStr))
				return -1L;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Dividing by 1000 turns milliseconds into seconds. DateFormat.parse stops after the
			// pattern, so any time part is ignored and the result is midnight of that day in the
			// default zone.
			long result = sdf.parse(dateStr).getTime() / 1000L;
			return result;
		}
		return -1L;
	}

	/**
	 * 添加索引维护记录
	 * 
	 * @param recordId
	 *            索引维护记录ID
	 * @param indexTypeId
	 *            索引ID
	 * @param dataDate
	 *            本次索引数据的日期
	 * @param startTime
	 *            本次索引生成的启动时间
	 * @param endTime
	 *            本次索引生成的结束时间
	 * @param maintainMethod
	 *            维护方法
	 */
	public void addRecord(String recordId, String indexTypeId, long dataDate, long startTime, long endTime, long maintainMethod) {
		// Null ids skip the insert without error; the numeric values are not checked.
		if (recordId == null || indexTypeId == null) {
			return;
		}
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Seconds are multiplied by 1000 for Date. The data date keeps only its day, so
		// getLastTransDataDate later returns midnight of that day, not the original second.
		String dataDateStr = sdf1.format(new Date(dataDate * 1000L));
		String startTimeStr = sdf2.format(new Date(startTime * 1000L));
		String endTimeStr = sdf2.format(new Date(endTime * 1000L));
		String sql = new StringBuilder("insert into ").append(getTableName()).append("(pid,indextypeid,datadate,starttime,endtime,maintainmethod) values(?,?,?,?,?,?)").toString();
		Object[] obj = new Object[]{recordId, indexTypeId, dataDateStr, startTimeStr, endTimeStr, maintainMethod};
		DataAdapter da = new DataAdapter();
		da.execute(sql, obj);
		return;
	}

	/**
	 * 删除索引维护记录（删除全部）
	 */
	public void deleteRecord() {
		// With no WHERE clause and no parameters, every record of every index type is removed.
		String sql = new StringBuilder("delete from ").append(getTableName()).toString();
		DataAdapter da = new DataAdapter();
		da.execute(sql, null);
		return;
	}

	/**
	 * 删除索引维护记录（删除指定索引类型ID的）
	 * 
	 * @param indexCategoryId
	 */
	public void deleteRecord(String indexCategoryId) {
		if (indexCategoryId == null)
			return;
		String sql = new StringBuilder("delete from ").append(getTableName()).append(" where indextypeid=?").toString();
		DataAdapter da = new DataAdapter();
		da.execute(sql, new Object[]{indexCategoryId});
		return;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
