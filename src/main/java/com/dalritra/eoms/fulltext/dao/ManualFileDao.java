/*
 * Stores and looks up pid/storepath pairs in BS_T_FTR_MANUALFILE, one parameterised statement per
 * call.
 */
package com.dalritra.eoms.fulltext.dao;

import com.dalritra.eoms.common.core.component.data.DataAdapter;
import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.fulltext.model.ManualFile;

/**
 * 手工索引文件相关SQL语句处理类
 */
public class ManualFileDao {

	/**
	 * 保存待建索引文件信息
	 * 
	 * @param file
	 */
	public void saveManualFile(ManualFile file) {
		// A null file is ignored without error; its fields are inserted as they stand.
		if (file != null) {
			String sql = "insert into BS_T_FTR_MANUALFILE(pid,storepath) values(?,?)";
			Object[] obj = new Object[]{file.getPid(), file.getStorepath()};
			DataAdapter da = new DataAdapter();
			da.execute(sql, obj);
		}
	}

	/**
	 * 通过待建索引文件PID取待建索引文件信息
	 * 
	 * @param pid
	 * @return
	 */
	public ManualFile getByPid(String pid) {

		ManualFile file = null;
		// A null pid or no matching row returns null. If several rows share the pid, only the
		// first is used.
		if (pid != null) {
			String sql = "select /*COUNT*/ pid,storepath /*COUNT*/ from BS_T_FTR_MANUALFILE where pid=?";
			QueryAdapter qa = new QueryAdapter();
			DataTable dt = qa.executeQuery(sql, new Object[]{pid});
			if (dt != null && dt.length() > 0) {
				DataRow row = dt.getDataRow(0);
				file = new ManualFile(row.getString("pid"), row.getString("storepath"));
			}
		}
		return file;
	}
}
