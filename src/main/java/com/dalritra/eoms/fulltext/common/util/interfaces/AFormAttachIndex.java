/*
 * Builds a Lucene document for one database row whose text comes from a subclass through
 * getBlobContent. constructFileDocument clears the document and reads the row's column for each
 * file field config. It then gets the content and, when the category asks for it, writes the
 * content to a plain-text file and reads it back. Finally it fills the pre-built fields held in
 * the inherited parsedField list and adds them to the document. It returns null instead of a
 * document when the content or the plain-text file can't be produced.
 */
package com.dalritra.eoms.fulltext.common.util.interfaces;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.common.core.util.UUIDGenerator;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.manager.MaintainIndexFile;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.AbstractField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;

public abstract class AFormAttachIndex extends MaintainIndexFile{
	@SuppressWarnings("unchecked")
	public Document constructFileDocument(Document document, File file,IndexCategory indexCategory, DataRow fieldValue) throws Exception {
		// parsedField and the file field configs are read in parallel by index i; parsedField
		// ends with the content field, which has no config of its own.
		List<AbstractField> field = parsedField;
		document = clearDocument(document, indexCategory);
		List<IndexFieldCfg> indexFieldCfg = indexCategory.getIndexFieldCfg().get(Constant.FILE_INDEX_FIELD_CFG_KEYNAME);
		IndexFieldCfg currentCfg = null;	
		// Holds one column value per config, in config order, looked up by each config's SQL
		// field name; a NULL column is empty text.
		List<String> fieldValueList = new ArrayList<String>();
		for(int j=0;j<indexFieldCfg.size();j++){
			currentCfg = indexFieldCfg.get(j);
			fieldValueList.add(StringUtils.checkNullString(fieldValue.getString(currentCfg.getSqlfieldname())));
		}
		AbstractField currentField = null;
		// The UUID only names the plain-text file written below when getIsAddHLTText is 1.
		String fileUUID = UUIDGenerator.getUUID();	
		String content = getBlobContent(indexFieldCfg,fieldValue);
		// A null content means the row yields no document, so the caller gets null rather than a
		// half-filled document.
		if(content==null)
			return null;
		String pureTxtPath = null;
		if(indexCategory.getIsAddHLTText()==1){
			// The file is named UUID plus the AdditionalFileNameSuffix parameter, under the
			// category's HLT text path; the text indexed afterwards is what is read back from that
			// file, so the index and the file hold the same text.
			pureTxtPath = docExtractor.savePureTxtAsFile(content, indexCategory.getHLTTextPath( ), fileUUID+SystemContext.getSysParameter("AdditionalFileNameSuffix"));
			if(pureTxtPath==null)
				return null;
			content = FileUtil.readFile(pureTxtPath);
		}
		for (int i = 0; i < field.size(); i++) {
			currentField = field.get(i);			
			// Only the field whose name equals the IndexFieldDefaultContent parameter takes the
			// content; every other field takes the config and column value at the same index i.
			if (SystemContext.getSysParameter("IndexFieldDefaultContent").equals(
							currentField.name())) {
				if (null != content) {					
					((Field) currentField).setValue(content);
					document.add(currentField);
				}				
			}else {
				// This relies on parsedField listing its non-content fields in the same order as
				// the file field configs.
				currentCfg = indexFieldCfg.get(i);
				// A non-empty numericfield marks a numeric field, which must be a NumericField in
				// parsedField; when setNumericFieldValue returns false, the field is left out of
				// the document.
				if(currentCfg.getNumericfield()!=null&&!"".equals(currentCfg.getNumericfield())){
					if(!setNumericFieldValue(currentCfg.getNumericfield(),(NumericField)currentField,fieldValueList.get(i)))
						continue;
				}else{
					((Field)currentField).setValue(fieldValueList.get(i));
				}
				document.add(currentField);
			}			
		}
		// Records the path of the plain-text file in its own field, only when that file was
		// written above.
		if(indexCategory.getIsAddHLTText()==1){
			HLTFilePathField.setValue(pureTxtPath);
			document.add(HLTFilePathField );
		}
		// Every document built here carries the category pid, whatever the row holds.
		IndexCategoryField.setValue(indexCategory.getPid( ));
		document.add(IndexCategoryField);	
		return document;
	}
	
	/**
	 * Subclasses return the text to index for the row; returning null makes constructFileDocument
	 * return null.
	 */
	protected abstract String getBlobContent(List<IndexFieldCfg> indexFieldCfg,DataRow fieldValue);
}
