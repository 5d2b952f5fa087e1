/*
 * Contract for fetching source rows between two times, within row-count bounds.
 */
package com.dalritra.eoms.fulltext.common.util.interfaces;

import com.dalritra.eoms.common.core.component.data.DataTable;

public interface ICustomDBSourceExtractor {
	DataTable getOriginalData(long startTime, long endTime, int minRows, int maxRows);
}
