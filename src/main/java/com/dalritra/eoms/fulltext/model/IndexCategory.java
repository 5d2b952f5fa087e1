/*
 * Groups everything configured for one index category: its index paths, field configurations per
 * path, file and database sources, and display settings. It also holds a parent ID, a display
 * order, highlight-text options and the names of helper classes for attachments and dynamic files.
 * It is a plain bean whose fields are all filled and read through setters and getters. Collections
 * are stored by reference without copying.
 */
package com.dalritra.eoms.fulltext.model;

import java.util.List;
import java.util.Map;

/**
 * 索引配置表
 * 
 *
 */
public class IndexCategory {

	private String pid;
	private List<IndexPath> indexPath;
	/**
	 * Key ： 索引路径主键-扫描范围
	 * value: 对应索引路径的配置 
	 */
	private Map<String,List<IndexFieldCfg>> indexFieldCfg;
	private List<FileSource> fileSource;
	/**
	 * A category may carry file sources, database sources or both, and either list is null when
	 * not set.
	 */
	private List<DBSource> dbSource;
	/**	'显示名',	 */
	private String displayName;
	/**	'父ID',	 */
	private String parentID;
	/**显示列表型*/
	private DisplayModel displayModel;
	/**是否物理路径 0,是,1否**/
	private long isPhysical;
	/**是否生成高亮而提取的文本:0提取 1否**/
	private long isAddHLTText;
	/**生成高亮文件存放的路径**/
	private String HLTTextPath;
	/**显示顺序**/
	private long orderNum;
	
	/**
	 * These three fields hold class names as text; nothing here loads or checks them.
	 */
	private String attachinfoclass;//指定附件截取字段的工具类
	private String relationattclass;//关联附件创建类
	private String filesourcecreater;//用于创建动态文件的创建者
	 
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public List<IndexPath> getIndexPath() {
		return indexPath;
	}
	public void setIndexPath(List<IndexPath> indexPath) {
		this.indexPath = indexPath;
	}
	/**
	 * Values are lists of field configurations per index path key, and a key with no entry yields
	 * null from the map.
	 */
	public Map<String,List<IndexFieldCfg>> getIndexFieldCfg() {
		return indexFieldCfg;
	}
	public void setIndexFieldCfg(Map<String,List<IndexFieldCfg>> indexFieldCfg) {
		this.indexFieldCfg = indexFieldCfg;
	}
	public List<FileSource> getFileSource() {
		return fileSource;
	}
	public void setFileSource(List<FileSource> fileSource) {
		this.fileSource = fileSource;
	}
	public List<DBSource> getDbSource() {
		return dbSource;
	}
	public void setDbSource(List<DBSource> dbSource) {
		this.dbSource = dbSource;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public DisplayModel getDisplayModel() {
		return displayModel;
	}
	public void setDisplayModel(DisplayModel displayModel) {
		this.displayModel = displayModel;
	}
	/**
	 * The flags here are longs where 0 means yes, the opposite of the usual boolean reading.
	 */
	public long getIsAddHLTText() {
		return isAddHLTText;
	}
	public void setIsAddHLTText(long isAddHLTText) {
		this.isAddHLTText = isAddHLTText;
	}
	public String getHLTTextPath() {
		return HLTTextPath;
	}
	public void setHLTTextPath(String textPath) {
		HLTTextPath = textPath;
	}
	public long getIsPhysical() {
		return isPhysical;
	}
	public void setIsPhysical(long isPhysical) {
		this.isPhysical = isPhysical;
	}
	public long getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(long orderNum) {
		this.orderNum = orderNum;
	}
	public String getRelationattclass() {
		return relationattclass;
	}
	public void setRelationattclass(String relationattclass) {
		this.relationattclass = relationattclass;
	}
	public String getFilesourcecreater() {
		return filesourcecreater;
	}
	public void setFilesourcecreater(String filesourcecreater) {
		this.filesourcecreater = filesourcecreater;
	}
	public String getAttachinfoclass() {
		return attachinfoclass;
	}
	public void setAttachinfoclass(String attachinfoclass) {
		this.attachinfoclass = attachinfoclass;
	}
}
