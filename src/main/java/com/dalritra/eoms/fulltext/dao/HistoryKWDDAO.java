/*
 * Keeps a history table of search keywords, where each row holds a keyword, a boost count of how
 * often it was searched and, for all-Chinese keywords, a pinyin code. addRecord inserts a new
 * keyword or raises the boost of an existing one. The three static lookups read the same table
 * ordered by boost, highest first, and cap the rows with Oracle rownum.
 */
package com.dalritra.eoms.fulltext.dao;

import com.dalritra.eoms.common.core.component.data.DataAdapter;
import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.common.core.util.UUIDGenerator;
import com.dalritra.eoms.fulltext.common.util.PinYinUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryKWDDAO {

	/**
	 * 将检索关键字加入历史关键字表
	 * 
	 * @param kwd
	 *            关键字
	 */

	public void addRecord(String kwd) {

		// The empty check runs before trimming, so a keyword made only of spaces becomes "" and is
		// still looked up and stored.
		if (kwd == null || "".equals(kwd)) {
			return;
		}
		// 去除首尾空格
		kwd = kwd.trim();

		String sql = "select pid,boost from BS_T_FTR_HISTORYKWD where keyword = ?";
		QueryAdapter qa = new QueryAdapter();
		DataTable dt = qa.executeQuery(sql, new Object[]{kwd});

		DataAdapter da = new DataAdapter();

		// Only the first matching row is used; its boost goes up by one.
		if (dt != null && dt.length() > 0) {
			DataRow row = dt.getDataRow(0);
			// 如果已经存在本关键字信息，则将boost字段+1
			da.execute("update BS_T_FTR_HISTORYKWD set boost = ? where pid = ?",
					new Object[]{row.getLong("boost") + 1, row.getString("pid")});
		} else {
			// 否则，将关键字加入表中
			if (kwd.matches("[一-龥\\s]{1,}")) {
				// The pattern allows only CJK ideographs and whitespace; if no pinyin code is
				// produced the keyword is not stored at all.
				String pcode = PinYinUtils.getPinYin(kwd);
				if (pcode != null) {
					// 字符串为全中文字，则保存关键字及拼音码，boost置为1
					da
							.execute(
									"insert into BS_T_FTR_HISTORYKWD (pid,keyword,boost,pinyincode) values (?,?,?,?)",
									new Object[]{UUIDGenerator.getUUIDoffSpace(), kwd,
									new Long(1), pcode});
				}
			} else {
				// 字符串中含有非中文字，则保存关键字，boost置为1
				da
						.execute(
								"insert into BS_T_FTR_HISTORYKWD (pid,keyword,boost) values (?,?,?)",
								new Object[]{UUIDGenerator.getUUIDoffSpace(), kwd,
								new Long(1)});
			}
		}
	}

	public static List<String> getHistory(String kwd) {
		if (kwd == null || "".equals(kwd)) {
			return null;
		}
		// 去除首尾空格
		kwd = kwd.trim();

		StringBuffer sql = new StringBuffer();
		sql.append("select rownum,keyword from");

		// 关键字以绑定参数传入
		sql
				.append(" (select keyword from BS_T_FTR_HISTORYKWD where KEYWORD like ?");
		sql.append(" or PINYINCODE like ?");
		sql.append(" order by boost desc) h");
		// rownum is applied outside the ordered subquery, so this returns the 10 highest-boosted
		// matches.
		sql.append(" where rownum < 11");

		QueryAdapter qa = new QueryAdapter();
		// "_%" needs at least one extra character, so "ab" matches keyword "abc" but not "ab"
		// itself, while the pinyin pattern also matches an equal code.
		DataTable dt = qa.executeQuery(sql.toString(), new Object[]{kwd + "_%", kwd + "%"});
		List<String> result = new ArrayList<String>();

		int len = 0;
		if (dt != null) {
			len = dt.length();
		}

		for (int i = 0; i < len; ++i) {
			result.add(dt.getDataRow(i).getString("keyword"));
		}

		return result;
	}

	/**
	 * An empty string fails the pattern below and also yields null.
	 */
	public static String getSuggestionKeyword(String kwd) {
		if (kwd == null) {
			return null;
		}

		kwd = kwd.trim();

		// Unlike addRecord, whitespace is not allowed here, so a Chinese keyword that contains
		// spaces gets no suggestion.
		if (kwd.matches("[一-龥]{1,}")) {
			String pcode = PinYinUtils.getPinYin(kwd);

			StringBuffer sql = new StringBuffer();
			sql.append("select rownum,keyword from");

			sql
					.append(" (select keyword from BS_T_FTR_HISTORYKWD where PINYINCODE = ?");
			sql.append(" order by boost desc) h");
			// Returns only the single highest-boosted keyword with the same pinyin code.
			sql.append(" where rownum = 1");

			QueryAdapter qa = new QueryAdapter();
			DataTable dt = qa.executeQuery(sql.toString(), new Object[]{pcode});

			if (dt != null && dt.length() > 0) {
				return dt.getDataRow(0).getString("keyword");
			}
		}

		return null;
	}
	public static List<String> getRelativeKeyword(String kwd) {
		if (kwd == null || "".equals(kwd)) {
			return null;
		}
		// 去除首尾空格
		kwd = kwd.trim();

		StringBuffer sql = new StringBuffer();
		sql.append("select rownum,keyword from");

		sql
				.append(" (select keyword from BS_T_FTR_HISTORYKWD where KEYWORD like ?");
		sql.append(" order by boost desc) h");
		sql.append(" where rownum < 11");

		QueryAdapter qa = new QueryAdapter();
		// Substring match, so the keyword itself is included; an empty list, not null, comes back
		// when nothing matches.
		DataTable dt = qa.executeQuery(sql.toString(), new Object[]{"%" + kwd + "%"});
		List<String> result = new ArrayList<String>();

		int len = 0;
		if (dt != null) {
			len = dt.length();
		}

		for (int i = 0; i < len; ++i) {
			result.add(dt.getDataRow(i).getString("keyword"));
		}

		return result;
	}
}
