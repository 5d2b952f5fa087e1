/*
 * Immutable; both values come from the constructor, and any flag other than 1 means the path is
 * not the current one.
 */
package com.dalritra.eoms.fulltext.model;

/**
 * 索引类别的一个索引路径
 */
public class IndexPath {
	private String path;
	private long iscurrentpath;//是否当前路径：1是

	public IndexPath(String path, long iscurrentpath) {
		this.path = path;
		this.iscurrentpath = iscurrentpath;
	}

	public String getPath() {
		return path;
	}

	public long getIscurrentpath() {
		return iscurrentpath;
	}
}
