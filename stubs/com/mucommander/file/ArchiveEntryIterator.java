/*
 * Stand-in for the muCommander file API, which no package registry serves: walks the entries of
 * an open archive, which close() releases.
 */
package com.mucommander.file;

import java.io.Closeable;
import java.io.IOException;

public interface ArchiveEntryIterator extends Closeable {
	/**
	 * @return the next entry, or null after the last one
	 */
	ArchiveEntry nextEntry() throws IOException;
}
