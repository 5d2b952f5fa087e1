/*
 * Supplies the text indexed for a row's attachment: a fixed phrase followed by the row's "code"
 * value, ignoring the category and the attachment name.
 */
package com.dalritra.eoms.fulltext.deploy;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.fulltext.common.util.interfaces.IDocumentAttachContent;
import com.dalritra.eoms.fulltext.model.IndexCategory;

/** A deployer's related attachment text. */
public class SampleAttachContent implements IDocumentAttachContent {
	public String getSourceStr(IndexCategory indexCategory, DataRow fieldValues, String attachfileName) {
		return "attached manual for " + fieldValues.getString("code");
	}
}
