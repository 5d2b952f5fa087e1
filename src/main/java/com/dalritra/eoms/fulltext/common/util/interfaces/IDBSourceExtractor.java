/*
 * Contract for reading rows of a named table for the given field configs and time range, and for
 * reworking an extracted table against those configs.
 */
package com.dalritra.eoms.fulltext.common.util.interfaces;

import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;

import java.util.List;

public interface IDBSourceExtractor {
	DataTable extractDBData(String tableName,List<IndexFieldCfg> fieldCfg,long startTime,long endTime, int minRows,int maxRows);
	DataTable resolveData(DataTable dataTable,List<IndexFieldCfg> fieldCfg);
}
