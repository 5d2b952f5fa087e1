/*
 * Supplies the "manual" rows by handing off to DBSourceExtractorImpl with the "manual.rows"
 * source, but fails for one fixed start time so that tests can exercise an extraction error.
 */
package com.dalritra.eoms.fulltext.deploy;

import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.fulltext.Fixture;
import com.dalritra.eoms.fulltext.common.util.DBSourceExtractorImpl;
import com.dalritra.eoms.fulltext.common.util.interfaces.ICustomDBSourceExtractor;

/** A deployer's source of the "manual" rows whose database is down on 2021-09-02. */
public class SampleFlakySource implements ICustomDBSourceExtractor {
	public DataTable getOriginalData(long startTime, long endTime, int page, int pageSize) {
		// Only a window that starts exactly at that time throws. Any other window is read
		// normally.
		if (startTime == Fixture.secs("2021-09-02")) {
			throw new IllegalStateException("source database unavailable");
		}
		return new DBSourceExtractorImpl().extractDBData("manual.rows", null, startTime, endTime, page, pageSize);
	}
}
