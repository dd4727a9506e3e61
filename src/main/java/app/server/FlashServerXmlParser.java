/*
 * Turns an XML stream into a JSONObject mapping each flashserver element's name text to its url
 * text. DOCTYPE declarations are refused where the parser supports that feature and entity
 * references are not expanded, then every flashserver element under the root is read in document
 * order. Any exception, such as a missing name or url child, prints the trace and the call returns
 * null instead of a partial result.
 */
package app.server;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FlashServer xml 解析类
 * 
 * 
 */
public class FlashServerXmlParser {
	
	/**
	 * 解析得到服务器地址
	 * @param  in xml input stream
	 * @return server names mapped to urls, or null on failure
	 */
	public static JSONObject parseFlashServers(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// refuse DOCTYPE declarations so no external entities are resolved
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			// <flashserver>
			NodeList flashServerList = root.getElementsByTagName("flashserver");
			JSONObject  listJsonFlashServer = new JSONObject();
			for (int i = 0; i < flashServerList.getLength(); i++) {
				Element flashServer = (Element) flashServerList.item(i);
				String id = flashServer.getAttribute("id");
				Element flashName = (Element) flashServer.getElementsByTagName("name").item(0);
				String name = flashName.getTextContent();
				Element flashURL = (Element) flashServer.getElementsByTagName("url").item(0);
				String url = flashURL.getTextContent();
				Element flashUse = (Element)flashServer.getElementsByTagName("use").item(0);
				// A use child picks the key form: text exactly "true" stores the url under the
				// name plus "@@", any other text skips the entry, and no use child stores it under
				// the bare name; a repeated key keeps the last url.
				if(flashUse != null){
					String use = flashUse.getTextContent();
					if(use != null && use.equals("true")){
						listJsonFlashServer.put(name+"@@", url);
					}
				}else{
					listJsonFlashServer.put(name, url);
				}
			}
			return listJsonFlashServer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
