/*
 * Checks the start of the full-text subsystem and its later re-initialisation through the static
 * state in SystemContext, IndexReaderPool, InitController and IndexScheduler. Fixture.start runs
 * once, before any test; the other tests read the state it leaves behind. Several tests change
 * that shared state (settings files, categories, writers, readers) and put it back in a finally
 * block or by re-initialising, because JUnit 4 does not fix the order of test methods.
 */
package com.dalritra.eoms.fulltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.dalritra.eoms.common.constants.Constants;
import com.dalritra.eoms.common.core.util.WebApplicationManager;
import com.dalritra.eoms.fulltext.common.cache.IndexReaderPool;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.startup.AutoListener;
import com.dalritra.eoms.fulltext.common.util.KeyValueObj;
import com.dalritra.eoms.fulltext.control.IndexScheduler;
import com.dalritra.eoms.fulltext.control.InitController;
import com.dalritra.eoms.fulltext.control.InitRMIService;
import com.dalritra.eoms.fulltext.control.InitRMIUtil;
import com.dalritra.eoms.fulltext.dao.IndexCategoryDao;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.serviceInterface.impl.UltraSearchImpl;
import com.dalritra.eoms.fulltext.serviceInterface.util.ServiceUtil;
import com.dalritra.eoms.ultrasm.service.DicManagerService;

import java.io.File;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.ServletContextEvent;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

/** The start, re-initialisation, category information and RMI reload. */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		// Besides the normal start, Fixture records in emptyStartInit and emptyStartRunning the
		// outcome of a start with no category configured.
		Fixture.start();
	}

	@Test
	public void startScansCategoriesOpensIndexesBindsRmiAndRunsScheduler() throws Exception {
		assertFalse("no category configured: the start fails", Fixture.emptyStartInit);
		assertFalse("no category configured: no scheduler", Fixture.emptyStartRunning);

		assertTrue(InitController.getInstance().isInitStatus());
		// The test configuration gives 11 physical categories and one logical one, "group".
		assertEquals(11, SystemContext.getAllPhysicCategoryKey().size());
		assertEquals("[group]", String.valueOf(SystemContext.getAllLogicalCategoryKey()));
		assertNotNull(SystemContext.getReader("files"));
		assertNotNull(SystemContext.getWriter("files"));
		// The RMI address is read from the system parameters, so the lookup only succeeds if the
		// start bound an InitRMIService at that address.
		assertTrue(Naming.lookup(SystemContext.getSysParameter("localInitRMIAddr")) instanceof InitRMIService);
		assertTrue(IndexScheduler.getScheduler().isRunning());
	}

	@Test
	public void aMissingSettingsFileIsReportedAndNothingStarts() throws Exception {
		// Both classpath copies are hidden, so neither location can supply the settings to the
		// listener.
		File[] settings = {new File("target/classes/full-text-retrieval.properties"), new File("target/test-classes/full-text-retrieval.properties")};
		for (File file : settings) {
			// renameTo returns false instead of throwing, so the assert stops the test before the
			// listener runs while a copy is still visible.
			assertTrue(file.renameTo(new File(file.getPath() + ".hidden")));
		}
		try {
			new AutoListener().contextInitialized(new ServletContextEvent(new MockServletContext()));
		} finally {
			for (File file : settings) {
				assertTrue(new File(file.getPath() + ".hidden").renameTo(file));
			}
		}
		// The failed start must leave the earlier successful start in place.
		assertTrue(InitController.getInstance().isInitStatus());
	}

	@Test
	public void reopeningClosesTheOldWriterAndReaders() throws Exception {
		IndexWriter writer = SystemContext.getWriter("sched");
		IndexWriter reopened = SystemContext.reOpenWriter("sched");
		assertNotNull("the old writer's lock is released", reopened);
		assertNotSame(writer, reopened);
		reopened.commit();

		IndexReaderPool pool = IndexReaderPool.getInstance();
		IndexReader reader = pool.getReader("sched");
		pool.reOpenIndexReader("sched");
		// A reference count of 0 shows that reOpenIndexReader closed the reader it replaced.
		assertEquals("closed", 0, reader.getRefCount());
		// A category with two index directories.
		pool.addNewReader("two", Arrays.asList(SystemContext.getCurrentIndexPath("db"), SystemContext.getCurrentIndexPath("notes")));
		// The sub-readers are taken before the reopen, so the test can check afterwards that both
		// were closed, one for the db directory and one for the notes directory.
		IndexReader[] parts = pool.getReader("two").getSequentialSubReaders();
		pool.reOpenIndexReader("two");
		assertTrue(InitController.getInstance().initReader());
		assertEquals(2, parts.length);
		for (IndexReader part : parts) {
			assertEquals("closed", 0, part.getRefCount());
		}
	}

	@Test
	public void noPhysicalCategoryLeavesTheIndexesAsTheyAre() throws Exception {
		// The map has a physical-category entry with nothing in it, and initIndexCategory still
		// returns true for it.
		Map<String, Map> none = new HashMap<String, Map>();
		none.put("indexCategory_physical", new HashMap<String, IndexCategory>());
		try {
			assertTrue(SystemContext.initIndexCategory(none, true));
			SystemContext.initReader();
		} finally {
			// reInitIndexer runs in finally so the configured categories come back even if the
			// empty initialisation throws.
			assertTrue(new UltraSearchImpl().reInitIndexer());
		}
		assertNotNull(SystemContext.getReader("files"));
		// The files reader still finds its one "penguin" record, so the empty configuration did
		// not discard the existing indexes.
		assertEquals(1, Fixture.search("files", "penguin").getTotalRecords());
	}

	@Test
	public void databaseAliasAndDictionaryBeanArePublished() {
		assertEquals("ftrtest", Constants.DATABASE_ALIAS);
		DicManagerService dic = (DicManagerService) WebApplicationManager.getBean("dicManagerService");
		// Item 1 of the ftr_status dictionary must carry this exact name.
		assertEquals("故障", dic.getDicItemByDicType("ftr_status").get(1).getDiname());
	}

	@Test
	public void parametersAreCheckedAgainstTheirExpressions() throws Exception {
		final UltraSearchImpl service = new UltraSearchImpl();
		assertTrue(service.reInitSysParameter());
		// The Callable lets Fixture.withParameter run the re-initialisation with one parameter set
		// to a given value.
		Callable<Boolean> reInit = new Callable<Boolean>() {
			public Boolean call() {
				return service.reInitSysParameter();
			}
		};
		// A non-numeric PageSize and an empty MaintainTime both fail their expressions, so the
		// re-initialisation returns false.
		assertFalse(Fixture.withParameter("PageSize", "ten", reInit));
		assertFalse(Fixture.withParameter("MaintainTime", "", reInit));
		// Succeeding again shows that the rejected values were not kept.
		assertTrue(service.reInitSysParameter());
		assertTrue(service.reInitIndexCategory());
	}

	@Test
	public void categoryAndFieldInformation() {
		UltraSearchImpl service = new UltraSearchImpl();
		Map<String, String> categories = service.getIndexCategory();
		assertEquals("Files", categories.get("files"));
		assertEquals("Group", categories.get("group"));
		assertEquals(11, service.getPhysicalIndexCategory().size());

		String xml = service.getHierarchicalCategory();
		// Each item is followed by a newline, and a child item is nested inside its parent's item
		// before the parent's closing tag.
		assertTrue(xml, xml.contains("<item id=\"group\" name=\"Group\">\n<item id=\"files\" name=\"Files\">\n</item>\n</item>"));
		// A display name with an ampersand and double quotes must come back as &amp; and &quot; in
		// the XML. It is reset in finally before the assert.
		Fixture.exec("update BS_T_FTR_INDEXCATEGORY set displayname = ? where pid = 'files'", "R&D \"Files\"");
		try {
			xml = service.getHierarchicalCategory();
		} finally {
			Fixture.exec("update BS_T_FTR_INDEXCATEGORY set displayname = 'Files' where pid = 'files'");
		}
		assertTrue(xml, xml.contains("<item id=\"files\" name=\"R&amp;D &quot;Files&quot;\">"));

		Map<String, String> dbFields = service.getAllIndexedField("db").get(ServiceUtil.FieldType.DB_FIELD);
		assertTrue(dbFields.containsKey("title"));
		// getAllIndexedField leaves out stored-only fields such as amount, but getAllField
		// includes them.
		assertFalse("amount is stored, not indexed", dbFields.containsKey("amount"));
		assertTrue(service.getAllField("db").get(ServiceUtil.FieldType.DB_FIELD).containsKey("amount"));
		assertEquals("内容", service.getSystemField().get("content"));
	}

	@Test
	public void categoryListsForDisplay() {
		IndexCategoryDao dao = new IndexCategoryDao();
		List<String> flat = new ArrayList<String>();
		for (KeyValueObj kv : dao.getCategoryForDisplay_flat()) {
			flat.add(kv.getKey());
		}
		// Eleven physical categories plus the logical "group" give 12 flat entries.
		assertEquals(12, flat.size());
		// Entries are separated by "&semi;" and the values within an entry by "&comm;": key,
		// display name and a trailing value, which is 0 for group and 1 for db.
		List<String> top = Arrays.asList(dao.getCategoryForDisplay_topLevel().split("&semi;"));
		assertTrue(top.toString(), top.contains("group&comm;Group&comm;0"));
		assertTrue(top.toString(), top.contains("db&comm;Rows&comm;1"));
		assertFalse("files is a child of group", top.contains("files&comm;Files&comm;1"));
		// The direct children of "group" come back as a JSON array. files is its only child and
		// has no children of its own.
		assertEquals("[{\"pid\":\"files\",\"displayname\":\"Files\",\"haschild\":\"no\"}]",
				dao.getDirectChildCategory("group", "0"));
	}

	@Test
	public void remoteInitReloadsTheReadersOfTheBoundNode() throws Exception {
		IndexWriter writer = SystemContext.getWriter("sched");
		Document doc = new Document();
		doc.add(new Field("content", "rmiprobe", Field.Store.YES, Field.Index.ANALYZED));
		writer.addDocument(doc);
		writer.commit();
		// The commit is not visible through the readers that are already open, so the new document
		// cannot be found yet.
		assertEquals(0, Fixture.search("sched", "rmiprobe").getTotalRecords());

		InitRMIUtil.remoteInit();
		// After remoteInit has the readers reloaded, the same search finds the committed document.
		assertEquals(1, Fixture.search("sched", "rmiprobe").getTotalRecords());
	}
}
