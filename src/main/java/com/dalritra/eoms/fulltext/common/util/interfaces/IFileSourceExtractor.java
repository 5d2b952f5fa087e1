/*
 * Contract for pulling name-to-text pairs out of a file and for writing plain text to a file whose
 * path it returns.
 */
package com.dalritra.eoms.fulltext.common.util.interfaces;

import java.util.Map;

public interface IFileSourceExtractor {
	Map<String,String> extract(String filePath, boolean deleteOriginalTmpFile,String fileUUID,String charset);
	String savePureTxtAsFile(String pureText,String pureTxtDir, String pureTxtFileName);
}
