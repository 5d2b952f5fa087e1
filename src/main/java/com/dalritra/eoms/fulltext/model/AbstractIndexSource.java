package com.dalritra.eoms.fulltext.model;

/**
 * 所有源实体类的父类
 * 
 */
public abstract class AbstractIndexSource {
	
}
