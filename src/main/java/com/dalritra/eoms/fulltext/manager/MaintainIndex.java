/*
 * Shared base for index maintenance. Subclasses supply full rebuild, incremental update and
 * per-row walking, and this class supplies the pieces they reuse. It turns an IndexCategory's
 * field configuration into Lucene field templates with empty values, and strips a Document of
 * known fields so it can be refilled. It appends form attachments and related-object attachment
 * text, sets values on numeric fields, and flattens a row or document into text for failure logs.
 * Several Field objects are instance state: each call sets a new value and adds the same object,
 * so documents built one after another share them.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.common.core.util.UUIDGenerator;
import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.util.FileSourceExtractorImpl;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.common.util.interfaces.IDBSourceExtractor;
import com.dalritra.eoms.fulltext.common.util.interfaces.IDocumentAttachContent;
import com.dalritra.eoms.fulltext.common.util.interfaces.IDocumentAttachment;
import com.dalritra.eoms.fulltext.common.util.interfaces.IFileSourceExtractor;
import com.dalritra.eoms.fulltext.model.AbstractIndexSource;
import com.dalritra.eoms.fulltext.model.AttachmentInfo;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.AbstractField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.IndexWriter;

/**
 * ClassName: MaintainIndex
 * Description: 索引维护的共有操作
 */
public abstract class MaintainIndex {
	/**
	 * Static, so one value is shared by every instance of every subclass.
	 */
	public static boolean cycleSwitch = true;
	protected IFileSourceExtractor docExtractor = null;
	protected IDBSourceExtractor dbConverter = null;
	protected List<AbstractField> parsedField = null;
	/**
	 * Built once per instance with its name read from system parameters at construction, so those
	 * parameters must be available before a subclass is instantiated; stored but not indexed, it
	 * only carries the highlight-text file path.
	 */
	protected Field HLTFilePathField = new Field(SystemContext.getSysParameter("AdditionalFilePathFieldName"),"",Field.Store.YES, Field.Index.NO); //保存列举数据到文件的路径
	protected Field IndexCategoryField = new Field(SystemContext.getSysParameter("IndexFieldCategoryID"),"",Field.Store.YES, Field.Index.NO);
	protected Field FormAttachField = new Field(SystemContext.getSysParameter("IndexFieldFormAttach"),"",Field.Store.YES, Field.Index.NO);
	/**
	 * Replaced by a new Field on every addRelationAttField call that reaches the add step, because
	 * the two branches need different Store settings.
	 */
	protected Field RelationAttField = null;
	/**
	 * Optional; while null, addAttachField returns the document unchanged.
	 */
	protected IDocumentAttachment docAttachmentChecker = null;
	/**
	 * Optional; while null, addRelationAttField returns the document unchanged.
	 */
	protected IDocumentAttachContent relationAttUtil = null;
	
	/**
	 * rebuild 全量重建索引
	 * @param idw
	 * @param indexSource
	 * @param interval
	 */
	public abstract void rebuild(IndexWriter idw, IndexCategory indexSource,long interval);
	
	/**
	 * increment 增量索引更新
	 * @param idw
	 * @param indexSource
	 * @param beginId
	 * @param releaseTime
	 */
	public abstract void increment(IndexWriter idw, IndexCategory indexSource, long beginId, long releaseTime);
	
	/**
	 * walkResult_rebuild 遍历SQL查询结果（全量方式）
	 * @param idw
	 * @param indexSource
	 * @param doc
	 * @param source
	 * @param urid
	 */
	protected abstract void walkResult_rebuild(IndexWriter idw,IndexCategory indexSource,Document doc,AbstractIndexSource source, long urid);
	
	/**
	 * walkResult_increment 遍历SQL查询结果（增量方式）
	 * @param idw
	 * @param indexSource
	 * @param doc
	 * @param source
	 * @param urid
	 * @param rt
	 */
	protected abstract void walkResult_increment(IndexWriter idw,IndexCategory indexSource,Document doc,AbstractIndexSource source, long urid, long rt);
	
	/**
	 * delete 删除索引
	 * @param idw
	 * @param indexSource
	 */
	protected void delete(IndexWriter idw,IndexCategory indexSource) {}
	
	/**
	 * backup 备份索引
	 * @param context
	 * @param policy
	 */
	protected void backup(String context, String policy) {}
	
	/**
	 * optimize 优化/减少索引段
	 * @param idw
	 */
	protected void optimize(IndexWriter idw) {}
	
	/**
	 * parseFieldCfg 解析字段定义信息
	 * @return
	 */
	
	protected List<AbstractField> parseFieldCfg(IndexCategory indexCategory, boolean isFileField) {
		RecordLog.printLog("[FTR-INFO]正在解析索引字段定义["+indexCategory.getDisplayName()+"]",3);
		List<IndexFieldCfg> indexFieldCfg = null;
		// Chooses between the file-source and the database-source field lists kept in the same
		// map.
		if(isFileField)
			indexFieldCfg = indexCategory.getIndexFieldCfg().get(Constant.FILE_INDEX_FIELD_CFG_KEYNAME);
		else
			indexFieldCfg = indexCategory.getIndexFieldCfg().get(Constant.DB_INDEX_FIELD_CFG_KEYNAME);
		// A missing or empty list yields null rather than an empty list, so callers must
		// null-check, and the default content field is not added either.
		int len = indexFieldCfg == null ? 0 : indexFieldCfg.size();
		if(len <= 0)
			return null;
		// Local list; the instance field of the same name is not assigned here.
		List<AbstractField> parsedField = new ArrayList<AbstractField>();
		for(int i=0; i<len; i++) {
			IndexFieldCfg cfg = indexFieldCfg.get(i);
			if(cfg == null) continue;
			// Maps store flag × index flag onto Lucene options; a non-empty numericfield value
			// selects NumericField, whose boolean is the index flag. Example: isstore=1,
			// isindex=1, no numeric type, isanalyze=1 gives a stored, analyzed text field with
			// position and offset term vectors.
			if(cfg.getIsstore() == 1L) {
				if(cfg.getIsindex() == 1L) {
					if(!"".equals(StringUtils.checkNullString(cfg.getNumericfield()))) {
						parsedField.add(new NumericField(cfg.getIndexfieldname(),Field.Store.YES, true));
					}else {
						// Any isanalyze value other than 0 or 1 adds no field for this entry.
						if(cfg.getIsanalyze() == 1L)
							parsedField.add(new Field(cfg.getIndexfieldname(),"",Field.Store.YES, Field.Index.ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS));
						else if(cfg.getIsanalyze() == 0L)
							parsedField.add(new Field(cfg.getIndexfieldname(),"",Field.Store.YES, Field.Index.NOT_ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS));
					}
				}else if(cfg.getIsindex() == 0L) {
					// Stored-only entries: numeric ones are created with indexing off, text ones
					// with Index.NO, so they can be read back but not searched.
					if(!"".equals(StringUtils.checkNullString(cfg.getNumericfield()))) {
						parsedField.add(new NumericField(cfg.getIndexfieldname(),Field.Store.YES, false));
					}else {
						parsedField.add(new Field(cfg.getIndexfieldname(),"",Field.Store.YES, Field.Index.NO));
					}
				}
			}else if(cfg.getIsstore() == 0L) {
				// With isstore=0, only isindex=1 adds a field; isindex=0 adds nothing, since the
				// field would be neither stored nor searchable.
				if(cfg.getIsindex() == 1L) {
					if(!"".equals(StringUtils.checkNullString(cfg.getNumericfield()))) {
						parsedField.add(new NumericField(cfg.getIndexfieldname(),Field.Store.NO, true));
					}else {
						if(cfg.getIsanalyze() == 1L)
							parsedField.add(new Field(cfg.getIndexfieldname(),"",Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS));
						else if(cfg.getIsanalyze() == 0L)
							parsedField.add(new Field(cfg.getIndexfieldname(),"",Field.Store.NO, Field.Index.NOT_ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS));
					}
				}
			}
		}
		// The default content field is always appended last. It is stored only for file categories
		// without highlight text. Example: a file category with isAddHLTText=0 stores the content,
		// while the same category with 1 keeps it unstored because the text lives in the highlight
		// file. Database categories never store it.
		if(isFileField) {
			if(indexCategory.getIsAddHLTText() == 1L) {//高亮文件都不保存内容
				parsedField.add(new Field(SystemContext.getSysParameter("IndexFieldDefaultContent"), "", Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS));
			}else { //索引中保存文件内容
				parsedField.add(new Field(SystemContext.getSysParameter("IndexFieldDefaultContent"), "", Field.Store.YES, Field.Index.ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS));
			}
		}else {
			parsedField.add(new Field(SystemContext.getSysParameter("IndexFieldDefaultContent"), "", Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS));
		}
		RecordLog.printLog("[FTR-INFO]解析索引字段完成.",3);
		return parsedField;
	}
	
	/**
	 * clearDocument 清空Document
	 * @param document
	 * @param indexCategory
	 * @return
	 */
	protected Document clearDocument(Document document,IndexCategory indexCategory) {
		// Null document or category returns the argument unchanged.
		if(document == null || indexCategory == null)
			return document;
		int len = 0;
		// Removes configured file fields by name; Lucene's removeField drops the first field with
		// that name per call.
		List<IndexFieldCfg> indexFieldCfg = indexCategory.getIndexFieldCfg().get(Constant.FILE_INDEX_FIELD_CFG_KEYNAME);
		if(indexFieldCfg != null) {
			len = indexFieldCfg.size();
			for(int i=0; i<len; i++) {
				IndexFieldCfg cfg = indexFieldCfg.get(i);
				if(cfg == null) continue;
				document.removeField(cfg.getIndexfieldname());
			}
		}
		// Same removal for the database field list, reusing len.
		indexFieldCfg = indexCategory.getIndexFieldCfg().get(Constant.DB_INDEX_FIELD_CFG_KEYNAME);
		if(indexFieldCfg != null) {
			len = indexFieldCfg.size();
			for(int i=0; i<len; i++) {
				IndexFieldCfg cfg = indexFieldCfg.get(i);
				if(cfg == null) continue;
				document.removeField(cfg.getIndexfieldname());
			}
		}
		// Also strips the fixed system fields this class and its subclasses add, so a reused
		// Document starts empty of them.
		document.removeField(SystemContext.getSysParameter("IndexFieldDefaultContent"));
		document.removeField(SystemContext.getSysParameter("AdditionalFilePathFieldName"));
		document.removeField(SystemContext.getSysParameter("IndexFieldCategoryID"));
		document.removeField(SystemContext.getSysParameter("IndexFieldFormAttach"));
		document.removeField(SystemContext.getSysParameter("RelationAttIndexField"));
		document.removeField(SystemContext.getSysParameter("FileFromManualCfgPath"));
		document.removeField(SystemContext.getSysParameter("IndexDocumentIdentity"));
		document.removeField(SystemContext.getSysParameter("FileFieldAttributeName"));
		document.removeField(SystemContext.getSysParameter("FileFieldAttributePath"));
		return document;
	}
	
	/**
	 * 获取解析失败记录的内容
	 * @param dr
	 * @return
	 */
	protected String getErrorContent(DataRow dr) {
		// Each column is prefixed with "|"; a row holding a and b gives "|a|b", and a null row
		// gives "".
		StringBuffer content = new StringBuffer();
		if(dr != null) {
			for(int i=0; i<dr.length(); i++) {
				content.append("|"+dr.getString(i));
			}
		}
		return content.toString();
	}

	/**
	 * getDocumentContent 获取解析失败记录的内容
	 * @param doc
	 * @return
	 */
	protected String getDocumentContent(Document doc) {
		StringBuffer content = new StringBuffer();
		if(doc != null) {
			List<Fieldable> fields = doc.getFields();
			String fieldname = null;
			String fieldvalue = null;
			if(fields != null) {
				for(int i=0; i<fields.size(); i++) {
					fieldname = fields.get(i).name();
					// The bulky default content field is left out of the log text.
					if(SystemContext.getSysParameter("IndexFieldDefaultContent").equals(fieldname))
						continue;
					// doc.get returns the first stored value for the name, so unstored fields come
					// back null and are skipped, and repeated names print the same value again.
					// Example output: "title:x|id:5|".
					fieldvalue = doc.get(fieldname);
					if(!"".equals(StringUtils.checkNullString(fieldvalue))) {
						content.append(fieldname+":"+fieldvalue+"|");
					}
				}
			}
		}
		return content.toString();
	}
	
	/**
	 * addAttachField 增加外挂附件
	 * @param document
	 * @param fieldValue
	 * @return
	 */
	protected Document addAttachField(Document document, DataRow fieldValue) {
		if(docAttachmentChecker != null) {
			// Attachment descriptors come from the row itself and are serialized to XML before
			// indexing.
			List<AttachmentInfo> attachInfos = docAttachmentChecker.getAttachInfo(fieldValue);   //获取元素数据中附件信息
			String attachInfoStr = AttachmentInfo.constructXml(attachInfos);
			// A null XML result adds nothing.
			if(attachInfoStr != null) {
				// The shared FormAttachField object is overwritten and added, so its value belongs
				// to the latest call.
				FormAttachField.setValue(attachInfoStr);
				document.add(FormAttachField);
			}
		}
		return document;
	}
	
	/**
	 * addRelationAttField 增加关联对象的附件
	 * @param indexCategory
	 * @param document
	 * @param fieldValue
	 * @return
	 * @throws IOException
	 */
	protected Document addRelationAttField(IndexCategory indexCategory,Document document,DataRow fieldValue) throws IOException {
		if(relationAttUtil == null || indexCategory == null || document == null)
			return document;
		// Without a configured temp path nothing is extracted.
		String tempPath = FileUtil.getFTRTempPath();
		if(tempPath == null)
			return document;
		// A fresh UUID subdirectory per call keeps one extraction's unpacked files apart from
		// another's.
		String attTempPath = tempPath+File.separator+UUIDGenerator.getUUIDoffSpace();
		File tempDir = new File(attTempPath);
		if(!tempDir.exists())
			tempDir.mkdirs();
		String attText = relationAttUtil.getSourceStr(indexCategory, fieldValue, attTempPath);  //获取关联对象附件内容
		// Deletes only this call's subdirectory once the relation attachment text has been read;
		// other extractions keep theirs.
		FileUtil.deleteFile(attTempPath);  //删除解压目录文件
		// Empty text adds nothing; the temp directory has already been removed at this point.
		if(attText == null || "".equals(attText))
			return document;
		// Highlight mode writes the text to a file under the category's highlight path, indexes
		// the file's contents unstored, and stores that file path instead of the text.
		if(indexCategory.getIsAddHLTText() == 1L) {
			String hltPath = indexCategory.getHLTTextPath(); // 附加路径
			// No highlight path configured means the text is dropped.
			if(hltPath == null || "".equals(hltPath))
				return document;
			// Falls back to the default extractor when no extractor was set.
			if(docExtractor == null)
				docExtractor = new FileSourceExtractorImpl();
			// The returned path replaces hltPath and is what gets read back and recorded.
			hltPath = docExtractor.savePureTxtAsFile(attText, hltPath, FileUtil.getUUIDFileName()); //将内容保存到制定的目录下
			// Created for each document, so each branch keeps its own Store setting.
			RelationAttField = new Field(SystemContext.getSysParameter("RelationAttIndexField"), "",Field.Store.NO, Field.Index.ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS);
			RelationAttField.setValue(FileUtil.readFile(hltPath));
			document.add(RelationAttField);
			HLTFilePathField.setValue(hltPath);
			document.add(HLTFilePathField);
		}else {
			// Without highlight mode the relation text is stored directly in the index.
			RelationAttField = new Field(SystemContext.getSysParameter("RelationAttIndexField"), "",Field.Store.YES, Field.Index.ANALYZED, Field.TermVector.WITH_POSITIONS_OFFSETS);
			RelationAttField.setValue(attText);
			document.add(RelationAttField);
		}
		return document;
	}
	
	/**
	 * setNumericFieldValue 根据类型给NumericField设值
	 * @param numericType
	 * @param field
	 * @param value
	 * @return 是否设了值；空值或非数字时为false，该行不应加入此字段
	 */
	protected boolean setNumericFieldValue(String numericType, NumericField field, String value) {
		// A null field returns false without attempting a parse.
		if(field == null)
			return false;
		try {
			// Type names match case-insensitively; an unknown type takes the same false path as a
			// bad number.
			if(Constant.NUMERIC_FIELD_INTEGER.equalsIgnoreCase(numericType))
				field.setIntValue(Integer.valueOf(value));
			else if(Constant.NUMERIC_FIELD_LONG.equalsIgnoreCase(numericType))
				field.setLongValue(Long.valueOf(value));
			else if(Constant.NUMERIC_FIELD_FLOAT.equalsIgnoreCase(numericType))
				field.setFloatValue(Float.valueOf(value));
			else if(Constant.NUMERIC_FIELD_DOUBLE.equalsIgnoreCase(numericType))
				field.setDoubleValue(Double.valueOf(value));
			else
				throw new NumberFormatException();
		}catch(NumberFormatException ne) {
			// Example: type "long" with "12a" fails to parse and returns false, while "42" sets 42
			// and returns true.
			return false;
		}
		return true;
	}
	
	/**
	 * clearParsedField 清空已保存在内存中的缓存定义字段
	 */
	protected void clearParsedField() {
		// Drops the list held in parsedField.
		this.parsedField = null;
	}
	/**
	 * setIFileSourceExtractor 设置文件转换器
	 * @param docExtractor
	 */
	public void setIFileSourceExtractor(IFileSourceExtractor docExtractor) {
		// Replaces the extractor; if this is never called, addRelationAttField creates
		// FileSourceExtractorImpl on first need.
		this.docExtractor = docExtractor;
	}
	/**
	 * setDbConverter 设置数据转换器
	 * @param dbConverter
	 */
	public void setDbConverter(IDBSourceExtractor dbConverter) {
		// Holds the database extractor for subclasses; nothing in this class calls it.
		this.dbConverter = dbConverter;
	}
}
