/*
 * Indexes files for one index category into a Lucene IndexWriter, either as a full rebuild or as a
 * time-window increment. Each category lists file sources: manual-config sources name a file or
 * directory on disk that only rebuild walks recursively, database sources are paged through a
 * custom extractor or a table extraction, and BLOB sources are passed to a form-attachment indexer
 * loaded by reflection. Every file or row goes through constructFileDocument, which refills one
 * reused Document from the shared field templates in parsedField; addFileDocument or
 * updateFileDocument then writes it. increment and rebuild must start each pass because they reset
 * fileSourceCreater and tempOperateDir, which the later steps read. The paging loops run while the
 * shared MaintainIndex.cycleSwitch flag stays true.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.common.core.util.UUIDGenerator;
import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.startup.AutoListener;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.common.util.InstanceUtil;
import com.dalritra.eoms.fulltext.common.util.interfaces.AFormAttachIndex;
import com.dalritra.eoms.fulltext.common.util.interfaces.ICustomDBSourceExtractor;
import com.dalritra.eoms.fulltext.common.util.interfaces.ICustomFileSourceCreater;
import com.dalritra.eoms.fulltext.dao.ManualFileDao;
import com.dalritra.eoms.fulltext.model.AbstractIndexSource;
import com.dalritra.eoms.fulltext.model.FileSource;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;
import com.dalritra.eoms.fulltext.model.ManualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.AbstractField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.AlreadyClosedException;

/**
 * 维护文件索引。
 * 
 */
public class MaintainIndexFile extends MaintainIndex {

	/**
	 * BLOB-source indexer, loaded the first time it is needed and then kept; while its class
	 * cannot be loaded it stays null, so each later pass tries again.
	 */
	private AFormAttachIndex formAttachIndexer;

	/**
	 * Turns a database row into a real file. It is reset to null at the start of each pass and set
	 * only when the category names a class implementing ICustomFileSourceCreater; while null, rows
	 * locate their file through the path column instead.
	 */
	private ICustomFileSourceCreater fileSourceCreater;

	/**
	 * Scratch folder for files made by fileSourceCreater, a fresh UUID-named folder under the temp
	 * path on each pass; constructFileDocument creates it only when it first needs it.
	 */
	private String tempOperateDir;

	/**
	 * Stores the identity and path of each document built from a file on disk, i.e. each one whose
	 * FileFromManualCfgPath field is "1".
	 */
	private ManualFileDao manualFileDao = new ManualFileDao();

	/**
	 * 增量索引文件。
	 * 
	 * 数据库来源的文件记录按时间范围分页抽取，创建时间落在范围内的记录新增索引，
	 * 最后修改时间落在范围内的记录更新索引。
	 * 
	 */
	@Override
	public void increment(IndexWriter idw, IndexCategory indexCategory,
			long startTime, long endTime) {
		// Switches the shared loop flag on, so the paging loops below run until a page comes back
		// empty or another caller clears the flag.
		MaintainIndex.cycleSwitch = true;
		fileSourceCreater = null;
		// A new UUID on each pass keeps the temp files of separate runs apart.
		tempOperateDir = FileUtil.getFTRTempPath() + File.separator
				+ UUIDGenerator.getUUIDoffSpace();
		String fsclass = indexCategory.getFilesourcecreater();
		if (fsclass != null && !"".equals(fsclass)) {
			// A configured class that cannot be instantiated or has the wrong type aborts the
			// whole category instead of indexing without it.
			Object tempobj = InstanceUtil.getInstanceByClassName(fsclass);
			if (tempobj == null
					|| !(tempobj instanceof ICustomFileSourceCreater)) {
				RecordLog
						.printLog(
								"[FTR-ERROR]{"
										+ indexCategory.getDisplayName()
										+ "}您的文件处理实现类配置有误，不能对该索引类别进行索引:"
										+ fsclass, 1);
				return;
			}
			fileSourceCreater = (ICustomFileSourceCreater) tempobj;
		}
		List<FileSource> fileSource = indexCategory.getFileSource();
		int len = fileSource == null ? 0 : fileSource.size();
		if (len <= 0) {
			return;
		}
		FileSource currentSource = null;
		// One Document is reused for every row of every source and refilled by
		// constructFileDocument each time.
		Document document = new Document();
		// The field templates are parsed from the category configuration only once and kept; the
		// BLOB indexer is handed the same list below.
		if (parsedField == null) {
			parsedField = parseFieldCfg(indexCategory, true);
		}
		for (int i = 0; i < len; i++) {
			currentSource = fileSource.get(i);
			// Manual-config disk paths are skipped here; only rebuild walks them.
			if (currentSource.getDataFrom() == Constant.FILE_SOURCE_FROM_MANUAL_CFG) {
				continue;
			} else if (currentSource.getDataFrom() == Constant.FILE_SOURCE_FROM_DB) {
				walkResult_increment(idw, indexCategory, document,
						currentSource, startTime, endTime);
			} else if (currentSource.getDataFrom() == Constant.FILE_SOURCE_FROM_BLOB) {
				if (formAttachIndexer == null) {
					formAttachIndexer = getFormAttachIndexer();
				}
				// Returning here ends the whole pass, so any sources listed after this one are not
				// processed either.
				if (formAttachIndexer == null) {
					return;
				} else {
					formAttachIndexer.parsedField = parsedField;
					formAttachIndexer.walkResult_increment(idw, indexCategory,
							document, currentSource, startTime, endTime);
				}
			}
		}
		document = null;
	}

	/**
	 * 重建文件索引。
	 * 
	 */
	@Override
	public void rebuild(IndexWriter idw, IndexCategory indexCategory,
			long endTime) {
		// Same set-up as increment: enable the loop flag, reset the creator and make a new temp
		// folder name.
		MaintainIndex.cycleSwitch = true;
		fileSourceCreater = null;
		tempOperateDir = FileUtil.getFTRTempPath() + File.separator
				+ UUIDGenerator.getUUIDoffSpace();
		String fsclass = indexCategory.getFilesourcecreater();
		if (fsclass != null && !"".equals(fsclass)) {
			// A wrong creator class aborts the category before anything is written.
			Object tempobj = InstanceUtil.getInstanceByClassName(fsclass);
			if (tempobj == null
					|| !(tempobj instanceof ICustomFileSourceCreater)) {
				RecordLog
						.printLog(
								"[FTR-ERROR]{"
										+ indexCategory.getDisplayName()
										+ "}您的文件处理实现类配置有误，不能对该索引类别进行索引:"
										+ fsclass, 1);
				return;
			}
			fileSourceCreater = (ICustomFileSourceCreater) tempobj;
		}
		List<FileSource> fileSource = indexCategory.getFileSource();
		int len = fileSource == null ? 0 : fileSource.size();
		if (len <= 0) {
			return;
		}
		// As in increment, one Document is shared by all sources and the field templates are
		// parsed once.
		Document document = new Document();
		if (parsedField == null) {
			parsedField = parseFieldCfg(indexCategory, true);
		}
		// Relative manual paths resolve against RootRealPath, or the project root recorded at
		// startup if that parameter is empty. A trailing separator is added, so "/opt/app" with
		// "docs/a" becomes "/opt/app/docs/a" on a system that uses "/".
		String realRootPath = SystemContext.getSysParameter("RootRealPath");
		if (realRootPath == null || "".equals(realRootPath)) {
			realRootPath = AutoListener.projectRootRealPath;
		}
		if (!realRootPath.endsWith("\\")
				&& !realRootPath.endsWith("/")) {
			realRootPath = realRootPath + File.separator;
		}
		for (int i = 0; i < len; i++) {
			FileSource source = fileSource.get(i);
			if (Constant.FILE_SOURCE_FROM_MANUAL_CFG == source.getDataFrom()) {
				String filePath = source.getSourceInfo();
				if (!"".equals(StringUtils
						.checkNullString(filePath))) {
					// Absolute paths are used as given; a path that does not exist is skipped
					// without any log.
					if (!FileUtil.isAbsolutePath(filePath)) {
						filePath = realRootPath + filePath;
					}
					File file = new File(filePath);
					if (file.exists()) {
						walkDir(file, idw, indexCategory, document);
					}
				}
			} else if (Constant.FILE_SOURCE_FROM_DB == source.getDataFrom()) {
				// Database rows are extracted with no start bound from this caller, only endTime.
				walkResult_rebuild(idw, indexCategory, document, source, endTime);
			} else if (Constant.FILE_SOURCE_FROM_BLOB == source.getDataFrom()) {
				if (formAttachIndexer == null) {
					formAttachIndexer = getFormAttachIndexer();
				}
				if (formAttachIndexer == null) {
					// As in increment, a BLOB indexer that cannot be loaded ends the pass.
					return;
				} else {
					formAttachIndexer.parsedField = parsedField;
					formAttachIndexer.walkResult_rebuild(idw, indexCategory,
							document, source, endTime);
				}
			}
		}
		document = null;
	}

	/**
	 * 提取当前文件源的数据库的字段，并以此进行增量索引操作。
	 * 
	 * @param startTime
	 *            开始时间，主要用于增量操作
	 * @param endTime
	 *            结束时间，主要用于增量操作
	 * @param source
	 *            当前的文件索引配置
	 */
	@Override
	protected void walkResult_increment(IndexWriter idw,
			IndexCategory indexCategory, Document document,
			AbstractIndexSource source, long startTime, long endTime) {
		// Only a FileSource with non-empty sourceInfo is processed; anything else returns without
		// writing.
		if (source == null) {
			return;
		}
		FileSource curSource = null;
		if (source instanceof FileSource) {
			curSource = (FileSource) source;
		}
		if (curSource == null) {
			return;
		}
		String sourceStr = curSource.getSourceInfo();
		if (sourceStr == null || "".equals(sourceStr)) {
			return;
		}
		ICustomDBSourceExtractor cusExtractor = null;
		int pageCounter = 0;
		// 默认的创建时间值
		long createTime = -1L;
		long lastModifyTime = -1L;
		DataTable results = null;
		// Pages are numbered from 1. DBPageSize is parsed on every request, so a non-numeric value
		// throws NumberFormatException out of the method.
		while (MaintainIndex.cycleSwitch) {
			pageCounter++;
			// When isCustomSource is 1, sourceInfo is a class name that is instantiated once, on
			// the first page; a class that is missing or of the wrong type returns without
			// indexing. Otherwise sourceInfo goes to extractDBData together with the file field
			// configuration.
			if (curSource.getIsCustomSource() == 1L) {
				if (cusExtractor == null) {
					Object obj = InstanceUtil
							.getInstanceByClassName(sourceStr);
					if (obj == null
							|| !(obj instanceof ICustomDBSourceExtractor)) {
						return;
					}
					cusExtractor = (ICustomDBSourceExtractor) obj;
				}
				results = cusExtractor.getOriginalData(startTime, endTime,
						pageCounter, Integer.parseInt(SystemContext
								.getSysParameter("DBPageSize")));
				// Rows from the custom extractor are mapped through the file field configuration,
				// so both branches pass the same row shape on to constructFileDocument.
				results = dbConverter
						.resolveData(results,
								indexCategory.getIndexFieldCfg().get(
										Constant.FILE_INDEX_FIELD_CFG_KEYNAME));
			} else {
				// 通过表名和字段配置抽取数据，得到通用的抽取数据结果
				results = dbConverter.extractDBData(sourceStr,
						indexCategory.getIndexFieldCfg().get(
								Constant.FILE_INDEX_FIELD_CFG_KEYNAME), startTime, endTime,
						pageCounter, Integer.parseInt(SystemContext
								.getSysParameter("DBPageSize")));
			}
			// 如果已经抽不到数据了，不再循环了。
			if (results == null || results.length() <= 0) {
				break;
			}
			int len = results.length();
			for (int i = 0; i < len; i++) {
				DataRow currentResult = results.getDataRow(i);
				// Both times are reset for each row so a value from the previous row cannot carry
				// over.
				createTime = -1L;
				lastModifyTime = -1L;
				// The create-time text must be all digits, so empty, negative or decimal values
				// fail the match and the row is only logged.
				if (StringUtils.checkNullString(currentResult.getString(
						SystemContext.getSysParameter("SqlResultCreateTime")))
						.matches("[0-9]{1,}")) {
					createTime = Long.valueOf(currentResult
							.getString(SystemContext
									.getSysParameter("SqlResultCreateTime")));
					// Example with the window [1000, 2000): created at 1500 gives an add; created
					// at 500 and modified at 1700 gives an update; created at 500 and modified at
					// 2500 does nothing; created at 2500 does nothing, because it is not below
					// startTime.
					if (createTime >= startTime && createTime < endTime) {
						// 新增索引
						try {
							addFileDocument(idw, document, null, indexCategory,
									currentResult);
						} catch (AlreadyClosedException ae) {
							throw new AlreadyClosedException("写索引器被关闭。");
						} catch (Exception e) {
							RecordLog.printLog("[FTR-ERROR]{"
									+ indexCategory.getDisplayName()
									+ "}发生异常导致添加索引失败："
									+ getErrorContent(currentResult), 1);
							e.printStackTrace();
						}
					} else {
						if (StringUtils.checkNullString(currentResult.getString(
								SystemContext
										.getSysParameter("SqlResultLastModifyTime")))
								.matches("[0-9]{1,}")) {
							lastModifyTime = Long.valueOf(currentResult
									.getString(SystemContext
											.getSysParameter("SqlResultLastModifyTime")));
						}
						// Only rows created before the window and modified inside it are replaced;
						// a missing or non-numeric modify time leaves -1 and the row is skipped.
						if (lastModifyTime != -1L && createTime < startTime
								&& lastModifyTime >= startTime
								&& lastModifyTime < endTime) {
							// 更新索引
							try {
								updateFileDocument(idw, document, null,
										indexCategory, currentResult);
							} catch (AlreadyClosedException ae) {
								throw new AlreadyClosedException("写索引器被关闭。");
							} catch (Exception e) {
								RecordLog.printLog("[FTR-ERROR]{"
										+ indexCategory.getDisplayName()
										+ "}发生异常导致添加索引失败："
										+ getErrorContent(currentResult), 1);
								e.printStackTrace();
							}
						}
					}
				} else {
					// Rows whose create time is not a digit string are never indexed, only logged.
					RecordLog.printLog("[FTR-ERROR]{"
							+ indexCategory.getDisplayName() + "}该条记录的创建时间有误:"
							+ getErrorContent(currentResult), 1);
				}
			}
		}
	}

	/**
	 * 提取当前文件源的数据库的字段，并以此进行重建索引操作。
	 * 
	 * @param endTime
	 *            结束时间，主要用于重建操作
	 * @param source
	 *            当前的文件索引配置
	 */
	@Override
	protected void walkResult_rebuild(IndexWriter idw,
			IndexCategory indexCategory, Document document,
			AbstractIndexSource source, long endTime) {
		if (source == null) {
			return;
		}
		FileSource curSource = null;
		if (source instanceof FileSource) {
			curSource = (FileSource) source;
		}
		if (curSource == null) {
			return;
		}
		String sourceStr = curSource.getSourceInfo();
		if (sourceStr == null || "".equals(sourceStr)) {
			return;
		}
		ICustomDBSourceExtractor cusExtractor = null;
		DataTable fileResult = null;
		int pageCounter = 0;
		int len = 0;
		// Paging works as in walkResult_increment, but -1 is passed as the start time, so the only
		// bound given is endTime.
		while (MaintainIndex.cycleSwitch) {
			pageCounter++;
			if (curSource.getIsCustomSource() == 1L) {
				if (cusExtractor == null) {
					Object obj = InstanceUtil
							.getInstanceByClassName(sourceStr);
					if (obj == null
							|| !(obj instanceof ICustomDBSourceExtractor)) {
						return;
					}
					cusExtractor = (ICustomDBSourceExtractor) obj;
				}
				fileResult = cusExtractor.getOriginalData(-1L, endTime,
						pageCounter, Integer.parseInt(SystemContext
								.getSysParameter("DBPageSize")));
				fileResult = dbConverter
						.resolveData(fileResult,
								indexCategory.getIndexFieldCfg().get(
										Constant.FILE_INDEX_FIELD_CFG_KEYNAME));
			} else {
				// 通过表名和字段配置抽取数据，得到通用的抽取数据结果
				fileResult = dbConverter.extractDBData(sourceStr,
						indexCategory.getIndexFieldCfg().get(
								Constant.FILE_INDEX_FIELD_CFG_KEYNAME), -1L, endTime,
						pageCounter, Integer.parseInt(SystemContext
								.getSysParameter("DBPageSize")));
			}
			// 如果已经抽不到数据了，不再循环了。
			if (fileResult == null || fileResult.length() <= 0) {
				break;
			}
			len = fileResult.length();
			// Each row of each page is added as a new document, with no per-row time check and no
			// update path.
			for (int i = 0; i < len; i++) {
				DataRow currentResult = fileResult.getDataRow(i);
				// 增加索引
				try {
					addFileDocument(idw, document, null, indexCategory,
							currentResult);
				} catch (AlreadyClosedException ae) {
					throw new AlreadyClosedException("写索引器被关闭。");
				} catch (Exception e) {
					RecordLog.printLog("[FTR-ERROR]{"
							+ indexCategory.getDisplayName()
							+ "}发生异常导致添加索引失败："
							+ getErrorContent(currentResult), 1);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 遍历文件路径下的文件与其子目录
	 * 
	 * @param file
	 *            路径可为文件或文件夹
	 * @param idw
	 *            索引写入器
	 * @param indexCategory
	 *            目录的索引配置
	 * @param document
	 *            当前的内存文档
	 */
	private void walkDir(File file, IndexWriter idw,
			IndexCategory indexCategory, Document document) {
		// Walks depth-first: files in a directory are added and subdirectories recursed into.
		// listFiles returns null when the directory cannot be read, and such a directory is
		// skipped.
		if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			if (fileList != null) {
				for (File tempFile : fileList) {
					if (tempFile.isFile()) {
						try {
							addFileDocument(idw, document, tempFile,
									indexCategory, null);
						} catch (AlreadyClosedException ae) {
							throw new AlreadyClosedException("写索引器被关闭。");
						} catch (Exception e) {
							RecordLog.printLog("[FTR-ERROR]{"
									+ indexCategory.getDisplayName()
									+ "}文件索引失败:" + tempFile.getName(), 1);
							e.printStackTrace();
						}
					} else if (tempFile.isDirectory()) {
						walkDir(tempFile, idw, indexCategory, document);
					}
				}
			}
		} else if (file.isFile()) {
			// A plain file given directly as the source is indexed by itself.
			try {
				addFileDocument(idw, document, file, indexCategory, null);
			} catch (AlreadyClosedException ae) {
				throw new AlreadyClosedException("写索引器被关闭。");
			} catch (Exception e) {
				RecordLog.printLog("[FTR-ERROR]{"
						+ indexCategory.getDisplayName() + "}文件索引失败:"
						+ file.getName(), 1);
				e.printStackTrace();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加文件的文档记录
	 * 
	 * @param idw
	 *            索引写入器
	 * @param document
	 *            当前的内存文档
	 * @param file
	 *            文件句柄
	 * @param indexCategory
	 *            文件的索引配置
	 * @param fieldValue
	 *            文件的附加字段的值
	 * @throws Exception
	 */
	private void addFileDocument(IndexWriter idw, Document document, File file,
			IndexCategory indexCategory, DataRow fieldValue) throws Exception {
		// A null file means the document comes from the row in fieldValue. A null result, such as
		// a missing file or no field templates, writes nothing.
		document = constructFileDocument(document, file, indexCategory,
				fieldValue);
		if (document != null) {
			// IndexCategoryField is one shared field object, so its value is set to this
			// category's pid just before each add.
			IndexCategoryField.setValue(indexCategory.getPid());
			document.add(IndexCategoryField);
			idw.addDocument(document);
			// Only documents built from a disk file carry FileFromManualCfgPath "1" (set in
			// constructFileDocument); they are recorded with their identity and path after the
			// write.
			if ("1"
					.equals(document.get(SystemContext
							.getSysParameter("FileFromManualCfgPath")))) {
				manualFileDao.saveManualFile(new ManualFile(document
						.get(SystemContext
								.getSysParameter("IndexDocumentIdentity")),
						document.get(SystemContext
								.getSysParameter("FileFieldAttributePath"))));
			}
		}
	}

	/**
	 * 修改文件的文档记录
	 * 
	 * @param idw
	 *            索引写入器
	 * @param document
	 *            当前的内存文档
	 * @param file
	 *            文件句柄
	 * @param indexCategory
	 *            文件的索引配置
	 * @param fieldValue
	 *            文件的附加字段的值
	 * @throws Exception
	 */
	private void updateFileDocument(IndexWriter idw, Document document,
			File file, IndexCategory indexCategory, DataRow fieldValue)
			throws Exception {
		// The identity field names the old document. If the category maps no column to it, or the
		// row's value is null, nothing is updated.
		String termName = SystemContext
				.getSysParameter("IndexDocumentIdentity");
		String sqlFieldName = SystemContext.getSqlFieldName(
				indexCategory.getPid(),
				SystemContext.getSysParameter("IndexDocumentIdentity"), true);
		if (sqlFieldName != null) {
			String termValue = fieldValue.getString(sqlFieldName);
			if (termValue != null) {
				// updateDocument deletes every document holding this term and adds the new one, so
				// the identity value must be unique.
				Term target = new Term(termName, termValue);
				document = constructFileDocument(document, file, indexCategory,
						fieldValue);
				if (document != null) {
					// With highlight text on, the old document is looked up through the category's
					// reader and its highlight file is deleted before replacement. At most one hit
					// is taken, and a failed delete is only logged.
					if (indexCategory.getIsAddHLTText() == 1L) {
						IndexReader reader = SystemContext
								.getReader(indexCategory.getPid());
						IndexSearcher searcher = new IndexSearcher(reader);
						TermQuery query = new TermQuery(target);
						ScoreDoc[] hits = searcher.search(query, 1).scoreDocs;
						if (hits != null && hits.length == 1) {
							Document doc = searcher.doc(hits[0].doc);
							String addfilepath = doc
									.get(SystemContext
											.getSysParameter("AdditionalFilePathFieldName"));
							if (!FileUtil.deleteFile(addfilepath)) {
								RecordLog
										.printLog(
												"[FTR-ERROR]{"
														+ indexCategory
																.getDisplayName()
														+ "}高亮文本删除失败，请手动删除："
														+ addfilepath, 1);
							}
							searcher.close();
						}
					}
					// The shared category field is stamped again just before the write, as in
					// addFileDocument.
					IndexCategoryField.setValue(indexCategory.getPid());
					document.add(IndexCategoryField);
					idw.updateDocument(target, document);
				}
			}
		}
	}

	/**
	 * 文件的文档对象构造方法。
	 * 
	 * @param document
	 *            lucene的文件元数据对象
	 * @param file
	 *            文件句柄
	 * @param indexCategory
	 *            文件的索引配置
	 * @param fieldValue
	 *            文件的附加字段值
	 * @return lucene的文件元数据对象，如果文件的附加字段无效或者文件不存在或者文件索引配置无效，都会返回NULL。
	 * @throws Exception
	 */
	protected Document constructFileDocument(Document document, File file,
			IndexCategory indexCategory, DataRow fieldValue) throws Exception {
		// The template fields are shared objects whose values are overwritten on every call, so
		// each built document must be written before the next one is built.
		List<AbstractField> field = parsedField;
		// Row-based documents need the templates; without them no document is built.
		if (file == null && fieldValue != null) {
			if (field == null) {
				return null;
			}
		}
		// The reused document is replaced by what clearDocument returns before any field is added.
		document = clearDocument(document, indexCategory);
		List<IndexFieldCfg> indexFieldCfg = indexCategory
				.getIndexFieldCfg().get(Constant.FILE_INDEX_FIELD_CFG_KEYNAME);
		IndexFieldCfg currentCfg = null;
		List<String> fieldValueList = new ArrayList<String>();
		boolean delFlag = false;
		// 文件来自数据库记录时，需先取得真实文件和附加字段的值
		if (file == null) {
			// With a creator, the file is produced into the temp folder; a null file aborts, and
			// deleteFileAfterUsed decides whether it is removed once extraction is done.
			boolean nullcreater = fileSourceCreater == null;
			if (!nullcreater) {
				File tempOpDir = new File(tempOperateDir);
				if (!tempOpDir.exists()) {
					tempOpDir.mkdirs();
				}
				file = fileSourceCreater.getRealFile(fieldValue, indexCategory,
						tempOperateDir);
				if (file == null) {
					return null;
				}
				delFlag = fileSourceCreater.deleteFileAfterUsed();
			}
			int len = 0;
			if (indexFieldCfg != null) {
				len = indexFieldCfg.size();
			}
			String realRootPath = SystemContext.getSysParameter("RootRealPath");
			if (realRootPath == null || "".equals(realRootPath)) {
				realRootPath = AutoListener.projectRootRealPath;
			}
			if (!realRootPath.endsWith("\\")
					&& !realRootPath.endsWith("/")) {
				realRootPath = realRootPath + File.separator;
			}
			// 获得附加字段的值。
			for (int j = 0; j < len; j++) {
				currentCfg = indexFieldCfg.get(j);
				// 未配置文件处理实现类时，由路径字段定位文件
				if (nullcreater
						&& SystemContext.getSysParameter("FileFieldAttributePath")
								.equals(currentCfg.getIndexfieldname())) {
					String tempPath = fieldValue.getString(currentCfg
							.getSqlfieldname());
					if (tempPath == null) {
						return null;
					}
					if (!FileUtil.isAbsolutePath(tempPath)) {
						tempPath = realRootPath + tempPath;
					}
					file = new File(tempPath);
					if (!file.exists()) {
						return null;
					}
				}
				fieldValueList.add(StringUtils.checkNullString(fieldValue.getString(currentCfg
						.getSqlfieldname())));
			}

		}
		// When no existing file was found, the method returns null and nothing is indexed.
		if (file != null && file.exists()) {
			// 抽取物理文件的内容
			String fileUUID = UUIDGenerator.getUUIDoffSpace();
			// The extractor gets the absolute path, the highlight flag, the highlight folder and a
			// UUID-based output name; its map supplies "content" and "addfilepath". A null map
			// gives empty content.
			Map<String, String> fileRela = docExtractor.extract(
					file.getAbsolutePath(),
					(indexCategory.getIsAddHLTText() == 1L),
					FileUtil.pathProcess(indexCategory.getHLTTextPath()),
					fileUUID
							+ SystemContext
									.getSysParameter("AdditionalFileNameSuffix"));
			String content = null;
			if (fileRela != null) {
				content = fileRela.get("content");
			} else {
				content = "";
			}
			AbstractField currentField = null;
			// Row-based documents fill each template field; only fields that receive a value are
			// added.
			if (fieldValue != null) {
				// 构造附加字段索引
				for (int i = 0; i < field.size(); i++) {
					currentField = field.get(i);
					// A blank configured name falls back to the real file name, e.g. an empty
					// column gives "report.pdf"; the path field below falls back to the absolute
					// path in the same way.
					if (SystemContext.getSysParameter("FileFieldAttributeName").equals(
							currentField.name())) {
						// 文件名的值为配置值或者文件名
						((Field) currentField)
								.setValue("".equals(StringUtils
										.checkNullString(fieldValueList.get(i)))
										? file.getName() : fieldValueList
												.get(i));
						document.add(currentField);
					} else if (SystemContext.getSysParameter(
							"FileFieldAttributePath").equals(
							currentField.name())) {
						// 文件路径的值为配置值或者文件的绝对路径
						((Field) currentField)
								.setValue("".equals(StringUtils
										.checkNullString(fieldValueList.get(i)))
										? file.getAbsolutePath() : fieldValueList
												.get(i));
						document.add(currentField);
					} else if (SystemContext.getSysParameter(
							"IndexFieldDefaultContent").equals(
							currentField.name())) {
						// 文件的内容只有在文件抽取有效的情况下进行设置
						if (content != null) {
							((Field) currentField).setValue(content);
							document.add(currentField);
						}
					} else {
						// A field with a numeric type set is filled through setNumericFieldValue,
						// and is left out when that returns false; all other fields take the row's
						// text as-is.
						currentCfg = indexFieldCfg.get(i);
						if (currentCfg.getNumericfield() != null
								&& !"".equals(currentCfg.getNumericfield())) {
							if (!setNumericFieldValue(currentCfg.getNumericfield(),
									(NumericField) currentField,
									fieldValueList.get(i))) {
								continue;
							}
						} else {
							((Field) currentField).setValue(fieldValueList
									.get(i));
						}
						document.add(currentField);
					}
				}
			} else {
				// Disk files get fresh fields: a random stored-only identity, the manual flag "1",
				// an analyzed name with term vectors and a stored-only absolute path.
				document.add(new Field(SystemContext
						.getSysParameter("IndexDocumentIdentity"),
						UUIDGenerator.getUUIDoffSpace(),
						Field.Store.YES, Field.Index.NO));
				document
						.add(new Field(SystemContext
								.getSysParameter("FileFromManualCfgPath"), "1",
								Field.Store.YES, Field.Index.NO));
				document.add(new Field(SystemContext
						.getSysParameter("FileFieldAttributeName"), file
						.getName(), Field.Store.YES, Field.Index.ANALYZED,
						Field.TermVector.WITH_POSITIONS_OFFSETS));
				document.add(new Field(SystemContext
						.getSysParameter("FileFieldAttributePath"), file
						.getAbsolutePath(), Field.Store.YES, Field.Index.NO));
				// With highlight text on, content is indexed but not stored, and its path goes
				// into HLTFilePathField below; otherwise the content itself is stored as well.
				if (indexCategory.getIsAddHLTText() == 1L) {
					document
							.add(new Field(SystemContext
									.getSysParameter("IndexFieldDefaultContent"),
									content, Field.Store.NO,
									Field.Index.ANALYZED,
									Field.TermVector.WITH_POSITIONS_OFFSETS));
				} else {
					document
							.add(new Field(SystemContext
									.getSysParameter("IndexFieldDefaultContent"),
									content, Field.Store.YES,
									Field.Index.ANALYZED,
									Field.TermVector.WITH_POSITIONS_OFFSETS));
				}
			}
			// 文本高亮字段的添加
			if (indexCategory.getIsAddHLTText() == 1L) {
				// The highlight path comes from the extractor's "addfilepath" entry, or is empty
				// when extraction returned no map.
				if (fileRela != null) {
					HLTFilePathField.setValue(StringUtils
							.checkNullString(fileRela.get("addfilepath")));
				} else {
					HLTFilePathField.setValue("");
				}
				document.add(HLTFilePathField);
			}
			// A creator-made temp file is removed only after its content has been extracted, when
			// the creator asked for that.
			if (delFlag) {
				file.delete();
			}
			return document;
		}
		return null;
	}

	/**
	 * 获取表单附件（大字段）提取工具
	 * 
	 * @return 提取工具，配置有误时返回null
	 */
	private AFormAttachIndex getFormAttachIndexer() {
		// The class named by BlobFormAttachIndexer is built with its no-argument constructor and
		// given the same dbConverter and docExtractor as this class. Any failure, including a
		// missing name or a class of the wrong type, is logged and gives null.
		String className = SystemContext
				.getSysParameter("BlobFormAttachIndexer");
		try {
			Object obj = Class.forName(className).newInstance();
			AFormAttachIndex result = null;
			if (obj != null) {
				result = (AFormAttachIndex) obj;
				result.setDbConverter(dbConverter);
				result.setIFileSourceExtractor(docExtractor);
			}
			return result;
		} catch (InstantiationException e) {
			e.printStackTrace();
			RecordLog.printLog(
					"[FTR-ERR0R]大字段工单附件实现类配置有误：BlobFormAttachIndexer="
							+ className, 1);
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			RecordLog.printLog(
					"[FTR-ERR0R]大字段工单附件实现类配置有误：BlobFormAttachIndexer="
							+ className, 1);
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			RecordLog.printLog(
					"[FTR-ERR0R]大字段工单附件实现类配置有误：BlobFormAttachIndexer="
							+ className, 1);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			RecordLog.printLog(
					"[FTR-ERR0R]大字段工单附件实现类配置有误：BlobFormAttachIndexer="
							+ className, 1);
			return null;
		}
	}
}
