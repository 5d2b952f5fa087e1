/*
 * Stand-in for the muCommander RAR support, which no package registry serves: reads the entries
 * of a RAR archive through junrar.
 */
package com.mucommander.file.impl.rar;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.mucommander.file.AbstractFile;
import com.mucommander.file.ArchiveEntry;
import com.mucommander.file.ArchiveEntryIterator;

import java.io.IOException;
import java.io.InputStream;

public class RarArchiveFile {
	private final AbstractFile file;

	public RarArchiveFile(AbstractFile file) {
		this.file = file;
	}

	public ArchiveEntryIterator getEntryIterator() throws IOException {
		final Archive archive;
		try {
			archive = new Archive(file.getFile());
		} catch (RarException e) {
			throw new IOException(e);
		}
		return new RarEntryIterator(archive);
	}

	/**
	 * @param iterator the iterator that returned entry, whose archive is still open
	 */
	public InputStream getEntryInputStream(ArchiveEntry entry, ArchiveEntryIterator iterator) throws IOException {
		return ((RarEntryIterator) iterator).archive.getInputStream((FileHeader) entry.getEntryObject());
	}

	private static class RarEntryIterator implements ArchiveEntryIterator {
		private final Archive archive;

		RarEntryIterator(Archive archive) {
			this.archive = archive;
		}

		public ArchiveEntry nextEntry() {
			FileHeader header = archive.nextFileHeader();
			if (header == null) {
				return null;
			}
			return new ArchiveEntry(header.getFileName().replace('\\', '/'), header.isDirectory(), header);
		}

		public void close() throws IOException {
			archive.close();
		}
	}
}
