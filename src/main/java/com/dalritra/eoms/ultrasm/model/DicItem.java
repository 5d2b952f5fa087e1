/*
 * Mutable bean for one dictionary entry, filled from the divalue and diname columns of
 * BS_T_SM_DICITEM.
 */
package com.dalritra.eoms.ultrasm.model;

/**
 * 数据字典项
 */
public class DicItem {
	private String divalue;//字典编码
	private String diname;//字典名称

	public String getDivalue() {
		return divalue;
	}

	public void setDivalue(String divalue) {
		this.divalue = divalue;
	}

	public String getDiname() {
		return diname;
	}

	public void setDiname(String diname) {
		this.diname = diname;
	}
}
