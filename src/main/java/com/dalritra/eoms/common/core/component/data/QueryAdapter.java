/*
 * Opens a new DriverManager connection on each call from the JDBC settings, binds positional
 * values and copies each result row into a DataRow keyed by column label, so no JDBC object
 * outlives the call. DataAdapter reuses the package-private connection, binding and closing
 * helpers.
 */
package com.dalritra.eoms.common.core.component.data;

import com.dalritra.eoms.common.constants.PropertiesUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 查询适配器：按jdbc.properties连接数据库，值以绑定参数传入。发生SQLException时打印并返回null。
 */
public class QueryAdapter {

	public DataTable executeQuery(String sql, Object[] values) {
		// Defaults to the first page with page size 0, which turns paging off.
		return executeQuery(sql, values, 1, 0, -1);
	}

	/**
	 * @param pageNum 第几页，从1开始
	 * @param pageSize 每页条数，0表示不分页
	 * @param recordCount 总记录数，各调用处均传-1
	 */
	public DataTable executeQuery(String sql, Object[] values, int pageNum, int pageSize, int recordCount) {
		Connection conn = null;
		try {
			conn = getConnection();
			PreparedStatement ps = conn.prepareStatement(sql);
			bind(ps, values);
			// Paging happens on the client: the driver is capped at skip + pageSize rows and the
			// first skip rows are read and dropped. For example, page 3 with size 10 caps at 30
			// rows and keeps rows 21 to 30; a page number below 1 counts as page 1.
			int skip = 0;
			if (pageSize > 0) {
				skip = (Math.max(pageNum, 1) - 1) * pageSize;
				ps.setMaxRows(skip + pageSize);
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			DataTable table = new DataTable();
			int row = 0;
			while (rs.next()) {
				if (row++ < skip) {
					continue;
				}
				DataRow dataRow = new DataRow();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					String text;
					// Decimal and floating values are written in plain notation, so callers never
					// see exponent forms; BigDecimal 1E+3 becomes 1000 and double 1.0E10 becomes
					// 10000000000.
					if (value instanceof BigDecimal) {
						text = ((BigDecimal) value).toPlainString();
					} else if (value instanceof Double || value instanceof Float) {
						text = BigDecimal.valueOf(((Number) value).doubleValue()).toPlainString();
					} else {
						// Other types use the driver's string form, and SQL NULL stays null rather
						// than becoming text.
						text = value == null ? null : rs.getString(i);
					}
					dataRow.put(meta.getColumnLabel(i), text);
				}
				table.addDataRow(dataRow);
			}
			rs.close();
			ps.close();
			return table;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(conn);
		}
	}

	static Connection getConnection() throws SQLException {
		try {
			Class.forName(PropertiesUtils.getProperty("jdbc.driver"));
		} catch (ClassNotFoundException e) {
			throw new SQLException("JDBC driver not found: " + PropertiesUtils.getProperty("jdbc.driver"), e);
		}
		return DriverManager.getConnection(PropertiesUtils.getProperty("jdbc.url"),
				PropertiesUtils.getProperty("jdbc.username"), PropertiesUtils.getProperty("jdbc.password"));
	}

	static void bind(PreparedStatement ps, Object[] values) throws SQLException {
		if (values == null) {
			return;
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else {
				ps.setObject(i + 1, values[i]);
			}
		}
	}

	static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
