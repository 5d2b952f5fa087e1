/*
 * Builds one shared test environment under target: sample documents in several formats,
 * configuration rows for twelve categories and a table of source rows. It then boots the program
 * twice by replaying web.xml's listeners. start is guarded so every suite may call it; the first
 * boot sees an empty configuration and the second sees the test data. The helpers write and read
 * the database, run manual maintenance and searches, and swap one system parameter around a call.
 */
package com.dalritra.eoms.fulltext;

import com.dalritra.eoms.common.core.component.data.DataAdapter;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.fulltext.common.util.PropertyReader;
import com.dalritra.eoms.fulltext.control.InitController;
import com.dalritra.eoms.fulltext.control.IndexScheduler;
import com.dalritra.eoms.fulltext.control.ManualMaintain;
import com.dalritra.eoms.fulltext.manager.SystemExecuter;
import com.dalritra.eoms.fulltext.serviceInterface.impl.UltraSearchImpl;
import com.dalritra.eoms.fulltext.serviceInterface.model.UltraSearchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.springframework.mock.web.MockServletContext;

/**
 * Starts the program once for the suite, as web.xml joins it, on the test settings: first with
 * no category configured, then with the test categories, files and rows, followed by the first
 * scheduled maintenance run.
 */
public class Fixture {
	/**
	 * Absolute, so paths stored in configuration rows do not depend on the working directory.
	 */
	public static final File ROOT = new File("target/test-ftr").getAbsoluteFile();
	public static final String DEPLOY = "com.dalritra.eoms.fulltext.deploy.";
	/**
	 * Epoch seconds set by start and used as both timestamps of every row that insertRows adds.
	 */
	public static long T2020;

	/** Init status and scheduler state after the start with no category configured. */
	public static boolean emptyStartInit;
	public static boolean emptyStartRunning;

	/**
	 * Set before the work begins, so a start that fails part-way is not retried by later calls.
	 */
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		T2020 = secs("2020-06-01");
		// Wiping the root removes indexes and files from earlier runs; historykwd is the only
		// directory made before the first boot.
		FileUtils.deleteDirectory(ROOT);
		new File(ROOT, "historykwd").mkdirs();

		startProgram();
		emptyStartInit = InitController.getInstance().isInitStatus();
		emptyStartRunning = IndexScheduler.getScheduler().isRunning();

		// The second boot comes only after the files, categories and rows are in place.
		writeFiles();
		insertCategories();
		insertRows();
		startProgram();
		// The first run of the maintenance timer's task.
		new SystemExecuter().execute();
		InitController.getInstance().initReader();
	}

	/** Runs web.xml's context parameters and listeners, in its order, on a new servlet context. */
	private static void startProgram() throws Exception {
		// Read relative to the working directory, so the tests must run from the project root.
		String webXml = FileUtils.readFileToString(new File("src/main/webapp/WEB-INF/web.xml"), "UTF-8");
		MockServletContext context = new MockServletContext();
		// Matched by regex, not parsed as XML: each name and value must sit on one line with only
		// whitespace between them, and servlet init-param pairs also become context parameters.
		Matcher param = Pattern.compile("<param-name>(.*?)</param-name>\\s*<param-value>(.*?)</param-value>").matcher(webXml);
		while (param.find()) {
			context.addInitParameter(param.group(1), param.group(2));
		}
		// Listeners are built with their no-argument constructor and started in file order; the
		// first boot's listeners get no contextDestroyed before the second boot.
		Matcher listener = Pattern.compile("<listener-class>(.*?)</listener-class>").matcher(webXml);
		while (listener.find()) {
			((ServletContextListener) Class.forName(listener.group(1)).newInstance())
					.contextInitialized(new ServletContextEvent(context));
		}
	}

	/**
	 * Each sample format carries its own English phrase; the text file holds Chinese in GBK, and
	 * the zip nests its text under inner/.
	 */
	private static void writeFiles() throws Exception {
		File files = new File(ROOT, "files");
		files.mkdirs();
		FileUtils.writeByteArrayToFile(new File(files, "report.txt"), "机房巡检记录：空调运行正常，电源检查完毕。".getBytes("GBK"));
		XWPFDocument docx = new XWPFDocument();
		docx.createParagraph().createRun().setText("zebra crossing plan");
		// A section, as every docx that a word processor writes has one.
		docx.getDocument().getBody().addNewSectPr();
		write(docx, new File(files, "plan.docx"));
		XSSFWorkbook xlsx = new XSSFWorkbook();
		xlsx.createSheet().createRow(0).createCell(0).setCellValue("giraffe herd");
		write(xlsx, new File(files, "sheet.xlsx"));
		PDDocument pdf = new PDDocument();
		PDPage page = new PDPage();
		pdf.addPage(page);
		PDPageContentStream text = new PDPageContentStream(pdf, page);
		text.beginText();
		text.setFont(PDType1Font.HELVETICA, 12);
		text.moveTextPositionByAmount(100, 700);
		text.drawString("penguin colony");
		text.endText();
		text.close();
		pdf.save(new File(files, "scan.pdf").getPath());
		pdf.close();
		SlideShow ppt = new SlideShow();
		TextBox box = new TextBox();
		box.setText("walrus tusk");
		ppt.createSlide().addShape(box);
		write(ppt, new File(files, "untitled.ppt"));
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "bundle.zip")));
		zip.putNextEntry(new ZipEntry("inner/notes.txt"));
		zip.write("dolphin pod".getBytes(StandardCharsets.US_ASCII));
		zip.close();
		// Written outside files: koala.txt is the hltfiles source, and budget.txt is the file that
		// row rf-1 points to.
		FileUtils.writeStringToFile(new File(ROOT, "hltdocs/koala.txt"), "koala sleeps in eucalyptus", "US-ASCII");
		FileUtils.writeStringToFile(new File(ROOT, "rowdocs/budget.txt"), "budget forecast for next year", "US-ASCII");
	}

	private static void write(Object document, File file) throws Exception {
		OutputStream out = new FileOutputStream(file);
		if (document instanceof XWPFDocument) {
			((XWPFDocument) document).write(out);
		} else if (document instanceof SlideShow) {
			((SlideShow) document).write(out);
		} else {
			((XSSFWorkbook) document).write(out);
		}
		out.close();
	}

	/**
	 * Writes the categories, file and database sources, field settings, a display layout for db
	 * and the dictionary items.
	 */
	private static void insertCategories() {
		// group is the only logical category and the parent of files. hltfiles and rel1 enable HLT
		// text with their own paths, db names an attachment class, rel1 and rel0 name a relation
		// class, and created names a filesourcecreater class.
		category("group", "Group", null, 0, null, null, null, null);
		category("files", "Files", "group", 0, null, null, null, null);
		category("hltfiles", "HLT files", null, 1, new File(ROOT, "hlt").getPath(), null, null, null);
		category("rowfiles", "Row files", null, 0, null, null, null, null);
		category("created", "Created files", null, 0, null, null, null, DEPLOY + "SampleFileCreater");
		category("forms", "Forms", null, 0, null, null, null, null);
		category("db", "Rows", null, 0, null, DEPLOY + "SampleAttachment", null, null);
		category("sched", "Scheduled", null, 0, null, null, null, null);
		category("manual", "Manual", null, 0, null, null, null, null);
		category("rel1", "Related HLT", null, 1, new File(ROOT, "relhlt").getPath(), null, DEPLOY + "SampleAttachContent", null);
		category("rel0", "Related", null, 0, null, null, DEPLOY + "SampleAttachContent", null);
		category("notes", "Notes", null, 0, null, null, null, null);

		// dataFrom 0 takes a directory as its source info; 1 and 2 take a name such as
		// rowfiles.rows.
		fileSource("files", 0, new File(ROOT, "files").getPath());
		fileSource("hltfiles", 0, new File(ROOT, "hltdocs").getPath());
		fileSource("rowfiles", 1, "rowfiles.rows");
		fileSource("created", 1, "created.rows");
		fileSource("forms", 2, "forms.rows");
		// Source type 2 marks these as file-sourced fields; doc_id and an analyzed title are
		// common to all three categories.
		for (String cat : new String[]{"rowfiles", "created", "forms"}) {
			field(cat, 2, 0, "pid", "doc_id", "SI", 1, null, null);
			field(cat, 2, 1, "title", "title", "SIAT", 1, null, null);
		}
		field("rowfiles", 2, 3, "fpath", "file_path", "S", 1, null, null);
		for (String cat : new String[]{"rowfiles", "forms"}) {
			field(cat, 2, 2, "fname", "file_name", "SIA", 1, null, null);
			field(cat, 2, 4, "prio", "prio", "SI", 1, null, "Integer");
		}
		// Each database category gets a source named <cat>.rows, and its title is also a key
		// field.
		for (String cat : new String[]{"db", "sched", "manual", "rel1", "rel0", "notes"}) {
			exec("insert into BS_T_FTR_DBINDEXSOURCE (pid,indextypeid,sqlname,iscustomsource) values (?,?,?,0)",
					cat + "-db", cat, cat + ".rows");
			field(cat, 1, 0, "pid", "doc_id", "SI", 1, null, null);
			field(cat, 1, 1, "title", "title", "SIATK", 1, null, null);
		}
		// db has one field of each type from 1 to 6: status names the ftr_status dictionary type,
		// level a dictionary SQL and switch an inline list. prio is also an Integer numeric field.
		field("db", 1, 2, "code", "code", "SI", 1, null, null);
		field("db", 1, 3, "amount", "amount", "S", 2, "2", null);
		field("db", 1, 4, "created", "created", "S", 3, "yyyy-MM-dd", null);
		field("db", 1, 5, "s4", "status", "SI", 4, "ftr_status", null);
		field("db", 1, 6, "s5", "level", "SI", 5, "select divalue,diname from BS_T_SM_DICITEM where dictype = 'ftr_level'", null);
		field("db", 1, 7, "s6", "switch", "SI", 6, "1：开；2：关", null);
		field("db", 1, 8, "prio", "prio", "SI", 1, null, "Integer");
		field("notes", 1, 2, "code", "code", "SIK", 1, null, null);
		field("notes", 1, 3, "amount", "amount", "S", 2, "2", null);
		field("notes", 1, 4, "prio", "prio", "SI", 1, null, "Integer");
		// Updates the display model that category made for db, so it must follow that insert;
		// db-model is also the model that both span rows name.
		exec("update BS_T_FTR_DISPLAYMODEL set docurl = ?, columns = 2 where indextypeid = 'db'",
				"view.jsp?id=<#doc_id#>&site=<$projectSite$>");
		exec("insert into BS_T_FTR_FIELDSPANINFO (pid,modelpid,indexfieldid,cols,ordernum,fieldposition,displayzone) values ('span-1','db-model','title',1,1,1,2)");
		exec("insert into BS_T_FTR_FIELDSPANINFO (pid,modelpid,indexfieldid,cols,ordernum,fieldposition,displayzone) values ('span-2','db-model','code',1,2,2,1)");

		// These cover the s4 and s5 values of the db rows.
		exec("insert into BS_T_SM_DICITEM (pid,dictype,divalue,diname,ordernum) values ('d1','ftr_status','1','正常',1)");
		exec("insert into BS_T_SM_DICITEM (pid,dictype,divalue,diname,ordernum) values ('d2','ftr_status','2','故障',2)");
		exec("insert into BS_T_SM_DICITEM (pid,dictype,divalue,diname,ordernum) values ('d3','ftr_level','H','高',1)");
	}

	/** A category; a physical one (all but "group") with its current index path and a display model. */
	private static void category(String pid, String name, String parent, int hlt, String hltPath,
			String attachClass, String relationClass, String fileCreater) {
		// Path and model pids are <pid>-path and <pid>-model, names that later rows and updates
		// rely on, such as db-model.
		boolean physical = !"group".equals(pid);
		exec("insert into BS_T_FTR_INDEXCATEGORY (pid,displayname,parentid,isphysical,isaddhlttext,hlttextpath,ordernum,"
				+ "attachinfoclass,relationattclass,filesourcecreater) values (?,?,?,?,?,?,?,?,?,?)",
				pid, name, parent, physical ? 1 : 0, hlt, hltPath, 1, attachClass, relationClass, fileCreater);
		if (physical) {
			exec("insert into BS_T_FTR_INDEXPATH (pid,indextypeid,indexpath,iscurrentpath) values (?,?,?,1)",
					pid + "-path", pid, new File(ROOT, "index/" + pid).getPath());
			exec("insert into BS_T_FTR_DISPLAYMODEL (pid,indextypeid,modelname,columns) values (?,?,?,1)",
					pid + "-model", pid, name);
		}
	}

	private static void fileSource(String cat, int dataFrom, String sourceInfo) {
		exec("insert into BS_T_FTR_FILEINDEXSOURCE (pid,indextypeid,datafrom,sourceinfo,iscustomsource) values (?,?,?,?,0)",
				cat + "-file", cat, dataFrom, sourceInfo);
	}

	/** A field configuration; flags: S stored, I indexed, A analyzed, T title, K key field. */
	private static void field(String cat, int sourceType, int order, String sqlField, String indexField, String flags,
			int type, String typeData, String numeric) {
		// Each field's pid is <cat>-<indexField> and its display name is the upper case of the
		// index field, such as DOC_ID; isdisplay is always 1.
		exec("insert into BS_T_FTR_INDEXFIELDCFG (pid,indextypeid,sqlfieldname,indexfieldname,displayname,fieldtype,fieldtypedata,"
				+ "isstore,isindex,isanalyze,isdisplay,istitle,iskeyfield,ordernum,sourcetype,numericfield)"
				+ " values (?,?,?,?,?,?,?,?,?,?,1,?,?,?,?,?)",
				cat + "-" + indexField, cat, sqlField, indexField, indexField.toUpperCase(), type, typeData,
				flag(flags, 'S'), flag(flags, 'I'), flag(flags, 'A'), flag(flags, 'T'), flag(flags, 'K'), order, sourceType, numeric);
	}

	/**
	 * Order does not matter: "SIAT" gives 1 for S, I, A and T, and 0 for K.
	 */
	private static int flag(String flags, char flag) {
		return flags.indexOf(flag) >= 0 ? 1 : 0;
	}

	/**
	 * Uses Oracle-style column types (varchar2, number, clob), so the test database must accept
	 * them.
	 */
	private static void insertRows() {
		exec("create table T_FTR_ROW (pid varchar2(36), cat varchar2(20), title varchar2(200), code varchar2(50),"
				+ " amount number(12,5), created number(12), s4 varchar2(10), s5 varchar2(10), s6 varchar2(10), prio number(5),"
				+ " fname varchar2(200), fpath varchar2(500), body clob, doc_createtime number(12), doc_lastmodifytime number(12))");
		// db-1's amount 3.14159 has more decimals than the two configured; its s4 value 2 is in
		// ftr_status and its s6 value 1 is in the inline list.
		exec("insert into T_FTR_ROW (pid,cat,title,code,amount,created,s4,s5,s6,prio,doc_createtime,doc_lastmodifytime)"
				+ " values ('db-1','db','光缆中断处理','ABC-123',3.14159,?,'2','H','1',5,?,?)", T2020, T2020, T2020);
		exec("insert into T_FTR_ROW (pid,cat,title,code,amount,created,s4,s5,s6,prio,doc_createtime,doc_lastmodifytime)"
				+ " values ('db-2','db','光缆巡检','XYZ-9',10,?,'1','H','2',20,?,?)", T2020, T2020, T2020);
		exec("insert into T_FTR_ROW (pid,cat,title,code,amount,created,s4,s5,s6,prio,doc_createtime,doc_lastmodifytime)"
				+ " values ('db-3','db','电源更换','QQQ-7',1,?,'1','H','2',30,?,?)", T2020, T2020, T2020);
		row("rel0-b", "rel0", "基站告警", "rectifier", T2020);
		row("rf-1", "rowfiles", "预算说明", null, T2020);
		exec("update T_FTR_ROW set fname = 'budget.txt', fpath = ? where pid = 'rf-1'", new File(ROOT, "rowdocs/budget.txt").getPath());
		row("cr-1", "created", "生成文件", "widget", T2020);
		row("form-1", "forms", "工单附件", null, T2020);
		// form-1 carries its content inline in the body clob, with a file name but no path.
		exec("update T_FTR_ROW set body = ?, fname = 'form1.txt' where pid = 'form-1'", "附件正文 transformer inspection");
		row("m-mod", "manual", "original heading", null, T2020);
	}

	/**
	 * Fills only the identity, title, code and both times; the other columns stay null.
	 */
	public static void row(String pid, String cat, String title, String code, long created) {
		exec("insert into T_FTR_ROW (pid,cat,title,code,doc_createtime,doc_lastmodifytime) values (?,?,?,?,?,?)",
				pid, cat, title, code, created, created);
	}

	/** Manual maintenance of the categories for one day, as ManualMaintain's thread runs it. */
	public static void maintain(long day, String... categories) {
		// Both bounds take the same day, and run executes on the caller's thread, so its effects
		// are visible when it returns.
		ManualMaintain maintain = new ManualMaintain();
		maintain.setStartTime(day);
		maintain.setEndTime(day);
		maintain.setCaIdLst(Arrays.asList(categories));
		maintain.run();
	}

	/**
	 * A result of -1 means the statement failed, because DataAdapter prints the SQLException
	 * instead of throwing it.
	 */
	public static int exec(String sql, Object... values) {
		return new DataAdapter().execute(sql, values);
	}

	/**
	 * A failed query or an empty result throws rather than returning null.
	 */
	public static String value(String sql, Object... values) {
		return new QueryAdapter().executeQuery(sql, values).getDataRow(0).getString(0);
	}

	/**
	 * Local midnight in the JVM default time zone, as whole epoch seconds.
	 */
	public static long secs(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() / 1000;
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(day);
		}
	}

	public static UltraSearchResult search(String cat, String words, String... attrs) {
		return new UltraSearchImpl().search(Arrays.asList(cat), words, null, 1, 10, Arrays.asList(attrs));
	}

	/** Runs the call with one system parameter changed in the test settings, then restores them. */
	public static <T> T withParameter(String key, String value, Callable<T> call) throws Exception {
		// Edits the file on the test classpath, so it must be a plain file and not inside a jar.
		File settings = new File(Fixture.class.getResource("/full-text-retrieval.properties").toURI());
		// ISO-8859-1 maps each byte to one char, so the text round-trips unchanged.
		String original = FileUtils.readFileToString(settings, "ISO-8859-1");
		// key is a regular expression and value a replacement string, so $ or \ in the value need
		// escaping; if no key= line exists, nothing changes.
		FileUtils.writeStringToFile(settings, original.replaceAll("(?m)^" + key + "=.*$", key + "=" + value), "ISO-8859-1");
		// The finally block restores the text and reloads again, even if the call throws.
		PropertyReader.loadProperty();
		try {
			return call.call();
		} finally {
			FileUtils.writeStringToFile(settings, original, "ISO-8859-1");
			PropertyReader.loadProperty();
		}
	}
}
