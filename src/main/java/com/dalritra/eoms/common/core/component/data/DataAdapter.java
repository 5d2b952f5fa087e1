/*
 * Runs one parameterised write statement on a fresh connection from QueryAdapter and returns the
 * affected row count.
 */
package com.dalritra.eoms.common.core.component.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 更新适配器：执行insert/update/delete，值以绑定参数传入。发生SQLException时打印并返回-1。
 */
public class DataAdapter {

	/**
	 * @return 影响的行数，失败时为-1
	 */
	public int execute(String sql, Object[] values) {
		Connection conn = null;
		try {
			conn = QueryAdapter.getConnection();
			PreparedStatement ps = conn.prepareStatement(sql);
			// Values bind by position, so the array order must match the ? markers; null elements
			// bind as VARCHAR nulls.
			QueryAdapter.bind(ps, values);
			int count = ps.executeUpdate();
			ps.close();
			return count;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			QueryAdapter.close(conn);
		}
	}
}
