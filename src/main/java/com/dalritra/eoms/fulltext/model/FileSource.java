/*
 * Describes one file-based index source as a bean: a key, a numeric code for where the data comes
 * from, a path or class name matching that code, and a custom-source flag.
 */
package com.dalritra.eoms.fulltext.model;

/**
 * 全文导航的文件源类
 * 
 * 包含： 单文件 和 多文件集合
 * 
 * 数据总是通过扫描一个目录获得
 * 
 * 
 *
 */
public class FileSource extends AbstractIndexSource{

	private String pid;//唯一标识号(主键)
	private long dataFrom;//数据来源 1:单文件 2:目录级别  4:自定义类 8:动态创建的文件(或点对点)
	/**
	 * 根据源所属的具体类而定:
	 * 单文件:则为完整的文件路径 
	 * 目录级别:则为完整的目录路径
	 * 自定义类：为类名
	 */
	private String sourceInfo;
	private long isCustomSource;//'是否自定义源0,非自定义源1,自定义源',
	
	public FileSource(){
		
	}

	/**
	 * dataFrom and isCustomSource are both longs, so passing them in the wrong order compiles
	 * without complaint.
	 */
	public FileSource(String pid, long dataFrom, String sourceInfo,long isCustomSource) {
		super();
		this.pid = pid;
		this.dataFrom = dataFrom;
		this.sourceInfo = sourceInfo;
		this.isCustomSource=isCustomSource;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}


	public long getDataFrom() {
		return dataFrom;
	}

	public void setDataFrom(long dataFrom) {
		this.dataFrom = dataFrom;
	}

	public String getSourceInfo() {
		return sourceInfo;
	}

	public void setSourceInfo(String sourceInfo) {
		this.sourceInfo = sourceInfo;
	}

	public long getIsCustomSource() {
		return isCustomSource;
	}

	public void setIsCustomSource(long isCustomSource) {
		this.isCustomSource = isCustomSource;
	}

}
