/*
 * Bean describing how one index field is laid out on a result page: its field key, column width,
 * sort number, label position and display area, with every value except the key held as a long.
 */
package com.dalritra.eoms.fulltext.model;

/**
 * 索引配置表
 *
 */
public class FieldSpanInfo {

	private String indexfieldid;//字段标识
	private long cols;//列宽度(按照12列)
	private long ordernum;//字段顺序号码
	private long fieldposition;//标签顺序
	private long displayzone;//显示区域
	
	/**
	 * Four long parameters follow the key in the order cols, ordernum, fieldposition, displayzone.
	 * Swapping two of them still compiles, so callers must keep this order.
	 */
	public FieldSpanInfo(String indexfieldid, long cols, long ordernum,
			long fieldposition, long displayzone) {
		super();
		this.indexfieldid = indexfieldid;
		this.cols = cols;
		this.ordernum = ordernum;
		this.fieldposition = fieldposition;
		this.displayzone = displayzone;
	}

	public FieldSpanInfo(){
		
	}

	public String getIndexfieldid() {
		return indexfieldid;
	}

	public void setIndexfieldid(String indexfieldid) {
		this.indexfieldid = indexfieldid;
	}

	public long getCols() {
		return cols;
	}

	public void setCols(long cols) {
		this.cols = cols;
	}

	public long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(long ordernum) {
		this.ordernum = ordernum;
	}

	public long getFieldposition() {
		return fieldposition;
	}

	public void setFieldposition(long fieldposition) {
		this.fieldposition = fieldposition;
	}

	public long getDisplayzone() {
		return displayzone;
	}

	public void setDisplayzone(long displayzone) {
		this.displayzone = displayzone;
	}
	
}
