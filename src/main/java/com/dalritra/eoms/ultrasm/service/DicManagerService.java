package com.dalritra.eoms.ultrasm.service;

import com.dalritra.eoms.ultrasm.model.DicItem;

import java.util.List;

/**
 * 数据字典管理服务
 */
public interface DicManagerService {
	/**
	 * @param dicType 字典类型
	 * @return 该类型的字典项
	 */
	List<DicItem> getDicItemByDicType(String dicType);
}
