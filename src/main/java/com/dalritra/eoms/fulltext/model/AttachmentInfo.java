/*
 * Carries one attachment field name and a map of string parameters, and turns lists of these into
 * an XML text and back. Callers fill an instance with setName and addParam (or setParams).
 * constructXml then writes each non-null entry as an attachment element with escaped name and
 * param pairs. parseXml reads attachment elements through XmlParser and JDOM and rebuilds one
 * instance per element, so the two static methods form a round trip.
 */
package com.dalritra.eoms.fulltext.model;

import com.dalritra.eoms.common.core.component.xml.XmlParser;
import com.dalritra.eoms.common.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * 附件截取字段信息
 * 
 */
public class AttachmentInfo {
	private String name;	//富客户端专用的附件字段名
	/**
	 * Stays null until addParam stores a first pair or setParams assigns a map. While it is null,
	 * constructXml leaves out the params element, and parseXml sets it to null for an attachment
	 * with no param children.
	 */
	private Map<String,String> params;
	
	public AttachmentInfo() {
		
	}
	
	/**
	 * 添加参数，附加检查
	 * @param name
	 * @param value
	 */
	public void addParam(String name,String value){
		// A pair with a null name or a null value is dropped without notice, so this method never
		// puts a null key or value into the map.
		if(name == null || value == null){
			return;
		}
		if(this.params == null){
			this.params = new HashMap<String,String>(3);
		}
		// Adding an existing name again replaces its value.
		this.params.put(name, value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String,String> getParams() {
		return params;
	}

	public void setParams(Map<String,String> params) {
		this.params = params;
	}
	/**
	 * 将附件信息转换成对应的XML格式
	 * @param attaches
	 * @return
	 */
	public static String constructXml(List<AttachmentInfo> attaches){
		// Output shape is <attachments><attachment name=".."><params><param name=".."
		// value=".."/></params></attachment></attachments>. A null list gives an empty
		// <attachments>, and null entries are skipped. Names and values are written escaped.
		XMLOutputter escaper = new XMLOutputter();
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<attachments>\n");
		if(attaches != null){
			AttachmentInfo att;
			Map<String,String> params;
			int len = attaches.size();
			for(int i = 0;i<len;i++){
				att = attaches.get(i);
				if(att == null){
					continue;
				}
				xml.append("<attachment name=\"");
				xml.append(escaper.escapeAttributeEntities(StringUtils.checkNullString(att.getName())));
				xml.append("\">\n");
				params = att.getParams();
				if(params != null){
					xml.append("<params>\n");
					// Params are written in the map's key order, which for a HashMap is not the
					// order in which they were added.
					Iterator<String> it = params.keySet().iterator();
					String pname;
					String pvalue;
					while(it.hasNext()){
						pname = it.next();
						pvalue = StringUtils.checkNullString(params.get(pname));
						xml.append("<param name=\"");
						xml.append(escaper.escapeAttributeEntities(String.valueOf(pname)));
						xml.append("\" value=\"");
						xml.append(escaper.escapeAttributeEntities(pvalue));
						xml.append("\"/>\n");
					}
					xml.append("</params>\n");
				}
				xml.append("</attachment>\n");
			}
		}
		xml.append("</attachments>\n");
		return xml.toString();
	}
	/**
	 * 解析附件XML信息
	 * @param xml
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<AttachmentInfo> parseXml(String xml){
		// Null input gives null, and so does XML with no attachment elements, because the list is
		// only created when at least one element is found.
		if(xml == null){
			return null;
		}
		List<AttachmentInfo> attaches = null;
		XmlParser parser = new XmlParser(xml,-1);
		try {
			List<Element> elements = parser.getElement("attachment");
			int len = 0;
			if(elements != null){
				len = elements.size();
				if(len > 0){
					attaches = new ArrayList<AttachmentInfo>(len);
				}
			}
			AttachmentInfo att;
			Element attE;
			Element paramTmp;
			List<Element> paramsE;
			Element paramE;
			Map<String,String> params = null;
			for(int i = 0;i<len;i++){
				attE = elements.get(i);
				if(attE == null){
					continue;
				}
				params = null;
				att = new AttachmentInfo();
				att.setName(StringUtils.checkNullString(attE.getAttributeValue("name")));
				paramTmp = attE.getChild("params");
				if(paramTmp != null){
					paramsE = paramTmp.getChildren("param");
					int len2 = 0;
					if(paramsE != null){
						len2 = paramsE.size();
						if(len2 > 0){
							params = new HashMap<String,String>(len2);
						}
						for(int j = 0;j<len2;j++){
							paramE = paramsE.get(j);
							if(paramE == null){
								continue;
							}
							
							// If two param elements share a name, the later one wins.
							params.put(StringUtils.checkNullString(paramE.getAttributeValue("name")),
									StringUtils.checkNullString(paramE.getAttributeValue("value")));
						}
					}
				}
				att.setParams(params);
				attaches.add(att);
			}
		} catch (Exception e) {
			// Any parse failure is printed and swallowed, and the caller gets whatever list was
			// built before it, possibly null.
			e.printStackTrace();
		}
		
		return attaches;
	}
}
