/*
 * Contract that maps one data row to the attachment descriptions belonging to it.
 */
package com.dalritra.eoms.fulltext.common.util.interfaces;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.fulltext.model.AttachmentInfo;

import java.util.List;

public interface IDocumentAttachment {
	List<AttachmentInfo> getAttachInfo(DataRow dr);
}
