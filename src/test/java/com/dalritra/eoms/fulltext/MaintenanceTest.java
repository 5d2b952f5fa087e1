/*
 * Exercises index maintenance: the scheduler's start and stop, the daily timed run, manual runs
 * over a date window, and the checks that refuse or stop a run. Progress is read from
 * BS_T_FTR_INDEXMAINTAINRECORD, whose datadate column holds day strings in yyyy-MM-dd form;
 * rewinding it to three days ago makes the next SystemExecuter run cover the days since then.
 * Failures are produced by setting system parameters to unusable values through
 * Fixture.withParameter, or by pointing a category at a failing custom source, and each test then
 * checks that maintenance can still go on. The last tests cover the path checker and the category
 * utilities.
 */
package com.dalritra.eoms.fulltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.util.IndexCategoryUtil;
import com.dalritra.eoms.fulltext.control.IndexScheduler;
import com.dalritra.eoms.fulltext.control.InitController;
import com.dalritra.eoms.fulltext.manager.EnvironmentChecker;
import com.dalritra.eoms.fulltext.manager.IndexCategoryChecker;
import com.dalritra.eoms.fulltext.manager.MaintainTimeChecker;
import com.dalritra.eoms.fulltext.manager.SystemExecuter;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexPath;
import com.dalritra.eoms.fulltext.serviceInterface.impl.UltraSearchImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scheduled and manual maintenance, its guards and the category utilities. */
public class MaintenanceTest {
	/**
	 * Counting every record before and after a run shows whether that run recorded any day.
	 */
	private static final String RECORDS = "select count(*) from BS_T_FTR_INDEXMAINTAINRECORD";

	@BeforeClass
	public static void start() throws Exception {
		Fixture.start();
	}

	/**
	 * Formats the date the given number of days before today in the same yyyy-MM-dd form that
	 * datadate holds, so values compare as strings.
	 */
	private static String daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	@Test
	public void scheduledMaintenanceRebuildsThenAddsDayByDay() throws Exception {
		// The scheduler is one shared instance, so stopping it first gives each start a known
		// state.
		IndexScheduler scheduler = IndexScheduler.getScheduler();
		scheduler.stopSchedule();
		assertFalse(scheduler.isRunning());
		scheduler.start();
		assertTrue(scheduler.isRunning());
		scheduler.forceStopeSchedule();
		assertFalse(scheduler.isRunning());

		// The first run (at the start) rebuilt every category up to yesterday.
		assertTrue(new File(Fixture.ROOT, "index/sched/ftr.mark").isFile());
		// The latest recorded day for category sched must be yesterday.
		assertEquals(daysAgo(1), Fixture.value("select max(datadate) from BS_T_FTR_INDEXMAINTAINRECORD where indextypeid = 'sched'"));

		// A later run adds what was created after the recorded day.
		Fixture.exec("update BS_T_FTR_INDEXMAINTAINRECORD set datadate = ?", daysAgo(3));
		Fixture.row("sched-late", "sched", "latearrival record", null, Fixture.secs(daysAgo(2)) + 3600);
		new SystemExecuter().execute();
		// The reader is reinitialised after the run and before the search.
		InitController.getInstance().initReader();
		assertEquals(1, Fixture.search("sched", "latearrival").getTotalRecords());
		assertEquals(daysAgo(1), Fixture.value("select max(datadate) from BS_T_FTR_INDEXMAINTAINRECORD where indextypeid = 'sched'"));

		// A second run on the same day is refused by the time check.
		String records = Fixture.value(RECORDS);
		// The check is given every physical category key and the current time in seconds; with
		// yesterday already recorded it must refuse.
		assertFalse(MaintainTimeChecker.check(SystemContext.getAllPhysicCategoryKey(), System.currentTimeMillis() / 1000));
		new SystemExecuter().execute();
		// A refused run adds no record, so the count is unchanged.
		assertEquals(records, Fixture.value(RECORDS));
	}

	@Test
	public void manualMaintenanceOfAWindow() {
		long day = Fixture.secs("2021-03-10");
		// m-in is one hour into the maintained day, m-out lies weeks later and must stay out.
		Fixture.row("m-in", "manual", "inwindow record", null, day + 3600);
		Fixture.row("m-out", "manual", "outside record", null, Fixture.secs("2021-05-01"));
		// Before maintenance the old title of m-mod is still indexed; the new modification time is
		// two hours into the day.
		Fixture.exec("update T_FTR_ROW set title = 'revised heading', doc_lastmodifytime = ? where pid = 'm-mod'", day + 7200);
		assertEquals(1, Fixture.search("manual", "original").getTotalRecords());

		// Touching rf-1's modification time puts it into the same window, so the rowfiles category
		// is reindexed too.
		Fixture.exec("update T_FTR_ROW set doc_lastmodifytime = ? where pid = 'rf-1'", day + 7200);
		Fixture.maintain(day, "manual", "rowfiles");
		assertEquals(1, Fixture.search("manual", "inwindow").getTotalRecords());
		assertEquals(1, Fixture.search("manual", "revised").getTotalRecords());
		assertEquals("manual", Fixture.search("manual", "revised").getResultElement().get(0).getIndexCategoryId());
		assertEquals("rowfiles", Fixture.search("rowfiles", "forecast").getResultElement().get(0).getIndexCategoryId());
		// The modified row replaces its old document, so the old title is no longer found.
		assertEquals(0, Fixture.search("manual", "original").getTotalRecords());
		assertEquals(0, Fixture.search("manual", "outside").getTotalRecords());
	}

	@Test
	public void aFailedCategoryLeavesMaintenanceAbleToGoOn() throws Exception {
		Fixture.row("m-late", "manual", "afterfailure record", null, Fixture.secs(daysAgo(2)) + 3600);
		// A manual run and then a timer run in which every database source fails.
		Fixture.withParameter("DBPageSize", "none", new Callable<Object>() {
			public Object call() throws Exception {
				Fixture.maintain(Fixture.secs(daysAgo(2)), "manual");
				Fixture.exec("update BS_T_FTR_INDEXMAINTAINRECORD set datadate = ?", daysAgo(3));
				new SystemExecuter().execute();
				return null;
			}
		});
		// Reinitialising the indexer after the failing runs must succeed.
		assertTrue(new UltraSearchImpl().reInitIndexer());
		// The next day's run.
		Fixture.exec("update BS_T_FTR_INDEXMAINTAINRECORD set datadate = ?", daysAgo(3));
		new SystemExecuter().execute();
		InitController.getInstance().initReader();
		assertEquals(1, Fixture.search("manual", "afterfailure").getTotalRecords());

		long day = Fixture.secs("2021-08-02");
		Fixture.row("m-known", "manual", "knownid record", null, day + 3600);
		// An unknown category id is named first, and the manual category after it must still be
		// maintained.
		Fixture.maintain(day, "nosuch", "manual");
		// The run is reported complete although one of its categories does not exist.
		assertTrue(IndexScheduler.getScheduler().isCompleteLastMaintain());
		assertEquals(1, Fixture.search("manual", "knownid").getTotalRecords());
	}

	@Test
	public void aFailedIncrementRecordsNoDay() {
		long day = Fixture.secs("2021-09-01");
		Fixture.row("m-flaky", "manual", "flaky record", null, day + 3600);
		// The source answers for the first day of the window and fails on the second.
		Fixture.exec("update BS_T_FTR_DBINDEXSOURCE set iscustomsource = 1, sqlname = ? where indextypeid = 'manual'",
				Fixture.DEPLOY + "SampleFlakySource");
		UltraSearchImpl service = new UltraSearchImpl();
		// The category settings are reloaded so the custom source takes effect.
		assertTrue(service.reInitIndexCategory());
		try {
			// The window covers the start of the day and the start of the next day.
			new SystemExecuter().execute(day, day + 86400, Arrays.asList("manual"));
		} finally {
			// Restores the normal source and reloads it even if the run throws, so later tests
			// read the usual rows.
			Fixture.exec("update BS_T_FTR_DBINDEXSOURCE set iscustomsource = 0, sqlname = 'manual.rows' where indextypeid = 'manual'");
			assertTrue(service.reInitIndexCategory());
		}
		// The first day succeeded, but because the increment as a whole failed, that day is not
		// recorded.
		assertEquals("0", Fixture.value(RECORDS + " where indextypeid = 'manual' and datadate = '2021-09-01'"));
	}

	@Test
	public void aRuntimeErrorEndsTheRunButNotLaterMaintenance() throws Exception {
		final IndexScheduler scheduler = IndexScheduler.getScheduler();
		scheduler.stopSchedule();
		final Callable<Boolean> failingRuns = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// With MinDiskFreeSpace set to "none" the manual run ends in a
				// NumberFormatException.
				try {
					Fixture.maintain(Fixture.secs("2021-09-05"), "manual");
				} catch (NumberFormatException expected) {
				}
				// After the exception the last maintenance still counts as complete, so a new run
				// is not blocked.
				assertTrue("a manual run", scheduler.isCompleteLastMaintain());
				scheduler.start();
				// The wait gives the timer time for its first run, due one second after midnight
				// and so already past.
				Thread.sleep(1000);
				// The timer's run hits the same error and must also leave the last maintenance
				// complete.
				return scheduler.isCompleteLastMaintain();
			}
		};
		// The timer's first run is due at once.
		boolean completed = Fixture.withParameter("MaintainTime", "00:00:01", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Fixture.withParameter("MinDiskFreeSpace", "none", failingRuns);
			}
		});
		scheduler.stopSchedule();
		assertTrue("a timer run", completed);
		assertFalse(scheduler.isRunning());
	}

	@Test
	public void maintenanceStopsWithoutFreeDiskSpace() throws Exception {
		// The keys are final so the anonymous callable can use them.
		final List<String> keys = SystemContext.getAllPhysicCategoryKey();
		assertTrue(EnvironmentChecker.check(keys));
		String records = Fixture.value(RECORDS);
		// A free space limit larger than any disk makes the environment check fail.
		boolean passed = Fixture.withParameter("MinDiskFreeSpace", "999999999999", new Callable<Boolean>() {
			public Boolean call() {
				long day = Fixture.secs("2021-01-05");
				// Start and end are the same day, and the run must stop before it records
				// anything.
				new SystemExecuter().execute(day, day, Arrays.asList("manual"));
				return EnvironmentChecker.check(keys);
			}
		});
		assertFalse(passed);
		assertEquals(records, Fixture.value(RECORDS));
	}

	@Test
	public void missingIndexAndHighlightPathsAreCreated() {
		IndexCategory category = new IndexCategory();
		// With highlight text on, the checker also handles the highlight path.
		category.setIsAddHLTText(1);
		File hlt = new File(Fixture.ROOT, "new/hlt");
		File index = new File(Fixture.ROOT, "new/index");
		category.setHLTTextPath(hlt.getPath());
		// The second argument of IndexPath is the flag; only the path with flag 1 is created and
		// accepted.
		category.setIndexPath(Arrays.asList(new IndexPath(new File(Fixture.ROOT, "new/old").getPath(), 0), new IndexPath(index.getPath(), 1)));
		assertTrue(new IndexCategoryChecker().checkPath(category));
		assertTrue(hlt.isDirectory());
		assertTrue(index.isDirectory());

		category.setIndexPath(Arrays.asList(new IndexPath(index.getPath(), 0)));
		// When no path has flag 1 the check fails.
		assertFalse("no current index path", new IndexCategoryChecker().checkPath(category));
	}

	@Test
	public void indexedFieldsAndRebuildOrIncrementMark() {
		// The map goes from field name to display label; doc_id and amount must not appear in it.
		Map<String, String> fields = IndexCategoryUtil.getIndexField("db");
		assertEquals("TITLE", fields.get("title"));
		assertEquals("内容", fields.get("content"));
		assertFalse(fields.containsKey("doc_id"));
		assertFalse(fields.containsKey("amount"));

		// Deleting the mark file makes the category look as if it had never been maintained.
		assertTrue(new File(Fixture.ROOT, "index/db/ftr.mark").delete());
		// Without the mark the answer is 1; once markMaintainHistory writes it the answer is 2.
		assertEquals(1, IndexCategoryUtil.isRebuildOrIncrement("db"));
		assertTrue(IndexCategoryUtil.markMaintainHistory("db"));
		assertEquals(2, IndexCategoryUtil.isRebuildOrIncrement("db"));
	}
}
