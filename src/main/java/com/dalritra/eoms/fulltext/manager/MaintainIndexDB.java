/*
 * Indexes rows from the database sources of an index category into a Lucene index, either as a
 * full rebuild or as an incremental pass over a time window. increment and rebuild load the
 * optional attachment helper classes by name, then hand each source to the matching walkResult
 * method. Those methods fetch pages of rows until a page comes back empty, and pass each row to
 * addDBDocument or updateDBDocument. Both of those fill the fields through constructDBDocument.
 * One Document object and the shared parsedField list are reused for every row, so each row
 * overwrites the field values left by the one before.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.common.util.InstanceUtil;
import com.dalritra.eoms.fulltext.common.util.interfaces.ICustomDBSourceExtractor;
import com.dalritra.eoms.fulltext.common.util.interfaces.IDocumentAttachContent;
import com.dalritra.eoms.fulltext.common.util.interfaces.IDocumentAttachment;
import com.dalritra.eoms.fulltext.model.AbstractIndexSource;
import com.dalritra.eoms.fulltext.model.DBSource;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.document.AbstractField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.AlreadyClosedException;

public final class MaintainIndexDB extends MaintainIndex {
	
	/**
	 * Runs an incremental pass over rows whose creation or modification time falls in [startTime,
	 * endTime). If a configured helper class cannot be loaded or has the wrong type, the whole
	 * category is skipped.
	 */
	@Override
	public void increment(IndexWriter idw, IndexCategory indexCategory,
			long startTime, long endTime) {

		// 开启数据循环
		cycleSwitch = true;
		
		// 重置附件信息获取接口实现类
		docAttachmentChecker = null;
		
		// 验证附件信息获取接口实现类
		String attInfoClass = indexCategory.getAttachinfoclass();
		// An empty or null class name means the category has no attachment info, and
		// docAttachmentChecker stays null.
		if (!"".equals(StringUtils.checkNullString(attInfoClass))) {
			Object obj = InstanceUtil.getInstanceByClassName(attInfoClass);
			if (obj == null || !(obj instanceof IDocumentAttachment)) {
				RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}您的附件信息获取实现类配置有误，不能对该索引类别进行索引:"+attInfoClass,1);
				return;
			} else {
				docAttachmentChecker = (IDocumentAttachment) obj;
			}
		}

		// 重置附件内容获取接口实现类
		relationAttUtil = null;
		
		// 验证附件内容获取接口实现类
		attInfoClass = indexCategory.getRelationattclass();
		if (!"".equals(StringUtils.checkNullString(attInfoClass))) {
			Object obj = InstanceUtil.getInstanceByClassName(attInfoClass);
			if (obj == null || !(obj instanceof IDocumentAttachContent)) {
				RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}您的附件内容获取实现类配置有误，不能对该索引类别进行索引:"+attInfoClass,1);
				return;
			} else {
				relationAttUtil = (IDocumentAttachContent) obj;
			}
		}

		List<DBSource> dbSource = indexCategory.getDbSource();
		if (dbSource==null || dbSource.size()==0)
			return;
		
		DBSource currentSource = null;
		Document document = new Document(); //建立索引文档对象
		// The field list is parsed only while it is still null, so a list left by an earlier call
		// is reused as is.
		if (parsedField == null) {
			parsedField = parseFieldCfg(indexCategory, false);
		}
		
		// 将索引字段对象化
		if (parsedField == null) {
			return ;
		}

		// Null entries in the source list are skipped; the other sources share the one Document
		// instance.
		for (int i = 0; i < dbSource.size(); i++) {
			currentSource = dbSource.get(i);
			if (currentSource != null) {
				// 遍历所有源得到的结果集
				walkResult_increment(idw, indexCategory, document, currentSource, startTime, endTime);
			}
		}
		document = null;
	}

	/**
	 * Same helper setup as increment, but every row up to endTime is added with no update check.
	 * Rows that already exist in the index are not removed here.
	 */
	@Override
	public void rebuild(IndexWriter idw, IndexCategory indexCategory,
			long endTime) {
		// 开启数据循环
		cycleSwitch = true;

		// 重置附件信息获取接口实现类
		docAttachmentChecker = null;
		// 构造附件信息获取接口实现类
		String attInfoClass = indexCategory.getAttachinfoclass();
		if (!"".equals(StringUtils.checkNullString(attInfoClass))) {
			Object obj = InstanceUtil.getInstanceByClassName(attInfoClass);
			if (obj == null || !(obj instanceof IDocumentAttachment)) {
				RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}您的附件信息获取实现类配置有误，不能对该索引类别进行索引:"+attInfoClass,1);
				return;
			} else {
				docAttachmentChecker = (IDocumentAttachment) obj;
			}
		}
		// 重置附件内容获取接口实现类
		relationAttUtil = null;
		
		// 验证附件内容获取接口实现类
		attInfoClass = indexCategory.getRelationattclass();
		if (!"".equals(StringUtils.checkNullString(attInfoClass))) {
			Object obj = InstanceUtil.getInstanceByClassName(attInfoClass);
			if (obj == null || !(obj instanceof IDocumentAttachContent)) {
				RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}您的附件内容获取实现类配置有误，不能对该索引类别进行索引:"+attInfoClass,1);
				return;
			} else {
				relationAttUtil = (IDocumentAttachContent) obj;
			}
		}
		List<DBSource> dbSource = indexCategory.getDbSource();
		if (dbSource==null || dbSource.size()==0)
			return;
		Document document = new Document(); //建立索引文档对象
		if (parsedField == null) {
			parsedField = parseFieldCfg(indexCategory, false);
		}

		// 将索引字段对象化
		if (parsedField == null) {
			return ;
		}
		
		DBSource currentSource = null;
		for (int i = 0; i < dbSource.size(); i++) {
			currentSource = dbSource.get(i);
			if (currentSource != null) {
				// 遍历所有源得到的结果集
				walkResult_rebuild(idw, indexCategory, document, currentSource, endTime);
			}
		}
		document = null;
	}

	/**
	 * Each page is requested with PageCounter starting at 1 and a page size taken from the
	 * DBPageSize parameter. Integer.parseInt throws if that parameter is missing or not a number.
	 */
	@Override
	protected void walkResult_increment(IndexWriter idw,
			IndexCategory indexCategory, Document document,
			AbstractIndexSource source, long startTime, long endTime) {
		if (source == null)
			return;

		DBSource curSource = null;
		if (source instanceof DBSource) {
			curSource = (DBSource) source;
		}
		if (curSource == null)
			return;

		// For a custom source this value is used as a class name; otherwise it is passed to
		// extractDBData as the SQL name.
		String sourceStr = curSource.getSqlname();

		if (sourceStr == null || "".equals(sourceStr)) {
			return;
		}
		ICustomDBSourceExtractor cusExtractor = null;
		
		DataTable results = null;
		int PageCounter=0;
		List<IndexFieldCfg> indexFieldCfg = indexCategory.getIndexFieldCfg().get(Constant.DB_INDEX_FIELD_CFG_KEYNAME);
				
		DataRow currentResult = null;
		
				
		long createTime = -1;

		long lastModifyTime = -1;
		
		// 1.遍历每个结果集得到的记录
		while (cycleSwitch) {
			++PageCounter;
			
			// The extractor is created once per call, on the first page, and reused for later
			// pages. If the class cannot be loaded or has the wrong type, this source is skipped
			// without a log entry.
			if (curSource.getIsCustomSource()==1)	{
				//自定义获取数据源，按接口调用
				if(cusExtractor==null){
					Object obj = InstanceUtil.getInstanceByClassName(sourceStr);
					if (obj == null || !(obj instanceof ICustomDBSourceExtractor)) {
						return;
					} else {
						cusExtractor = (ICustomDBSourceExtractor) obj;
					}
				}
				
				results = cusExtractor.getOriginalData(startTime, endTime, PageCounter, Integer.parseInt(SystemContext.getSysParameter("DBPageSize")));
				
				//客户化源数据转换
				results=dbConverter.resolveData(results, indexCategory.getIndexFieldCfg().get(Constant.DB_INDEX_FIELD_CFG_KEYNAME));
			}else  //配置数据源，按SQL获取
			{
				// 获得每个结果集里的每条记录（分配的内存里只生成一个对象，方便优化）
				results = dbConverter.extractDBData(sourceStr, indexFieldCfg, startTime,
						endTime, PageCounter, Integer.parseInt(SystemContext.getSysParameter("DBPageSize")));
			}
			
			// An empty or null page ends the loop for this source.
			if (results == null || results.length() <= 0) {
				break;
			}
			int len=results.length();
			for(int i=0;i<len;i++)
			{
				currentResult = results.getDataRow(i);
				// Both times are reset to -1 so that values from the previous row cannot leak into
				// this one.
				createTime = -1;
				lastModifyTime= -1;
				// 针对创建时间的处理
				if (StringUtils.checkNullString(currentResult
						.getString(SystemContext.getSysParameter("SqlResultCreateTime")))
						.matches("[0-9]{1,}")) {
					// Only all-digit values reach here, so valueOf cannot fail on format, though a
					// very long digit string can still overflow long. Rows that fail the digit
					// check are logged and skipped.
					createTime = Long.valueOf(String.valueOf(currentResult
							.getString(SystemContext.getSysParameter("SqlResultCreateTime"))));
					// Example with startTime=100 and endTime=200: a row created at 150 is added. A
					// row created at 50 and modified at 120 is updated. A row created at 50 and
					// modified at 250, or created at 250, is skipped.
					if (createTime >= startTime
							&& createTime < endTime) {
						// 该记录属于现存索引目录
						try {
							addDBDocument(idw, indexCategory, document, currentResult);
						} catch (AlreadyClosedException ae) {
							// A closed writer ends the whole pass by rethrowing. Corrupt-index and
							// IO errors only skip the current row.
							throw new AlreadyClosedException("写索引器被关闭.");
						} catch (CorruptIndexException e) {
							RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}索引崩溃文件导致追加索引失败:"+getErrorContent(currentResult),1);
							e.printStackTrace();
						} catch (IOException e) {
							RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}IO异常导致追加索引失败:"+getErrorContent(currentResult),1);
							e.printStackTrace();
						}
					} else {
						// 针对修改时间的处理
						if (StringUtils.checkNullString(currentResult
								.getString(SystemContext.getSysParameter("SqlResultLastModifyTime")))
								.matches("[0-9]{1,}")) {
							lastModifyTime = Long
									.valueOf(currentResult
											.getString(SystemContext.getSysParameter("SqlResultLastModifyTime")));
						}
						// createTime < startTime keeps rows created after endTime from being
						// treated as updates.
						if (lastModifyTime != -1
								&& createTime < startTime
								&& lastModifyTime >= startTime
								&& lastModifyTime < endTime) {
							// 该记录属于现存索引目录
							try {
								updateDBDocument(idw, indexCategory, document,
										currentResult);
							} catch (AlreadyClosedException ae) {
								throw new AlreadyClosedException("写索引器被关闭。");
							} catch (CorruptIndexException e) {
								RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}索引崩溃文件导致追加索引失败:"+getErrorContent(currentResult),1);
								e.printStackTrace();
							} catch (IOException e) {
								RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}IO异常导致追加索引失败:"+getErrorContent(currentResult),1);
								e.printStackTrace();
							}
						}
					}
				} else {
					RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}该条记录的创建时间有误:"+getErrorContent(currentResult),1);
				}
			}
		}
	}

	@Override
	protected void walkResult_rebuild(IndexWriter idw,
			IndexCategory indexCategory, Document document,
			AbstractIndexSource source, long endTime) {

		if (source == null) {
			return;
		}

		DBSource curSource = null;
		if (source instanceof DBSource) {
			curSource = (DBSource) source;
		}
		if (curSource == null)
			return;

		String sourceStr = curSource.getSqlname();

		// 2.开启当前结果集的所有记录遍历
		if (sourceStr == null || "".equals(sourceStr)) {
			return;
		}
		
		ICustomDBSourceExtractor cusExtractor = null;
		
		DataTable results = null;
		
		int PageCounter=0;
		while (cycleSwitch)
		{
			++PageCounter;
			
			if (curSource.getIsCustomSource()==1)	{
				//自定义获取数据源，按接口调用
				if(cusExtractor==null){
					Object obj = InstanceUtil.getInstanceByClassName(sourceStr);
					if (obj == null || !(obj instanceof ICustomDBSourceExtractor)) {
						return;
					} else {
						cusExtractor = (ICustomDBSourceExtractor) obj;
					}
				}
				// A start time of -1 asks for every row up to endTime.
				results = cusExtractor.getOriginalData(-1, endTime, PageCounter, Integer.parseInt(SystemContext.getSysParameter("DBPageSize")));
				
				//客户化源数据转换
				results=dbConverter.resolveData(results, indexCategory.getIndexFieldCfg().get(Constant.DB_INDEX_FIELD_CFG_KEYNAME));
			}else {
				results = dbConverter.extractDBData(sourceStr, indexCategory.getIndexFieldCfg().get(Constant.DB_INDEX_FIELD_CFG_KEYNAME),
						-1, endTime, PageCounter, Integer.parseInt(SystemContext.getSysParameter("DBPageSize")));
			}
			
			// 3.终止本次遍历条件判定
			if (results == null || results.length() <= 0) {
				break;
			}
			// 4.遍历
			int len = results.length();
			DataRow currentResult = null;
			for (int i = 0; i < len; i++) {
				currentResult = results.getDataRow(i);
				try {
					addDBDocument(idw, indexCategory, document, currentResult);
				} catch (AlreadyClosedException ae) {
					throw new AlreadyClosedException("写索引器被关闭。");
				} catch (CorruptIndexException e) {
					RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}索引崩溃文件导致追加索引失败:"+getErrorContent(currentResult),1);
					e.printStackTrace();
				} catch (IOException e) {
					RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}IO异常导致追加索引失败:"+getErrorContent(currentResult),1);
					e.printStackTrace();
				}
			}	
		}

	}

	// 追加新索引记录，（每个结果集中的每个记录单独入库，以防一个记录的问题导致整个结果集无法处理）
	private void addDBDocument(IndexWriter idw, IndexCategory indexCategory, Document document,
			DataRow fieldValue) throws CorruptIndexException, IOException {

		document = constructDBDocument(indexCategory, document, fieldValue);
		if (document != null) {
			// The shared category field is reset to this category's pid for each document, so
			// searches can filter by category.
			IndexCategoryField.setValue(indexCategory.getPid());
			document.add(IndexCategoryField);
			if (!"".equals(StringUtils.checkNullString(indexCategory
					.getAttachinfoclass()))) {
				addAttachField(document, fieldValue);
			}

			// Relation attachment content is added only when a relation class name is configured.
			if (indexCategory.getRelationattclass() != null && !"".equals(indexCategory.getRelationattclass())) {
				addRelationAttField(indexCategory, document, fieldValue);
			}
			// addDocument does not check whether a document with the same identity already exists.
			idw.addDocument(document);
		}
	}

	// 更新索引记录（每个结果集中的每个记录单独入库，以防一个记录的问题导致整个结果集无法处理）
	private void updateDBDocument(IndexWriter idw, IndexCategory indexCategory, Document document,
			DataRow fieldValue) throws CorruptIndexException, IOException {

		String termName = SystemContext.getSysParameter("IndexDocumentIdentity");
		// If the identity field has no SQL column mapping, or the row has no value for it, the row
		// is skipped silently.
		String sqlFieldName=SystemContext.getSqlFieldName(indexCategory.getPid(), SystemContext.getSysParameter("IndexDocumentIdentity"),false);
		if(sqlFieldName==null) return;
		String termValue = fieldValue.getString(sqlFieldName);
		if(termValue==null) return;
		// The identity term uses the index field name while its value comes from the SQL column.
		// updateDocument below replaces every document that matches this term.
		Term target = new Term(termName, termValue);
		document = constructDBDocument(indexCategory, document, fieldValue);
		if (document != null) {
			IndexCategoryField.setValue(indexCategory.getPid());
			document.add(IndexCategoryField);
			// 添加对文档的高亮文本内容处理
			if(indexCategory.getIsAddHLTText()==1 && !"".equals(StringUtils.checkNullString(indexCategory.getRelationattclass()))){
				IndexReader reader = SystemContext.getReader(indexCategory.getPid());
				IndexSearcher searcher = new IndexSearcher(reader);
				TermQuery query = new TermQuery(target);
				// At most one hit is requested, so only the first match's file is removed.
				ScoreDoc[] hits = searcher.search(query, 1).scoreDocs;
				if(hits!=null && hits.length==1){
					Document doc = searcher.doc(hits[0].doc);
					String addfilepath=doc.get(SystemContext.getSysParameter("AdditionalFilePathFieldName"));
					if(!FileUtil.deleteFile(addfilepath)){
						RecordLog.printLog("[FTR-ERROR]{"+indexCategory.getDisplayName()+"}高亮文本删除失败，请手动删除："+addfilepath, 1);
					}
					searcher.close();
				}
			}
			
			if (!"".equals(StringUtils.checkNullString(indexCategory
					.getAttachinfoclass()))) {
				addAttachField(document, fieldValue);
			}

			if (indexCategory.getRelationattclass() != null && !"".equals(indexCategory.getRelationattclass())) {
				addRelationAttField(indexCategory, document, fieldValue);
			}

			idw.updateDocument(target, document);
		}
	}

	// 根据提供的字段值对索引字段进行赋值
	private Document constructDBDocument(IndexCategory indexCategory,
			Document document, DataRow fieldValues) {

		// Fields in parsedField are matched to indexFieldCfg by position, so both lists must be in
		// the same order and of at least the same length.
		List<AbstractField> field = parsedField;
		if (field == null) {
			return null;
		}
		// 将已经存在的索引对象的字段值抹掉
		document = clearDocument(document, indexCategory);

		List<IndexFieldCfg> indexFieldCfg = indexCategory.getIndexFieldCfg().get(Constant.DB_INDEX_FIELD_CFG_KEYNAME);
		IndexFieldCfg tempCfg = null;
		StringBuffer contentStr = new StringBuffer();
		AbstractField tempField = null;
		String tempValue = null;
		
		// 依次对索引对象的所有字段赋值
		int len=field.size();
		// 数字型字段无值的行不加入该字段
		boolean[] noValue = new boolean[len];
		for (int i = 0; i < len; i++) {
			
			tempField = field.get(i);
			// 此处必须实现主键字段是唯一不重复的字段
			if (SystemContext.getSysParameter("IndexDocumentIdentity").trim().equals(tempField.name())) {
				// 基于数据库的索引主键字段就是自己的主键
				tempCfg = indexFieldCfg.get(i);
				tempValue = StringUtils.checkNullString(fieldValues.getString(tempCfg.getSqlfieldname()));
				if (tempCfg.getNumericfield() != null && !"".equals(tempCfg.getNumericfield())) {
					noValue[i] = !setNumericFieldValue(tempCfg.getNumericfield(), (NumericField) tempField, tempValue);
				} else {
					((Field)tempField).setValue(tempValue);
				}
			} 
			// 判断是否有默认字段存储索引关键字文本内容，如果有，则只需遍历关键字文本
			else if (SystemContext.getSysParameter("IndexFieldDefaultContent").trim().equals(tempField.name())) {
				((Field)tempField).setValue(contentStr.toString().trim());
				// The default content field receives the key text gathered so far and ends the
				// loop. Only key fields placed before it in the list add to its text.
				break;
			} 
			// 填充
			else {
				// 获取将要填充的字段取值和被记录是否为关键记录的标志
				tempCfg = indexFieldCfg.get(i);
				tempValue = StringUtils.checkNullString(fieldValues.getString(tempCfg.getSqlfieldname()));
				// 判断是否记录该关键字
				if (tempCfg.getIskeyfield() == 1) {
					// 关键字统一添加到默认StringBuffer中
					contentStr.append(" ");
					// Each key value is preceded by a space and the whole text is trimmed later:
					// key values "a" and "b" give " a b", which becomes "a b".
					contentStr.append(tempValue);
				}
				// 如果该字段是数字型字段／非文本型字段
				if (tempCfg.getNumericfield() != null && !"".equals(tempCfg.getNumericfield())) {
					noValue[i] = !setNumericFieldValue(tempCfg.getNumericfield(), (NumericField) tempField, tempValue);
				} else {
					// 如果是非数字型字段／文本型字段
					((Field)tempField).setValue(tempValue);
				}
			}
		}
		// 将填充好字段值的索引添入对象中
		for (int i =0; i < len; i++) {
			// Fields are added only after all values are set, and numeric fields without a valid
			// value are skipped.
			if (!noValue[i]) {
				document.add(field.get(i));
			}
		}
		return document;
	}
}
