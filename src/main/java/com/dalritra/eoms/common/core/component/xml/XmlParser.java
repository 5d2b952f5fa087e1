/*
 * Parses the stored XML text with JDOM again on each getElement call and collects the matching
 * elements from the whole tree.
 */
package com.dalritra.eoms.common.core.component.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

/**
 * XML文本解析
 */
public class XmlParser {
	private String xml;

	/**
	 * @param xml XML文本
	 * @param option 未使用，各调用处均传-1
	 */
	public XmlParser(String xml, int option) {
		this.xml = xml;
	}

	/**
	 * @return 文档中任意位置上该名称的所有元素，按文档顺序
	 */
	public List<Element> getElement(String name) throws JDOMException, IOException {
		List<Element> elements = new ArrayList<Element>();
		// Walks every element in the document, the root included, in document order; malformed
		// text throws JDOMException to the caller.
		Iterator it = new SAXBuilder().build(new StringReader(xml)).getDescendants(new ElementFilter(name));
		while (it.hasNext()) {
			elements.add((Element) it.next());
		}
		return elements;
	}
}
