package com.dalritra.eoms.fulltext.common.util.interfaces;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.fulltext.model.IndexCategory;

import java.io.File;

/**
 * Lets a category supply its own file for a row; deleteFileAfterUsed decides whether that file is
 * removed after indexing.
 */
public interface ICustomFileSourceCreater {
	/**
	 * <p>生成文件对象</p>
	 * @param fieldValue 索引文档对应数据库中的数据行
	 * @param indexCategory 索引类别信息
	 * @param constructFilePath 当前文件索引的路径
	 * @return 生成的文件对象
	 */
	File getRealFile(DataRow fieldValue,IndexCategory indexCategory,String constructFilePath);
	
	
	/**
	 * <p>表示生成的文件是否索引结束后被删除，会在索引后被删除返回true，否则false</p>
	 * @return 生成的文件是否在使用后被删除
	 */
	boolean deleteFileAfterUsed();
}
