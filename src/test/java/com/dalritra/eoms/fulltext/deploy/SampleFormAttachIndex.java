package com.dalritra.eoms.fulltext.deploy;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.fulltext.common.util.interfaces.AFormAttachIndex;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;

import java.util.List;

/** A deployer's form attachment indexer: the text is the row's large field body. */
public class SampleFormAttachIndex extends AFormAttachIndex {
	protected String getBlobContent(List<IndexFieldCfg> indexFieldCfg, DataRow fieldValue) {
		return fieldValue.getString("body");
	}
}
