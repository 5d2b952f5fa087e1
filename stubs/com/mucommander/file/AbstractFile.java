/*
 * Stand-in for the muCommander file API, which no package registry serves: a file on the local
 * disk.
 */
package com.mucommander.file;

import java.io.File;

public class AbstractFile {
	private final File file;

	AbstractFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
