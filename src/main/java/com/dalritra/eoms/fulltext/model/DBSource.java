/*
 * Describes one database index source as a bean: a key, the alias of the SQL that supplies its
 * data, and a numeric custom-source flag, set through the constructor or the setters.
 */
package com.dalritra.eoms.fulltext.model;

/**
 * 全文导航的数据库源类
 * 
 * 每个类对应一张表
 * 
 * 数据库级别的数据源通过SqlName来控制
 * 只允许每个表对应1个SQL
 * 
 * 
 *
 */
public class DBSource extends AbstractIndexSource{

	private String pid;//唯一标识号(主键)
	private String sqlname;//'SQL的别名-如在配置文件中对应的别名',
	private long isCustomSource;//'是否自定义源0,非自定义源1,自定义源',
	
	public DBSource(){
		
	}

	/**
	 * No argument is checked, and nulls are stored as given.
	 */
	public DBSource(String pid, String sqlname,long isCustomSource) {
		super();
		this.pid = pid;
		this.sqlname = sqlname;
		this.isCustomSource=isCustomSource;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSqlname() {
		return sqlname;
	}

	public void setSqlname(String sqlname) {
		this.sqlname = sqlname;
	}

	public long getIsCustomSource() {
		return isCustomSource;
	}

	public void setIsCustomSource(long isCustomSource) {
		this.isCustomSource = isCustomSource;
	}

}
