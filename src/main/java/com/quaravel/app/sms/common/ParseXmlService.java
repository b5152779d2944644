/*
 * Reads a small XML document into a flat map from each child element's name to its text.
 */
package com.quaravel.app.sms.common;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析服务器上的版本文件，如
 * &lt;update&gt;&lt;version&gt;1.0&lt;/version&gt;&lt;name&gt;..&lt;/name&gt;&lt;url&gt;..&lt;/url&gt;&lt;/update&gt;
 */
public class ParseXmlService {

	/**
	 * 根元素下每个子元素的名字和文字
	 */
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Malformed XML makes parse throw; the exception reaches the caller through the throws
		// clause.
		Document document = builder.parse(inStream);
		Element root = document.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		// Only direct children of the root are read. Whitespace text nodes between elements fail
		// the type check and are skipped. A repeated element name keeps its last value, and nested
		// elements collapse into their parent's getTextContent.
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				hashMap.put(childNode.getNodeName(), childNode.getTextContent());
			}
		}
		return hashMap;
	}
}
