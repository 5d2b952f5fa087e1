/*
 * Mutable bean for one field's indexing setup. Its property names match the columns of
 * BS_T_FTR_INDEXFIELDCFG, and the yes/no settings are longs holding 1 or 0 rather than booleans,
 * as the test rows store them.
 */
package com.dalritra.eoms.fulltext.model;

/**
 * 索引字段配置
 */
public class IndexFieldCfg {

	private String pid;//唯一标识号(主键)
	private String indextypeid;//所属索引类别
	private String sqlfieldname;//SQL结果字段名
	private String indexfieldname;//索引字段名
	private String displayname;//显示名
	private long fieldtype;//数据类型：1文本 2数字 3日期 4数据字典 5字典SQL 6手动字典
	/**
	 * The test rows use "2" (two decimals) for type 2, yyyy-MM-dd for type 3, the dictionary type
	 * ftr_status for type 4, a select returning divalue and diname for type 5, and an inline list
	 * "1：开；2：关" for type 6.
	 */
	private String fieldtypedata;//数据类型的附加信息(小数位数、日期格式、字典类型等)
	/**
	 * The three flags are independent: the test rows store fpath without indexing it and store
	 * amount without indexing it.
	 */
	private long isstore;//是否保存
	private long isindex;//是否索引
	private long isanalyze;//是否分词
	private long isdisplay;//是否显示
	private long istitle;//是否标题
	private long iskeyfield;//是否关键字段
	/**
	 * Orders the fields within a category; the test rows number them from 0 upward for each
	 * source.
	 */
	private long ordernum;//顺序号
	private long sourcetype;//来源：1数据库 2文件
	/**
	 * The test rows set Integer for prio fields and leave it null elsewhere, so null is an
	 * expected value.
	 */
	private String numericfield;//数字字段类型：Integer/Long/Float/Double

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getIndextypeid() {
		return indextypeid;
	}

	public void setIndextypeid(String indextypeid) {
		this.indextypeid = indextypeid;
	}

	public String getSqlfieldname() {
		return sqlfieldname;
	}

	public void setSqlfieldname(String sqlfieldname) {
		this.sqlfieldname = sqlfieldname;
	}

	public String getIndexfieldname() {
		return indexfieldname;
	}

	public void setIndexfieldname(String indexfieldname) {
		this.indexfieldname = indexfieldname;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public long getFieldtype() {
		return fieldtype;
	}

	public void setFieldtype(long fieldtype) {
		this.fieldtype = fieldtype;
	}

	public String getFieldtypedata() {
		return fieldtypedata;
	}

	public void setFieldtypedata(String fieldtypedata) {
		this.fieldtypedata = fieldtypedata;
	}

	public long getIsstore() {
		return isstore;
	}

	public void setIsstore(long isstore) {
		this.isstore = isstore;
	}

	public long getIsindex() {
		return isindex;
	}

	public void setIsindex(long isindex) {
		this.isindex = isindex;
	}

	public long getIsanalyze() {
		return isanalyze;
	}

	public void setIsanalyze(long isanalyze) {
		this.isanalyze = isanalyze;
	}

	public long getIsdisplay() {
		return isdisplay;
	}

	public void setIsdisplay(long isdisplay) {
		this.isdisplay = isdisplay;
	}

	public long getIstitle() {
		return istitle;
	}

	public void setIstitle(long istitle) {
		this.istitle = istitle;
	}

	public long getIskeyfield() {
		return iskeyfield;
	}

	public void setIskeyfield(long iskeyfield) {
		this.iskeyfield = iskeyfield;
	}

	public long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(long ordernum) {
		this.ordernum = ordernum;
	}

	public long getSourcetype() {
		return sourcetype;
	}

	public void setSourcetype(long sourcetype) {
		this.sourcetype = sourcetype;
	}

	public String getNumericfield() {
		return numericfield;
	}

	public void setNumericfield(String numericfield) {
		this.numericfield = numericfield;
	}
}
