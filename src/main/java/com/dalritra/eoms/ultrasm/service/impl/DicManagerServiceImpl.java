/*
 * Reads the items of one dictionary type from BS_T_SM_DICITEM in ordernum order and copies each
 * row into a DicItem.
 */
package com.dalritra.eoms.ultrasm.service.impl;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.ultrasm.model.DicItem;
import com.dalritra.eoms.ultrasm.service.DicManagerService;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典管理服务：字典项读自BS_T_SM_DICITEM，在applicationContext.xml中定义为dicManagerService。
 */
public class DicManagerServiceImpl implements DicManagerService {

	public List<DicItem> getDicItemByDicType(String dicType) {
		List<DicItem> items = new ArrayList<DicItem>();
		DataTable dt = new QueryAdapter().executeQuery(
				"select divalue,diname from BS_T_SM_DICITEM where dictype = ? order by ordernum", new Object[]{dicType});
		// QueryAdapter returns null when the query fails; this counts as zero rows, so the result
		// is an empty list and callers cannot tell a failure from an unknown type.
		int len = dt == null ? 0 : dt.length();
		for (int i = 0; i < len; i++) {
			DataRow row = dt.getDataRow(i);
			DicItem item = new DicItem();
			item.setDivalue(row.getString("divalue"));
			item.setDiname(row.getString("diname"));
			items.add(item);
		}
		return items;
	}
}
