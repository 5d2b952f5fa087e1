/*
 * Stand-in for the muCommander file API, which no package registry serves.
 */
package com.mucommander.file;

import java.io.File;

public class FileFactory {

	public static AbstractFile getFile(String path) {
		return new AbstractFile(new File(path));
	}
}
