/*
 * Bean pairing a key with the storage path of a manually produced file, set through the
 * two-argument constructor or the setters.
 */
package com.dalritra.eoms.fulltext.model;

/**
 * 手工生成文件的实体类
 * 
 *
 */
public class ManualFile{
	private String pid;
	private String storepath;//存放路径
	
	public ManualFile(){
		
	}
	
	public ManualFile(String pid,String storepath){
		this.pid=pid;
		this.storepath=storepath;
	}
	
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getStorepath() {
		return storepath;
	}
	public void setStorepath(String storepath) {
		this.storepath = storepath;
	}
	
}
