// Part of the stand-in for the app's backend (not available): reads the app's own string and
// array resources, so that the server's texts (the "not logged in" code, county names, display
// labels of coded profile fields) are the ones the app shows and compares with.
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppRes {
	private static Map<String, String> strings;
	private static Map<String, List<String>> arrays;

	private static synchronized void load() {
		if (strings != null)
			return;
		strings = new HashMap<String, String>();
		arrays = new HashMap<String, List<String>>();
		try {
			File dir = new File(System.getProperty("randivonal.res", "src/main/res/values"));
			for (File f : dir.listFiles()) {
				if (!f.getName().endsWith(".xml"))
					continue;
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
				NodeList nl = doc.getElementsByTagName("string");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					strings.put(e.getAttribute("name"), unquote(e.getTextContent()));
				}
				nl = doc.getElementsByTagName("string-array");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					List<String> items = new ArrayList<String>();
					NodeList il = e.getElementsByTagName("item");
					for (int j = 0; j < il.getLength(); j++)
						items.add(unquote(il.item(j).getTextContent()));
					arrays.put(e.getAttribute("name"), items);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot read the app's resources", e);
		}
	}

	private static String unquote(String s) {
		return s.replace("\\'", "'").replace("\\\"", "\"");
	}

	public static String string(String name) {
		load();
		return strings.get(name);
	}

	public static List<String> array(String name) {
		load();
		List<String> res = arrays.get(name);
		return res == null ? new ArrayList<String>() : res;
	}
}
