/*
 * Stand-in for the muCommander file API, which no package registry serves: one entry of an
 * archive.
 */
package com.mucommander.file;

public class ArchiveEntry {
	private final String name;
	private final boolean directory;
	private final Object entryObject;

	public ArchiveEntry(String name, boolean directory, Object entryObject) {
		this.name = name;
		this.directory = directory;
		this.entryObject = entryObject;
	}

	/**
	 * @return the path of the entry inside the archive, with '/' as separator
	 */
	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return directory;
	}

	/**
	 * @return the archive library's own object for this entry
	 */
	public Object getEntryObject() {
		return entryObject;
	}
}
