/*
 * Bean holding how an index category's search results are shown: page and template addresses, a
 * column count, an attachment link and per-field layout entries.
 */
package com.dalritra.eoms.fulltext.model;

import java.util.List;

/**
 * 全文导航的显示附加信息类
 * 
 *
 */
public class DisplayModel{
	
	private String pid;
	private String modelName;//显示页面的地址URL
	private String docURL;//页面模版的URL
	/**
	 * Stored as a long with no range check, so zero or negative values are accepted.
	 */
	private long columns;//结果页面列数
	private String attachlink;//附件页面链接
	/**
	 * Per-field layout list. It is null until set, and the list passed to the setter is kept as
	 * the same reference.
	 */
	private List<FieldSpanInfo> fldspaninfo;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDocURL() {
		return docURL;
	}

	public void setDocURL(String docURL) {
		this.docURL = docURL;
	}

	public long getColumns() {
		return columns;
	}

	public void setColumns(long columns) {
		this.columns = columns;
	}

	public String getAttachlink() {
		return attachlink;
	}

	public void setAttachlink(String attachlink) {
		this.attachlink = attachlink;
	}

	public List<FieldSpanInfo> getFldspaninfo() {
		return fldspaninfo;
	}

	public void setFldspaninfo(List<FieldSpanInfo> fldspaninfo) {
		this.fldspaninfo = fldspaninfo;
	}
	
}
