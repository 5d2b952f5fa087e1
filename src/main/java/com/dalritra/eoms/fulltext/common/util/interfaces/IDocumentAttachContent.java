package com.dalritra.eoms.fulltext.common.util.interfaces;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.fulltext.model.IndexCategory;

/**
 * Supplies the source text for one named attachment of a row in an index category.
 */
public interface IDocumentAttachContent {
	/**
	 * 
	 * @param indexCategory =》索引领域
	 * @param fieldValues  =》本次索引对应的数据表行
	 * @param attachfileName =》附件真实名称
	 */
	String getSourceStr(IndexCategory indexCategory , DataRow fieldValues,String attachfileName);
}
