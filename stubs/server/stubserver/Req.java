// Part of the stand-in for the app's backend (not available): one request of the app. The body is
// read by element name with patterns, because element order is not fixed and one request
// (reg_fotok_tulajdonsagok) is not well-formed XML.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
	public final String path;
	public final String body;
	public final String cookie;
	private final Store store;

	public Req(String path, String body, String cookie, Store store) {
		this.path = path;
		this.body = body;
		this.cookie = cookie;
		this.store = store;
	}

	/** Text of the first element of that name anywhere in the body, or null (also when empty). */
	public String text(String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
		if (!m.find() || m.group(1).trim().isEmpty())
			return null;
		return unescape(m.group(1).trim());
	}

	public Integer integer(String name) {
		try {
			return Integer.valueOf(text(name));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public boolean has(String name) {
		return body.contains("<" + name + ">") || body.contains("<" + name + "/>");
	}

	/** The body of the first element of that name, with its inner elements, or null. */
	public String inner(String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1) : null;
	}

	/** The names and texts of the leaf elements inside the given text, in order. */
	public static List<String[]> leaves(String xml) {
		List<String[]> res = new ArrayList<String[]>();
		if (xml == null)
			return res;
		Matcher m = Pattern.compile("<([^<>/\\s]+)>([^<]*)</\\1>").matcher(xml);
		while (m.find())
			res.add(new String[] { m.group(1), unescape(m.group(2).trim()) });
		return res;
	}

	/** The member the request's randijoysession or session (or, failing both, the cookie) names. */
	public Member member() {
		Member m = store.bySession(text("randijoysession"));
		if (m == null)
			m = store.bySession(text("session"));
		if (m == null)
			m = store.bySession(cookie);
		return m;
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
