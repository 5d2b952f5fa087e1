/*
 * Maintains full-text indexes for physical index categories, either over a manually given time
 * range or automatically from the day after the last recorded transfer up to today's midnight.
 * Both entry points check the environment and then ask IndexCategoryUtil whether each category
 * needs a rebuild (1) or an increment (2). The work goes to a file maintainer and a database
 * maintainer, which share the category's writer. After the commit, maintenance records are written
 * through MaintainRecordDao. An AlreadyClosedException reopens the writer and retries the same
 * category, and any other failure rolls back and reopens the writer. The dayRecords list is shared
 * state: splitDateIncrement fills it and increment drains it after committing.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.common.core.util.UUIDGenerator;
import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.util.DBSourceExtractorImpl;
import com.dalritra.eoms.fulltext.common.util.FileSourceExtractorImpl;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.common.util.IndexCategoryUtil;
import com.dalritra.eoms.fulltext.dao.MaintainRecordDao;
import com.dalritra.eoms.fulltext.model.IndexCategory;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.AlreadyClosedException;

public class SystemExecuter {
	private MaintainRecordDao recordDao = new MaintainRecordDao();
	/**
	 * Type 1 yields the database maintainer and type 2 the file maintainer; see getMaintainer.
	 */
	private MaintainIndex DBMaintainer = getMaintainer(1);
	private MaintainIndex fileMaintainer = getMaintainer(2);
	/**
	 * The day records of the running increment: data date, start and end in seconds, and the
	 * maintenance method. They are written only once the writer has committed that increment.
	 */
	private List<long[]> dayRecords = new ArrayList<long[]>();

	/**
	 * 手动指定日期进行索引维护
	 * 
	 * @param startTime
	 *            --Unit: 秒，即时间戳形式
	 */
	public void execute(long startTime, long endTime, List<String> caIdLst) 
    {
		// 第一步：检查
		// 1.获取需要进行索引维护的物理索引目录的ID
		List<String> physicalIndexCategoryKey  =  caIdLst;
		// A null list means every physical category, while a non-null empty list ends the run at
		// the next check.
		if (physicalIndexCategoryKey == null )
			physicalIndexCategoryKey = SystemContext.getAllPhysicCategoryKey();
		if (physicalIndexCategoryKey == null || physicalIndexCategoryKey.size() == 0)
			return;

		// 2.结束时间无效，则将程序退出
		if (endTime == -1)
			return;

		// 3.运行环境是否合法
		if (!EnvironmentChecker.check(physicalIndexCategoryKey))
			return;

		// 4.计算维护的开始和结束日期，结束日期顺延一天
		Calendar calendar_start = Calendar.getInstance();
		// Inputs are in seconds, while Calendar works in milliseconds.
		calendar_start.setTimeInMillis(startTime * 1000);
		Calendar calendar_end = Calendar.getInstance();
		calendar_end.setTimeInMillis(endTime * 1000);
		// The end is pushed one day later so the end day itself is maintained. For example, an end
		// on day D gives slices that run up to D+1.
		calendar_end.add(Calendar.DATE, 1);

		// 第二步：索引维护
		IndexCategory category = null;
		IndexWriter indexWriter = null;
		int len = physicalIndexCategoryKey.size(), checkNumber = 0;
		RecordLog.printLog("[FTR-INFO]开始进行手动索引维护...", 3);
		for (int i = 0; i < len; i++) {
			String categoryId = physicalIndexCategoryKey.get(i);
			category = SystemContext.getPhysicalCategory(categoryId);
			indexWriter = SystemContext.getWriter(categoryId);
			try {
				checkNumber = IndexCategoryUtil.isRebuildOrIncrement(categoryId);
				if (checkNumber == 1)// 重建算法
				{
					rebuild(categoryId, fileMaintainer, DBMaintainer, calendar_end,
							Constant.INDEX_MAINTAIN_WAY_MANUAL);
				}
				// 增量算法
				else if (checkNumber == 2) {
					// With a start of zero or less, an increment-type category is skipped
					// entirely.
					if (startTime > 0)// increment
						increment(categoryId, fileMaintainer, DBMaintainer, calendar_start, calendar_end,
								Constant.INDEX_MAINTAIN_WAY_MANUAL);
				}
			} catch (AlreadyClosedException ae) {
				RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "重新打开写索引器.", 3);
				SystemContext.reOpenWriter(categoryId);
				// i-- cancels the loop's i++, so the same category is retried with the reopened
				// writer.
				i--;
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				// Rollback uses the writer fetched before the try, so anything uncommitted from
				// this category is discarded.
				rollback(indexWriter, categoryId);
			}
		}

		DBMaintainer = null;
		fileMaintainer = null;
		clearTempDir();
		RecordLog.printLog("[FTR-INFO]手动索引维护完成.", 3);
	}

	/**
	 * 自动索引维护
	 */
	public void execute() throws ParseException {
		// 1.获取需要进行索引维护的物理索引目录的ID
		List<String> physicalIndexCategoryKey = SystemContext.getAllPhysicCategoryKey();
		if (physicalIndexCategoryKey == null || physicalIndexCategoryKey.size() == 0)
			return;

		// 2.运行环境是否合法
		if (!EnvironmentChecker.check(physicalIndexCategoryKey))
			return;

		// 3.维护时间检查
		long baseTime = System.currentTimeMillis();
		// MaintainTimeChecker receives the current time in seconds.
		if (!MaintainTimeChecker.check(physicalIndexCategoryKey, baseTime / 1000))
			return;

		// 4.初始化转库日期
		Calendar calendar_end = Calendar.getInstance();
		calendar_end.setTimeInMillis(baseTime);
		// The end is truncated to today's midnight, so today's data is left for a later run.
		calendar_end.set(calendar_end.get(Calendar.YEAR), calendar_end.get(Calendar.MONTH),
				calendar_end.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		calendar_end.set(Calendar.MILLISECOND, 0);

		// 第二步：索引维护
		IndexCategory category = null;
		IndexWriter indexWriter = null;
		int len = physicalIndexCategoryKey.size(), checkNumber = 0;
		for (int i = 0; i < len; i++) {
			String categoryId = physicalIndexCategoryKey.get(i);
			category = SystemContext.getPhysicalCategory(categoryId);
			indexWriter = SystemContext.getWriter(categoryId);
			try {
				checkNumber = IndexCategoryUtil.isRebuildOrIncrement(categoryId);
				if (checkNumber == 1) {
					rebuild(categoryId, fileMaintainer, DBMaintainer, calendar_end,
							Constant.INDEX_MAINTAIN_WAY_AUTO);
				} else if (checkNumber == 2) {
					// The last transferred data date is in seconds; -1 means no usable record, so
					// the category is only logged.
					long lastTransDataDate = recordDao.getLastTransDataDate(categoryId);
					if (lastTransDataDate == -1)// 不应该发生的情况
						RecordLog.printLog("[FTR-ERROR][" + category.getDisplayName()
								+ "]维护记录出现异常，不能进行维护.", 1);
					else {
						Calendar calendar_start = Calendar.getInstance();
						calendar_start.setTimeInMillis(lastTransDataDate * 1000);
						// The start is moved to midnight of the day after the last transferred
						// day. For example, D 15:30 becomes D+1 00:00. If that is not before
						// today's midnight, no slice runs, but the commit and mark still happen.
						calendar_start.set(calendar_start.get(Calendar.YEAR), calendar_start.get(Calendar.MONTH),
								calendar_start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
						calendar_start.add(Calendar.DATE, 1);
						increment(categoryId, fileMaintainer, DBMaintainer, calendar_start, calendar_end,
								Constant.INDEX_MAINTAIN_WAY_AUTO);

					}
				}
			} catch (AlreadyClosedException ae) {
				RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]重新打开写索引器.",
						3);
				SystemContext.reOpenWriter(categoryId);
				i--;
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				rollback(indexWriter, categoryId);
			}
		}
		clearTempDir();
	}

	/**
	 * 实现重建算法的索引维护
	 * 
	 * @param categoryId
	 *            --需要进行索引维护的物理索引目录的ID
	 * @param fileMaintainer
	 *            --执行文件索引维护类
	 * @param DBMaintainer
	 *            --执行数据库索引维护类
	 * @param calendar
	 *            --转库结束日期
	 * @param maintainMethod
	 *            --索引维护方式(手动维护或者自动维护标志[1标识自动维护，2标识手动维护])
	 */
	private void rebuild(String categoryId, MaintainIndex fileMaintainer, MaintainIndex DBMaintainer, Calendar calendar,
			long maintainMethod) throws CorruptIndexException, IOException, ParseException {
		// This is wall-clock time for the maintenance record, not the data range.
		long startTime_record = System.currentTimeMillis();
		IndexCategory category = SystemContext.getPhysicalCategory(categoryId);
		RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]重建", 3);
		IndexWriter indexWriter = SystemContext.getWriter(categoryId);
		if (category.getFileSource() != null && category.getFileSource().size() > 0) {
			fileMaintainer.clearParsedField();
			RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]文件索引重建",
					3);
			// The end bound is passed in seconds; both sources are rebuilt into the same writer
			// before a single commit.
			fileMaintainer.rebuild(indexWriter, category, calendar.getTimeInMillis() / 1000);
			RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]文件索引重建完成.",
					3);
		}
		if (category.getDbSource() != null && category.getDbSource().size() > 0) {
			DBMaintainer.clearParsedField();
			RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]数据库索引重建",
					3);
			DBMaintainer.rebuild(indexWriter, category, calendar.getTimeInMillis() / 1000);
			RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]数据库索引重建完成.",
					3);
		}
		// The record is written only after the commit, so a failed rebuild records nothing.
		indexWriter.optimize();
		indexWriter.commit();

		long endTime_record = System.currentTimeMillis();
		// 增加转库维护记录
		calendar.add(Calendar.DATE, -1);
		// The recorded data date is the day before the end. The calendar is shifted back and then
		// restored at the next step because the caller reuses the same calendar for every category
		// in its loop.
		recordDao.addRecord(UUIDGenerator.getUUID(), categoryId, calendar.getTimeInMillis() / 1000,
				startTime_record / 1000, endTime_record / 1000, maintainMethod);
		calendar.add(Calendar.DATE, 1);
		// 标志该物理索引目录已经进行了索引维护
		IndexCategoryUtil.markMaintainHistory(categoryId);
	}

	/**
	 * 实现增量算法的索引维护
	 * 
	 * @param categoryId
	 *            --需要进行索引维护的物理索引目录的ID
	 * @param fileMaintainer
	 *            --执行文件索引维护类
	 * @param DBMaintainer
	 *            --执行数据库索引维护类
	 * @param calendar_start
	 *            --转库开始日期
	 * @param calendar_end
	 *            --转库结束日期
	 */
	private void increment(String categoryId, MaintainIndex fileMaintainer, MaintainIndex DBMaintainer,
			Calendar calendar_start, Calendar calendar_end, long maintinMethod) throws ParseException, CorruptIndexException,
			IOException {
		// Each source is split into one-day slices, and each slice is recorded separately. The
		// writer is committed only once, after both sources, and the daily records are written
		// after that commit, so a failed increment records no day.
		dayRecords.clear();
		// dayRecords was just cleared so records left from an earlier category cannot be written
		// under this one.
		IndexCategory category = SystemContext.getPhysicalCategory(categoryId);
		RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]增量", 3);
		IndexWriter indexWriter = SystemContext.getWriter(categoryId);
		if (category.getFileSource() != null && category.getFileSource().size() > 0) {
			fileMaintainer.clearParsedField();
			RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]文件索引增量",
					3);
			// File sources are sliced and indexed before database sources, over the same start and
			// end in milliseconds.
			splitDateIncrement(fileMaintainer, indexWriter, category,
					calendar_start.getTimeInMillis(), calendar_end.getTimeInMillis(), maintinMethod);
			RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]文件索引增量完成.",
					3);
		}
		if (category.getDbSource() != null && category.getDbSource().size() > 0) {
			DBMaintainer.clearParsedField();
			RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]数据库索引增量",
					3);
			splitDateIncrement(DBMaintainer, indexWriter, category,
					calendar_start.getTimeInMillis(), calendar_end.getTimeInMillis(), maintinMethod);
			RecordLog.printLog("[FTR-INFO][" + category.getDisplayName() + "]数据库索引增量完成.",
					3);
		}
		indexWriter.optimize();
		// Nothing is written to the record table until both sources have been committed.
		indexWriter.commit();
		for (long[] record : dayRecords) {
			// Each entry holds the data day, start and end seconds, and the method, in the order
			// filled by splitDateIncrement.
			recordDao.addRecord(UUIDGenerator.getUUID(), categoryId, record[0], record[1], record[2], record[3]);
		}
		// 标志该物理索引目录已经进行了索引维护
		IndexCategoryUtil.markMaintainHistory(categoryId);
	}

	/**
	 * 将2个日期差分割成每一天的索引维护
	 * 
	 * @param maintainer
	 *            --维护类
	 * @param indexWriter
	 *            --索引器
	 * @param category
	 *            --物理索引目录
	 * @param startTime
	 *            --开始时间毫秒数
	 * @param endTime
	 *            --结束时间毫秒数
	 * @param maintainMethod
	 *            --索引维护方式(手动维护或者自动维护标志[1标识自动维护，2标识手动维护])
	 */
	private void splitDateIncrement(MaintainIndex maintainer, IndexWriter indexWriter, IndexCategory category,
			long startTime, long endTime, long maintainMethod) {
		// -1 is treated as no start, and no slices are run.
		if (startTime == -1)
			return;
		Calendar calendar_start = Calendar.getInstance(), calendar_end = Calendar.getInstance();
		calendar_start.setTimeInMillis(startTime);
		calendar_end.setTimeInMillis(endTime);
		while (true) {
			// The loop ends once the start reaches or passes the end, so start >= end gives zero
			// slices.
			if (calendar_end.compareTo(calendar_start) <= 0)
				break;
			long left = calendar_start.getTimeInMillis() / 1000;
			// Each slice is [left, right) in seconds, exactly one day long. For example, a range
			// from D 00:00 to D+2 00:00 gives two slices. A start that is not at midnight makes
			// the last slice run past the end.
			calendar_start.add(Calendar.DATE, 1);
			long right = calendar_start.getTimeInMillis() / 1000;
			long startTime_record = System.currentTimeMillis();
			// An exception here propagates out, leaving the remaining slices unrun and none of the
			// collected records written.
			maintainer.increment(indexWriter, category, left, right);
			long endTime_record = System.currentTimeMillis();
			// 增加当天的转库维护记录，提交后写入
			dayRecords.add(new long[]{left, startTime_record / 1000, endTime_record / 1000, maintainMethod});
		}
	}

	/**
	 * Both maintainer kinds get both extractors; a type other than 1 or 2 yields null.
	 */
	private MaintainIndex getMaintainer(int type) {
		if (type == 1) {
			MaintainIndex DBMaintainer = new MaintainIndexDB();
			DBMaintainer.setIFileSourceExtractor(new FileSourceExtractorImpl());
			DBMaintainer.setDbConverter(new DBSourceExtractorImpl());
			return DBMaintainer;
		} else if (type == 2) {
			MaintainIndex fileMaintainer = new MaintainIndexFile();
			fileMaintainer.setIFileSourceExtractor(new FileSourceExtractorImpl());
			fileMaintainer.setDbConverter(new DBSourceExtractorImpl());
			return fileMaintainer;
		}
		return null;
	}

	/**
	 * Discards the uncommitted changes of a category's writer, if it has one. Rollback closes the
	 * writer, so it is reopened.
	 */
	private void rollback(IndexWriter indexWriter, String categoryId) {
		// With no writer there is nothing to discard, and no reopen happens.
		if (indexWriter != null) {
			try {
				indexWriter.rollback();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The writer is reopened even if the rollback itself threw, so the next category or
			// retry gets a usable writer.
			SystemContext.reOpenWriter(categoryId);
		}
	}

	/**
	 * The temporary directory is removed only if it exists; it is called once, after all
	 * categories are done.
	 */
	private void clearTempDir() {
		String path = FileUtil.getFTRTempPath();
		File tempDir = new File(path);
		if (tempDir.exists())
			FileUtil.deleteFile(path);
	}
}
