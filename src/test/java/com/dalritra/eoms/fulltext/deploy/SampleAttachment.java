/*
 * Reports one attachment per row, named with the row's "title" plus ".doc", with an "id" parameter
 * that carries the row's "pid".
 */
package com.dalritra.eoms.fulltext.deploy;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.fulltext.common.util.interfaces.IDocumentAttachment;
import com.dalritra.eoms.fulltext.model.AttachmentInfo;

import java.util.Collections;
import java.util.List;

/** A deployer's attachment list: one attachment per row, named after its title. */
public class SampleAttachment implements IDocumentAttachment {
	public List<AttachmentInfo> getAttachInfo(DataRow dr) {
		AttachmentInfo info = new AttachmentInfo();
		info.setName(dr.getString("title") + ".doc");
		info.addParam("id", dr.getString("pid"));
		// Collections.singletonList returns an immutable list, so callers cannot add to it.
		return Collections.singletonList(info);
	}
}
