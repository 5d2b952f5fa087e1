/*
 * Drives the search service over indexes built by the shared fixture: plain words with
 * highlighting, paging, nested AND, OR and NOT conditions, range conditions, related attachment
 * text, keyword suggestions and search history. The db category holds rows db-1 to db-3, and tests
 * compare sorted doc ids so hit order does not matter. SearchController keeps a search in an HTTP
 * session, so a later call with a null condition and a new Limit pages through that earlier
 * search. Some tests change display settings or index documents, and they use their own days and
 * rows for it.
 */
package com.dalritra.eoms.fulltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.control.SearchController;
import com.dalritra.eoms.fulltext.dao.HistoryKWDDAO;
import com.dalritra.eoms.fulltext.manager.HistoryKWDManager;
import com.dalritra.eoms.fulltext.manager.ResultConstructer;
import com.dalritra.eoms.fulltext.model.Condition;
import com.dalritra.eoms.fulltext.model.HitDoc;
import com.dalritra.eoms.fulltext.model.Limit;
import com.dalritra.eoms.fulltext.model.RangeCondition;
import com.dalritra.eoms.fulltext.model.SearchCondition;
import com.dalritra.eoms.fulltext.serviceInterface.impl.UltraSearchImpl;
import com.dalritra.eoms.fulltext.serviceInterface.model.ResultElement;
import com.dalritra.eoms.fulltext.serviceInterface.model.UltraSearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The search service, the module's own result pages and the search history. */
public class SearchTest {
	/**
	 * Most tests here search only the db category.
	 */
	private static final List<String> DB = Arrays.asList("db");

	@BeforeClass
	public static void start() throws Exception {
		Fixture.start();
	}

	/**
	 * Builds one search condition with the given operator over all of the given conditions.
	 */
	private static SearchCondition condition(SearchCondition.Operator operator, Condition... conditions) {
		SearchCondition sc = new SearchCondition();
		sc.setOperator(operator);
		for (Condition condition : conditions) {
			sc.addCondition(condition);
		}
		return sc;
	}

	private static int total(SearchCondition sc) {
		// Words are null, so only the condition filters; page 1 with 10 rows per page.
		return new UltraSearchImpl().search(DB, null, sc, 1, 10, null).getTotalRecords();
	}

	@Test
	public void plainWordsAreFoundAndHighlighted() {
		UltraSearchResult result = Fixture.search("files", "penguin");
		assertEquals(1, result.getTotalRecords());
		assertTrue(result.getResultElement().get(0).getFileSummary().contains("<font color=\"red\">penguin</font>"));
	}

	@Test
	public void searchAllInPages() {
		UltraSearchImpl service = new UltraSearchImpl();
		List<String> files = Arrays.asList("files");
		// Empty words match every document of the category, so six files give three full pages of
		// two.
		UltraSearchResult page1 = service.search(files, "", null, 1, 2, null);
		UltraSearchResult page2 = service.search(files, "", null, 2, 2, null);
		UltraSearchResult page3 = service.search(files, "", null, 3, 2, null);
		assertEquals(6, page1.getTotalRecords());
		assertEquals(2, page1.getResultElement().size());
		assertEquals(2, page2.getResultElement().size());
		assertEquals(2, page3.getResultElement().size());
		// The first page and the second page start with different documents.
		assertFalse(page1.getResultElement().get(0).getDocId().equals(page2.getResultElement().get(0).getDocId()));
	}

	@Test
	public void advancedConditionsNestedAndRanges() {
		// Title contains 光缆 AND code is ABC-123 or XYZ-9; two rows match both.
		SearchCondition both = condition(SearchCondition.Operator.AND, new Condition("title", "光缆", false, null, true));
		both.addSearchCondition(condition(SearchCondition.Operator.OR, new Condition("code", "ABC-123", true, null, false),
				new Condition("code", "XYZ-9", true, null, false)));
		assertEquals(2, total(both));

		// The prio range is inclusive; 1 to 10 holds the prio of one 光缆 row and 6 to 19 holds
		// none.
		assertEquals(1, total(condition(SearchCondition.Operator.AND, new Condition("title", "光缆", false, null, true),
				new RangeCondition("prio", 1, 10, true, true))));
		assertEquals(0, total(condition(SearchCondition.Operator.AND, new Condition("title", "光缆", false, null, true),
				new RangeCondition("prio", 6, 19, true, true))));
	}

	private static String ids(SearchCondition sc) {
		List<String> ids = new ArrayList<String>();
		// Returns the sorted ids of the hits so expectations can be written as fixed strings.
		for (ResultElement element : new UltraSearchImpl().search(DB, null, sc, 1, 10, null).getResultElement()) {
			ids.add(element.getDocId());
		}
		Collections.sort(ids);
		return ids.toString();
	}

	private static SearchCondition nest(SearchCondition.Operator operator, SearchCondition sc, Condition... conditions) {
		// Puts the given conditions and the inner search condition under one outer operator.
		SearchCondition outer = condition(operator, conditions);
		outer.addSearchCondition(sc);
		return outer;
	}

	private static Condition code(String code) {
		// A code condition with the third argument true, the form these tests use for exact codes.
		return new Condition("code", code, true, null, false);
	}

	@Test
	public void notExcludesItsConditions() {
		SearchCondition.Operator not = SearchCondition.Operator.NOT;
		// NOT leaves out any row that matches one of its conditions; db-1 has ABC-123.
		assertEquals("[db-2, db-3]", ids(condition(not, code("ABC-123"))));
		// With XYZ-9 also excluded only db-3 remains.
		assertEquals("[db-3]", ids(condition(not, code("ABC-123"), code("XYZ-9"))));
		// NOT over a nested OR gives the same result as NOT over both codes.
		assertEquals("[db-3]", ids(nest(not, condition(SearchCondition.Operator.OR, code("ABC-123"), code("XYZ-9")))));
		// Of the 光缆 rows, db-1 has code ABC-123 and QQQ-7 matches none, so only db-2 is left.
		assertEquals("[db-2]", ids(nest(SearchCondition.Operator.AND, condition(not, code("ABC-123"), code("QQQ-7")),
				new Condition("title", "光缆", false, null, true))));
		// db-3 passes the NOT part and db-2 has XYZ-9, so OR gives both.
		assertEquals("[db-2, db-3]", ids(nest(SearchCondition.Operator.OR, condition(not, code("ABC-123"), code("NONE-0")), code("XYZ-9"))));
	}

	@Test
	public void wordsAreAlsoSearchedInRelatedAttachmentText() {
		SearchCondition related = new SearchCondition();
		// With this flag set the words are also searched in related attachment text, where rel0-b
		// holds "rectifier".
		related.setRetrievalRelationAtt(true);
		UltraSearchResult result = new UltraSearchImpl().search(Arrays.asList("rel0"), "rectifier", related, 1, 10, null);
		assertEquals(1, result.getTotalRecords());
		assertEquals("rel0-b", result.getResultElement().get(0).getDocId());
	}

	@Test
	public void singleAtomicConditionMatchesTheRawValue() {
		assertEquals(1, total(condition(SearchCondition.Operator.AND, new Condition("code", "ABC-123", true, null, false))));
	}

	@Test
	public void suggestionAndRelatedKeywords() {
		assertEquals(1, Fixture.search("files", "空调").getTotalRecords());
		// A misspelled word gets no hits, and the indexed word is offered as the suggestion.
		UltraSearchResult none = Fixture.search("files", "空掉");
		assertEquals(0, none.getTotalRecords());
		assertEquals("空调", none.getSuggestionKeyword());

		// This earlier search supplies the longer keyword that the next search offers as related.
		Fixture.search("db", "光缆中断");
		UltraSearchResult related = Fixture.search("db", "光缆");
		assertTrue(String.valueOf(related.getRelativeKeyword()), related.getRelativeKeyword().contains("光缆中断"));
		// The searched word itself is not listed among its related keywords.
		assertFalse(related.getRelativeKeyword().contains("光缆"));
	}

	@Test
	public void resultPagesFromTheSession() {
		MockHttpSession session = new MockHttpSession();
		Limit limit = new Limit();
		limit.setPageSize(1);
		limit.setCurrentPage(1);
		SearchCondition sc = condition(SearchCondition.Operator.AND, new Condition("title", "光缆", false, null, true));
		// The last argument true runs a new search; with one row per page, two hits give two
		// pages.
		Limit page1 = new SearchController().search(DB, sc, limit, session, true);
		assertEquals(2, page1.getTotalRecord());
		assertEquals(2, page1.getTotalPage());
		HitDoc hit = page1.getHitDoc().get(0);
		assertTrue(hit.getTitle(), hit.getTitle().contains("<font color=\"red\">"));
		// The link is built from the hit id and the site address.
		assertEquals("view.jsp?id=" + hit.getId() + "&site=http://localhost:8080/", hit.getHref());
		// The must items use the display label TITLE followed by a full-width colon.
		assertTrue(hit.getMustItem(), hit.getMustItem().contains("TITLE："));

		Limit next = new Limit();
		next.setPageSize(1);
		next.setCurrentPage(2);
		// The condition is null and the flag false, so page 2 comes from the search held in the
		// session.
		Limit page2 = new SearchController().search(DB, null, next, session, false);
		assertEquals(1, page2.getHitDoc().size());
		assertFalse(hit.getId().equals(page2.getHitDoc().get(0).getId()));
	}

	@Test(timeout = 60000)
	public void documentValuesInLinksStayText() {
		// <#code#> and <?id?> in the link are replaced with the document's code and id.
		Fixture.exec("update BS_T_FTR_DISPLAYMODEL set attachlink = ? where indextypeid = 'db'", "att.jsp?code=<#code#>&id=<?id?>");
		long day = Fixture.secs("2021-10-04");
		// The code holds &, quotes and "<#", and db-3's new modification time brings it into the
		// maintained day.
		Fixture.exec("update T_FTR_ROW set code = ?, doc_lastmodifytime = ? where pid = 'db-3'", "R&D \"<#7\"", day + 3600);
		assertTrue(new UltraSearchImpl().reInitIndexCategory());
		Fixture.maintain(day, "db");
		Limit limit = new Limit();
		limit.setPageSize(10);
		limit.setCurrentPage(1);
		SearchCondition sc = condition(SearchCondition.Operator.AND, new Condition("title", "电源", false, null, true));
		HitDoc hit = new SearchController().search(DB, sc, limit, new MockHttpSession(), true).getHitDoc().get(0);
		// The document values are HTML-escaped in the link: & to &amp;, " to &quot;, < to &lt;,
		// and "<#7" is not replaced as a placeholder.
		assertTrue(hit.getContent(), hit.getContent().contains("<a href=\"att.jsp?code=R&amp;D &quot;&lt;#7&quot;&amp;id=db-3\""));
	}

	private static Field stored(String parameter, String value) {
		// The field name is read from the system parameter; the value is stored and not analyzed.
		return new Field(SystemContext.getSysParameter(parameter), value, Field.Store.YES, Field.Index.NOT_ANALYZED);
	}

	@Test
	public void resultsOfAnUnknownCategory() throws Exception {
		IndexReader reader = SystemContext.getReader("db");
		Document row = new Document();
		// The category id "gone" is not configured.
		row.add(stored("IndexFieldCategoryID", "gone"));
		row.add(stored("IndexDocumentIdentity", "gone-1"));
		row.add(new Field("title", "光缆 gone", Field.Store.YES, Field.Index.ANALYZED));
		Document file = new Document();
		file.add(stored("IndexFieldCategoryID", "gone"));
		file.add(stored("IndexDocumentIdentity", "gone-2"));
		// These fields mark the document as a file and give its name.
		file.add(stored("FileFromManualCfgPath", "1"));
		file.add(stored("FileFieldAttributeName", "gone.txt"));
		SearchCondition sc = condition(SearchCondition.Operator.AND, new Condition("title", "光缆", false, null, true));
		// The list holds a real db document, a row of the unknown category and a file of the
		// unknown category.
		List<HitDoc> hits = new ResultConstructer().construct(reader, Arrays.asList(reader.document(0), row, file), sc,
				Arrays.asList(0, 0, 0));
		// The row of the unknown category is dropped, the file stays and is titled with its file
		// name.
		assertEquals("a row is left out, a file is shown by its name", 2, hits.size());
		assertEquals("gone.txt", hits.get(1).getTitle());
	}

	@Test
	public void searchHistory() {
		HistoryKWDDAO dao = new HistoryKWDDAO();
		dao.addRecord("变压器");
		// The trailing blank is dropped, so the second add raises the boost of the same keyword to
		// 2.
		dao.addRecord("变压器 ");
		assertEquals("2", Fixture.value("select boost from BS_T_FTR_HISTORYKWD where keyword = ?", "变压器"));
		// A query in Latin letters still finds the stored Chinese keyword.
		assertTrue(HistoryKWDDAO.getHistory("bianya").contains("变压器"));
		// A keyword one character off is answered with the stored keyword; an unrelated word gets
		// null.
		assertEquals("变压器", HistoryKWDDAO.getSuggestionKeyword("变压期"));
		assertNull(HistoryKWDDAO.getSuggestionKeyword("transformer"));

		// The history manager must initialise and then supply a writer.
		assertTrue(HistoryKWDManager.getInstance().init());
		assertNotNull(HistoryKWDManager.getInstance().getWriter());
	}
}
