package com.dalritra.eoms.fulltext.deploy;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.fulltext.common.util.interfaces.ICustomFileSourceCreater;
import com.dalritra.eoms.fulltext.model.IndexCategory;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** A deployer's file creator: writes the row's code into a text file that is deleted after use. */
public class SampleFileCreater implements ICustomFileSourceCreater {
	public File getRealFile(DataRow fieldValue, IndexCategory indexCategory, String constructFilePath) {
		File file = new File(constructFilePath, fieldValue.getString("pid") + ".txt");
		try {
			FileUtils.writeStringToFile(file, "created from " + fieldValue.getString("code"), "UTF-8");
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	public boolean deleteFileAfterUsed() {
		return true;
	}
}
