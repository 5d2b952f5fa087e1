/*
 * Checks that text from files, slides, database rows, files named by rows, forms, related
 * attachments and the duty log reaches the index with the expected fields and summaries. Most
 * tests insert rows into T_FTR_ROW with times in epoch seconds, run Fixture.maintain for one day
 * and the named categories, then query through Fixture.search or UltraSearchImpl and assert
 * counts, ids or attributes. Rows are stamped at day + 3600, one hour after the day starts, so
 * they fall inside the maintained day. The tests share tables, folders and indexes, and each one
 * uses its own ids, words and day.
 */
package com.dalritra.eoms.fulltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.util.DBSourceExtractorImpl;
import com.dalritra.eoms.fulltext.common.util.DutyLogSourceExtractor;
import com.dalritra.eoms.fulltext.common.util.FileSourceExtractorImpl;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.dao.ManualFileDao;
import com.dalritra.eoms.fulltext.manager.MaintainIndex;
import com.dalritra.eoms.fulltext.manager.MaintainIndexDB;
import com.dalritra.eoms.fulltext.model.AttachmentInfo;
import com.dalritra.eoms.fulltext.model.RangeCondition;
import com.dalritra.eoms.fulltext.model.SearchCondition;
import com.dalritra.eoms.fulltext.serviceInterface.impl.UltraSearchImpl;
import com.dalritra.eoms.fulltext.serviceInterface.model.ResultElement;
import com.dalritra.eoms.fulltext.serviceInterface.model.UltraSearchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.junit.BeforeClass;
import org.junit.Test;

/** Indexing files, database rows, attachments and the duty log source. */
public class IndexTest {

	/**
	 * Runs once before any test of the class, so every test sees the same fixture state.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Fixture.start();
	}

	/**
	 * Returns the first hit of a search in category cat; it throws if there is no hit, so it also
	 * asserts that at least one document matched. attrs names the attributes to return.
	 */
	private static ResultElement first(String cat, String words, String... attrs) {
		return Fixture.search(cat, words, attrs).getResultElement().get(0);
	}

	@Test
	public void aWordOfEachFileFormatIsFound() {
		// Each word is expected exactly once in the files category, one word per file.
		for (String word : new String[]{"空调", "zebra", "giraffe", "walrus", "penguin", "dolphin"}) {
			assertEquals(word, 1, Fixture.search("files", word).getTotalRecords());
		}
		// A slide without a title must not put the literal word "null" into the indexed text.
		assertEquals("a slide without a title", 0, Fixture.search("files", "null").getTotalRecords());
		String id = first("files", "空调").getDocId();
		// The hit's doc id is the pid of the stored file record, whose store path must be the
		// file's own path under the fixture root.
		assertEquals(new File(Fixture.ROOT, "files/report.txt").getPath(), new ManualFileDao().getByPid(id).getStorepath());
	}

	@Test
	public void aPptxIsReadAndClosed() throws Exception {
		// The slide show is built in the test so the extractor reads a real pptx file from disk.
		File pptx = new File(Fixture.ROOT, "slides/narwhal.pptx");
		pptx.getParentFile().mkdirs();
		XMLSlideShow show = new XMLSlideShow();
		show.createSlide().createTextBox().setText("narwhal tusk");
		FileOutputStream out = new FileOutputStream(pptx);
		show.write(out);
		out.close();
		// _extract returns the text found in the file, so the slide's box text must appear in it.
		assertTrue(new FileSourceExtractorImpl()._extract(pptx.getPath()).contains("narwhal"));
		// On Linux each entry of /proc/self/fd is a link to a file this process has open; none may
		// resolve to the pptx once extraction is done.
		for (File handle : new File("/proc/self/fd").listFiles()) {
			assertFalse("still open", pptx.getCanonicalFile().equals(handle.getCanonicalFile()));
		}
	}

	@Test
	public void highlightTextGoesToHltFolderAndGivesTheSummary() {
		// The hltfiles category writes highlight text files, and their paths must lie under
		// ROOT/hlt/HLT_1.
		ResultElement koala = first("hltfiles", "koala");
		assertTrue(koala.getHltTextPath(), koala.getHltTextPath().startsWith(new File(Fixture.ROOT, "hlt/HLT_1").getPath()));
		// The summary wraps each matched word in a red font tag and keeps the text that follows
		// it.
		assertEquals("<font color=\"red\">koala</font> sleeps in eucalyptus ", koala.getFileSummary());
	}

	@Test
	public void filesNamedByRowsAreIndexedWithTheirFields() {
		// Asking for title and file_name returns the row's column values next to the hit of the
		// file's text.
		Map<String, String> attrs = first("rowfiles", "forecast", "title", "file_name").getAttributes();
		assertEquals("预算说明", attrs.get("title"));
		assertEquals("budget.txt", attrs.get("file_name"));
		// The created category gets its file from a class loaded by its deployer, and exactly one
		// indexed document may contain "widget".
		assertEquals("a deployer's creator supplies the file", 1, Fixture.search("created", "widget").getTotalRecords());
	}

	@Test
	public void rowFieldTypesAreResolved() {
		// Each named attribute comes from a column of a different type, and each must come back
		// converted.
		Map<String, String> attrs = first("db", "中断", "amount", "created", "status", "level", "switch").getAttributes();
		assertEquals("3.14", attrs.get("amount"));
		// T2020 is in epoch seconds, so multiplying by 1000 gives the Date; the attribute holds
		// only the day, formatted in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Fixture.T2020 * 1000)), attrs.get("created"));
		assertEquals("故障", attrs.get("status"));
		assertEquals("高", attrs.get("level"));
		assertEquals("开", attrs.get("switch"));
	}

	@Test
	public void rowsWithEmptyColumnsAreIndexed() {
		// Each test uses its own day, so rows from other tests are outside its window.
		long day = Fixture.secs("2021-07-01");
		Fixture.exec("insert into T_FTR_ROW (pid,cat,title,code,amount,doc_createtime,doc_lastmodifytime)"
				+ " values ('n-1','notes','complete notice','C-1',2.5,?,?)", day + 3600, day + 3600);
		// This row's code is null, and it must still be indexed next to n-1, which has every
		// column filled.
		Fixture.row("n-2", "notes", "blank notice", null, day + 3600);
		// Both notes rows are stamped one hour into the day, so both fall inside the maintained
		// day.
		Fixture.maintain(day, "notes");
		assertEquals(2, Fixture.search("notes", "notice").getTotalRecords());
	}

	@Test
	public void aRowWithoutCreationTimeIsSkippedAlone() throws Exception {
		long day = Fixture.secs("2021-07-05");
		Fixture.row("n-3", "notes", "dated memo", "C-3", day + 3600);
		// n-4 has no doc_createtime; only it is skipped, and n-3 of the same run must still be
		// indexed.
		Fixture.exec("insert into T_FTR_ROW (pid,cat,title,doc_lastmodifytime) values ('n-4','notes','undated memo',?)", day + 3600);
		File file = new File(Fixture.ROOT, "rowdocs/quokka.txt");
		FileUtils.writeStringToFile(file, "quokka smiles", "US-ASCII");
		Fixture.exec("insert into T_FTR_ROW (pid,cat,title,fname,fpath,doc_createtime,doc_lastmodifytime)"
				+ " values ('rf-2','rowfiles','dated',null,?,?,?)", file.getPath(), day + 3600, day + 3600);
		// rf-3 names the same file as rf-2 but has no creation time, so quokka may be found once
		// only.
		Fixture.exec("insert into T_FTR_ROW (pid,cat,title,fname,fpath,doc_lastmodifytime)"
				+ " values ('rf-3','rowfiles','undated',null,?,?)", file.getPath(), day + 3600);
		// Two categories in one run show that a skipped row stops neither its own category nor the
		// next one.
		Fixture.maintain(day, "notes", "rowfiles");
		assertEquals(1, Fixture.search("notes", "memo").getTotalRecords());
		assertEquals(1, Fixture.search("rowfiles", "quokka").getTotalRecords());
	}

	@Test
	public void rowsNamingFilesOrFormsWithEmptyColumnsAreIndexed() throws Exception {
		long day = Fixture.secs("2021-07-09");
		File file = new File(Fixture.ROOT, "rowdocs/civet.txt");
		FileUtils.writeStringToFile(file, "civet tracks near the fence", "US-ASCII");
		Fixture.exec("insert into T_FTR_ROW (pid,cat,fname,fpath,doc_createtime,doc_lastmodifytime)"
				+ " values ('r6','rowfiles','civet.txt',?,?,?)", file.getPath(), day + 3600, day + 3600);
		Fixture.exec("insert into T_FTR_ROW (pid,cat,fname,body,doc_createtime,doc_lastmodifytime)"
				+ " values ('f-4','forms','form4.txt','vicuna fibre test',?,?)", day + 3600, day + 3600);
		Fixture.maintain(day, "rowfiles", "forms");
		// fname is given while title is null, and the file_name attribute comes from fname for
		// both the row's file and the form.
		assertEquals("civet.txt", first("rowfiles", "civet", "file_name").getAttributes().get("file_name"));
		assertEquals("form4.txt", first("forms", "vicuna", "file_name").getAttributes().get("file_name"));
	}

	@Test
	public void anEmptyNumberIsLeftOutOfTheRow() throws Exception {
		long day = Fixture.secs("2021-07-13");
		File file = new File(Fixture.ROOT, "rowdocs/tally.txt");
		FileUtils.writeStringToFile(file, "tally", "US-ASCII");
		// Each entry is pid, category, prio; each category gets one row with prio 7 and one with a
		// null prio.
		String[][] rows = {{"n2-a", "notes", "7"}, {"n2-b", "notes", null}, {"rf-7", "rowfiles", "7"}, {"rf-8", "rowfiles", null},
				{"fm-7", "forms", "7"}, {"fm-8", "forms", null}};
		for (String[] row : rows) {
			Fixture.exec("insert into T_FTR_ROW (pid,cat,title,prio,fname,fpath,body,doc_createtime,doc_lastmodifytime)"
					+ " values (?,?,'tally',?,'tally.txt',?,'tally',?,?)", row[0], row[1], row[2], file.getPath(), day + 3600, day + 3600);
		}
		Fixture.maintain(day, "notes", "rowfiles", "forms");
		SearchCondition seven = new SearchCondition();
		// Both bounds are inclusive, so 7 to 7 matches only the value 7.
		seven.addCondition(new RangeCondition("prio", 7, 7, true, true));
		// Arguments are categories, words, condition, page 1, page size 10 and the attribute names
		// to return.
		UltraSearchResult result = new UltraSearchImpl().search(Arrays.asList("notes", "rowfiles", "forms"), "tally", seven, 1, 10,
				Arrays.asList("prio"));
		List<String> ids = new ArrayList<String>();
		for (ResultElement element : result.getResultElement()) {
			ids.add(element.getDocId());
		}
		Collections.sort(ids);
		// Sorting the ids makes the check independent of hit order; only the three rows with prio
		// 7 match.
		assertEquals("[fm-7, n2-a, rf-7]", ids.toString());
		for (String[] row : rows) {
			String prio = null;
			// Keeps the prio of the element whose id is this row's pid; if the attribute is absent
			// it stays null.
			for (ResultElement element : Fixture.search(row[1], "tally", "prio").getResultElement()) {
				prio = row[0].equals(element.getDocId()) ? element.getAttributes().get("prio") : prio;
			}
			// For a null prio the expected value is null, so the empty number must be missing from
			// the returned attributes.
			assertEquals(row[0], row[2], prio);
		}
	}

	@Test
	public void attachmentsFormAttachmentsAndRelatedAttachmentText() {
		// The db row db-1 carries one attachment whose parameters hold the row id.
		AttachmentInfo attachment = first("db", "中断").getAttachments().get(0);
		assertEquals("光缆中断处理.doc", attachment.getName());
		assertEquals("db-1", attachment.getParams().get("id"));

		// The forms category indexes form text, and one form contains "transformer".
		assertEquals(1, Fixture.search("forms", "transformer").getTotalRecords());

		long day = Fixture.secs("2021-04-02");
		Fixture.row("rel1-a", "rel1", "related highlight", "relhlt", day + 3600);
		Fixture.row("rel0-a", "rel0", "related plain", "relplain", day + 3600);
		Fixture.maintain(day, "rel1", "rel0");
		// For rel1 the attachment summary only has to contain the related text, for rel0 it must
		// equal it exactly.
		assertTrue(first("rel1", "highlight").getAttachSummary().contains("attached manual for relhlt"));
		assertEquals("attached manual for relplain", first("rel0", "plain").getAttachSummary());
	}

	@Test
	public void relatedTextLeavesOtherExtractionsInTheTempFolder() throws Exception {
		// A file in another subfolder of the temp path stands for a different extraction in
		// progress.
		File other = new File(FileUtil.getFTRTempPath(), "other-extraction/part.txt");
		FileUtils.writeStringToFile(other, "part", "US-ASCII");
		long day = Fixture.secs("2021-04-06");
		Fixture.row("rel0-t", "rel0", "related temp", "reltemp", day + 3600);
		// The database maintainer, as maintenance builds it.
		MaintainIndex maintainer = new MaintainIndexDB();
		// Both collaborators are set before increment runs, since increment extracts through them.
		maintainer.setIFileSourceExtractor(new FileSourceExtractorImpl());
		maintainer.setDbConverter(new DBSourceExtractorImpl());
		// The window runs from the day's start to 86400 seconds later, one whole day.
		maintainer.increment(SystemContext.getWriter("rel0"), SystemContext.getPhysicalCategory("rel0"), day, day + 86400);
		// The writer is committed separately after increment returns.
		SystemContext.getWriter("rel0").commit();
		// Extracting related text for rel0 must leave files outside its own extraction in the temp
		// folder.
		assertTrue(other.isFile());
	}

	@Test
	public void dutyLogSourceJoinsItsFormRows() {
		// Creates the user, template, log and form tables that the duty log source joins.
		Fixture.exec("create table bs_t_sm_user (pid varchar2(36), loginname varchar2(50), fullname varchar2(50))");
		Fixture.exec("create table bs_t_form_template (pid varchar2(36), tablename varchar2(50))");
		Fixture.exec("create table BS_T_DUTY_LOG (pid varchar2(36), userid varchar2(50), logconment varchar2(200), logtime number(12),"
				+ " completeflag number(1), type number(1), formtemplate varchar2(36), formid varchar2(36))");
		Fixture.exec("create table T_DUTY_FORM (pid varchar2(36), formid varchar2(36), formrownum number(3), item varchar2(50), remark varchar2(50))");
		Fixture.exec("insert into bs_t_sm_user values ('u1','zhangsan','张三')");
		Fixture.exec("insert into bs_t_form_template values ('t1','T_DUTY_FORM')");
		// Log l1 points to template t1, whose table name is T_DUTY_FORM, and to form f1 in that
		// table.
		Fixture.exec("insert into BS_T_DUTY_LOG values ('l1','zhangsan','交接班',?,1,1,'t1','f1')", Fixture.T2020);
		Fixture.exec("insert into T_DUTY_FORM values ('r1','f1',1,'巡视变电站',null)");
		// r1 has a null remark and r2 an empty item, so each row gives one value.
		Fixture.exec("insert into T_DUTY_FORM values ('r2','f1',2,'','正常')");

		// The window from T2020 to one second later contains only log l1.
		DataTable rows = new DutyLogSourceExtractor().getOriginalData(Fixture.T2020, Fixture.T2020 + 1, 1, 10);
		assertEquals(1, rows.length());
		DataRow row = rows.getDataRow(0);
		// The title is the user's full name found by the login name, then the log day and a fixed
		// suffix.
		assertTrue(row.getString("title"), row.getString("title").matches("张三 \\d{4}-\\d{2}-\\d{2} 值班日志"));
		// Values of the form rows are joined with commas in row-number order, skipping the null
		// remark and the empty item: 巡视变电站 from r1, then 正常 from r2.
		assertEquals("巡视变电站,正常", row.getString("addContent"));
	}
}
