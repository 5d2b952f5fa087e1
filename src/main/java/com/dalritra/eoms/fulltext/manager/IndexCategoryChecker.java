/*
 * Ensures, before indexes load, that a category's directories exist and creates any missing ones.
 * The highlight text directory is checked only when the category's highlight flag is 1. The
 * category must then have index paths and one flagged current, and that directory is created if
 * absent. Any missing configuration or failed creation is logged and returns false.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexPath;

import java.io.File;
import java.util.List;

//作用:负责完成索引加载前的索引类别检查
public class IndexCategoryChecker {

	/**
	 * 检查索引路径:检查高亮文本路径以及当前索引路径是否存在,不存在则自动创建,创建失败返回false
	 * 
	 * @param indexCategory
	 * @return
	 */
	public boolean checkPath(IndexCategory indexCategory) {
		if (indexCategory.getIsAddHLTText() == 1L) {
			String filePath = StringUtils.checkNullString(indexCategory.getHLTTextPath());
			File tempFile = new File(filePath);
			if (!tempFile.exists()) {
				RecordLog.printLog("[FTR-INFO]正在为索引类别{"
						+ indexCategory.getDisplayName() + "}创建高亮文本路径："
						+ filePath, 3);
				try {
					FileUtil.createDir(filePath);
					RecordLog.printLog("[FTR-INFO]创建完成.", 3);
				} catch (Exception e) {
					RecordLog.printLog("[FTR-ERROR]创建失败.", 1);
					e.printStackTrace();
					// A highlight directory failure returns before the index path is examined.
					return false;
				}
			}
		}

		List<IndexPath> tempIndexPath = indexCategory.getIndexPath();
		if (tempIndexPath == null || tempIndexPath.size() == 0) {
			RecordLog.printLog("[FTR-ERROR]没有为索引类别{"
					+ indexCategory.getDisplayName() + "}配置索引路径.", 1);
			return false;
		}
		IndexPath currentPath = null;
		// The first path flagged 1 wins; any later current flags are ignored.
		for (IndexPath indexPath : tempIndexPath) {
			if (indexPath.getIscurrentpath() == 1L) {
				currentPath = indexPath;
				break;
			}
		}
		if (currentPath == null) {
			RecordLog.printLog("[FTR-ERROR]没有为索引类别{"
					+ indexCategory.getDisplayName() + "}配置当前索引路径.", 1);
			return false;
		}
			
		String indexPath = StringUtils.checkNullString(currentPath.getPath());
		File tempFile = new File(indexPath);
		// Only the current path is created; other configured paths are not touched.
		if (!tempFile.exists()) {
			RecordLog.printLog("[FTR-INFO]正在为索引类别{"
					+ indexCategory.getDisplayName() + "}创建索引路径："
					+ indexPath, 3);
			try {
				FileUtil.createDir(indexPath);
				RecordLog.printLog("[FTR-INFO]创建完成.", 3);
			} catch (Exception e) {
				RecordLog.printLog("[FTR-ERROR]创建失败.", 1);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
