/*
 * Unit-level checks of rules the indexing and search jobs rely on: summary cutting when nothing
 * matches, keyword parsing, paging and column lookup in query results, and building range queries.
 * Except for the paged query, which uses its own table, the tests need no index.
 */
package com.dalritra.eoms.fulltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.fulltext.manager.HighLighter;
import com.dalritra.eoms.fulltext.model.AttachmentInfo;
import com.dalritra.eoms.fulltext.model.Condition;
import com.dalritra.eoms.fulltext.model.HighLightAttr;
import com.dalritra.eoms.fulltext.model.RangeCondition;

import java.util.Arrays;

import net.paoding.analysis.analyzer.PaodingAnalyzer;

import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.junit.Test;

/** The rules the jobs rest on: summary cut, keyword parsing, query pages and range conditions. */
public class RulesTest {

	@Test
	public void summaryWithoutMatchIsCutToTheContentSize() throws Exception {
		HighLightAttr attr = new HighLightAttr();
		attr.setAnalyzer(new PaodingAnalyzer());
		// With no match for the condition, the summary is the first 10 characters: "one two th".
		attr.setHltContentSize(10);
		attr.setFieldName("content");
		attr.setCondition("absent");
		attr.setSourceContent("one two three four five six");
		assertEquals("one two th", new HighLighter().highLight(attr, false).getSourceContent());
	}

	@Test
	public void keywordsAreEscapedLowerCasedAndJoined() {
		// Words are trimmed, split on runs of blanks, lower-cased, stripped of query meaning by a
		// backslash before + : ( ) and joined with OR when no relation is given.
		assertEquals("foo OR \\+bar OR a\\:b\\(c\\)", new Condition("f", " Foo  +bar a:b(c) ", false, null, false).getParsedKeyWords());
		// With AND as the relation the words are joined with AND, and the hyphen is escaped as
		// well.
		assertEquals("x AND y\\-z", new Condition("f", "X y-z", false, Condition.KeyWordsRelation.AND, false).getParsedKeyWords());
		// A condition without keywords gives an empty string.
		assertEquals("", new Condition().getParsedKeyWords());
	}

	@Test
	public void attachmentXmlKeepsSpecialCharacters() {
		AttachmentInfo info = new AttachmentInfo();
		info.setName("R&D report.doc");
		info.addParam("q", "a<b \"c\"");
		// A round trip through the XML form must keep &, < and double quotes in the name and in
		// parameter values.
		AttachmentInfo back = AttachmentInfo.parseXml(AttachmentInfo.constructXml(Arrays.asList(info))).get(0);
		assertEquals("R&D report.doc", back.getName());
		assertEquals("a<b \"c\"", back.getParams().get("q"));
	}

	@Test
	public void queryPagesAndColumnNamesInAnyCase() {
		Fixture.exec("create table T_RULES_PAGE (n number(3), Label varchar2(10))");
		for (int i = 1; i <= 5; i++) {
			Fixture.exec("insert into T_RULES_PAGE values (?, ?)", i, "row" + i);
		}
		// The first numbers are 2, 2: the second page of two rows, here n = 3 and 4.
		DataTable page = new QueryAdapter().executeQuery("select n, label as NameAlias from T_RULES_PAGE order by n", null, 2, 2, -1);
		assertEquals(2, page.length());
		// The column name may be asked in any case, for a column and for an alias.
		assertEquals("3", page.getDataRow(0).getString("N"));
		assertEquals("row4", page.getDataRow(1).getString("namealias"));
		// The third page of two rows out of five holds only row 5; an empty parameter array works
		// like null.
		assertEquals(1, new QueryAdapter().executeQuery("select n from T_RULES_PAGE order by n", new Object[0], 3, 2, -1).length());
		assertNull("a failing query gives null", new QueryAdapter().executeQuery("select nothing from T_NO_TABLE", null));
	}

	@Test
	public void rangeConditionOfEachType() {
		assertTrue(new RangeCondition("f", "a", "c", true, false).getRangeQuery() instanceof TermRangeQuery);
		Object[][] pairs = {{1, 2}, {1L, 2L}, {1f, 2f}, {1d, 2d}};
		for (Object[] pair : pairs) {
			assertTrue(String.valueOf(pair[0]), new RangeCondition("f", pair[0], pair[1], true, true).getRangeQuery() instanceof NumericRangeQuery);
		}
		// An open lower bound prints as { and a closed upper bound as ].
		assertEquals("f:{1 TO 2]", new RangeCondition("f", 1L, 2L, false, true).getRangeQuery().toString());
		// Bounds of different types, Integer and Long, give no query.
		assertNull(new RangeCondition("f", 1, 10L, true, true).getRangeQuery());
	}
}
