/*
 * Looks up named SQL text and turns each :name outside single-quoted literals into a ? that binds
 * the matching map value. It then runs the query through QueryAdapter with this object's page
 * settings. The SQL file is read again on every getDataTable call, and a missing file leaves every
 * name unconfigured.
 */
package com.dalritra.eoms.common.core.component.rquery;

import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.fulltext.RecordLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 命名查询：SQL文本按名称读自类路径下的/rquery.properties，其中的:name（引号外）以绑定参数取自values。
 */
public class RQuery {
	private String sqlName;
	private Map values;
	private int page = 1;
	private int pageSize;

	public RQuery(String sqlName, Map values) {
		this.sqlName = sqlName;
		this.values = values;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * @return 查询结果；SQL名称未配置或查询失败时返回null
	 */
	public DataTable getDataTable() {
		Properties sqls = new Properties();
		InputStream stream = RQuery.class.getResourceAsStream("/rquery.properties");
		try {
			if (stream != null) {
				sqls.load(new InputStreamReader(stream, "UTF-8"));
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String sql = sqls.getProperty(sqlName);
		if (sql == null) {
			RecordLog.printLog("[FTR-ERROR]rquery.properties中没有配置SQL：" + sqlName, 1);
			return null;
		}
		List<Object> params = new ArrayList<Object>();
		StringBuilder parsed = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (ch == '\'') {
				// Every apostrophe flips the flag, so a doubled quote inside a literal flips it
				// twice and leaves the literal open.
				quoted = !quoted;
			}
			// A name is a Java identifier start followed by identifier characters: "id = :docId
			// and" binds values.get("docId"). A name that appears twice adds two parameters, and a
			// missing key binds null. i jumps to the last character of the name so the loop
			// resumes after it.
			if (!quoted && ch == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				params.add(values == null ? null : values.get(sql.substring(i + 1, end)));
				parsed.append('?');
				i = end - 1;
			} else {
				parsed.append(ch);
			}
		}
		return new QueryAdapter().executeQuery(parsed.toString(), params.toArray(), page, pageSize, -1);
	}
}
