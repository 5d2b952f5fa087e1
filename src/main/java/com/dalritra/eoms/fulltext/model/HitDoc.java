/*
 * Immutable value for one hit, carrying ready-made HTML fragments and the link for rendering;
 * every field is set only through the constructor.
 */
package com.dalritra.eoms.fulltext.model;

/**
 * 检索结果页面上的一条命中记录
 */
public class HitDoc {
	private String id;
	private String title;//高亮后的标题html
	private String content;//内容区html
	private String mustItem;//必显项html
	private String href;//文档链接

	public HitDoc(String id, String title, String content, String mustItem, String href) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.mustItem = mustItem;
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getMustItem() {
		return mustItem;
	}

	public String getHref() {
		return href;
	}
}
