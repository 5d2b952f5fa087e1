/*
 * Mutable holder for one search result page: paging counters, the hits on that page, related
 * keywords and one suggested keyword. Nothing here derives totalPage from totalRecord and
 * pageSize, so callers must keep the counters consistent; 25 records at 10 per page means 3 pages.
 */
package com.dalritra.eoms.fulltext.model;

import java.util.List;

/**
 * 检索分页信息及当前页结果
 */
public class Limit {
	private int pageSize;
	private int currentPage;
	private int totalRecord;
	private int totalPage;
	/**
	 * Null until set; holds only the current page's hits.
	 */
	private List<HitDoc> hitDoc;
	private List<String> relativeKeyword;
	private String suggestionKeyword;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<HitDoc> getHitDoc() {
		return hitDoc;
	}

	public void setHitDoc(List<HitDoc> hitDoc) {
		this.hitDoc = hitDoc;
	}

	public List<String> getRelativeKeyword() {
		return relativeKeyword;
	}

	public void setRelativeKeyword(List<String> relativeKeyword) {
		this.relativeKeyword = relativeKeyword;
	}

	public String getSuggestionKeyword() {
		return suggestionKeyword;
	}

	public void setSuggestionKeyword(String suggestionKeyword) {
		this.suggestionKeyword = suggestionKeyword;
	}
}
