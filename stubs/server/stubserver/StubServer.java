// Stand-in for the app's backend (not available): a small HTTP server on this machine that keeps
// its data in memory (Store) and answers the app's XML requests. The app reaches it through the
// setting randivonal.server (host:port), which makes HttpClientFactory's client use it as a proxy:
// requests arrive with the app's placeholder hosts as absolute URIs, and operations are told apart
// by the body's <code> (or, for login and registration, by the body's shape).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	public interface Op {
		String handle(Req r) throws Exception;
	}

	/** Answers a GET; returns the reply body, or null for "not found". */
	public interface Get {
		byte[] handle(String path, String query) throws Exception;
	}

	public final Store store = new Store();
	/** Paths of the requests that came as plain http, not https. */
	public final List<String> plain = new java.util.concurrent.CopyOnWriteArrayList<String>();
	private final Map<String, Op> ops = new HashMap<String, Op>();
	private final Map<String, Get> gets = new HashMap<String, Get>();
	private HttpServer http;

	public StubServer() {
		Account.register(this);
		Profiles.register(this);
		Billing.register(this);
		Registration.register(this);
		Images.register(this);
		Settings.register(this);
		Photos.register(this);
		Mail.register(this);
		Relations.register(this);
		Lists.register(this);
	}

	/** Registers the operation answering requests whose code (or shape: "login", "register") is this; returns the one it replaces. */
	public Op on(String code, Op op) {
		return ops.put(code, op);
	}

	/** Registers the answer to GETs whose path starts with this prefix. */
	public void onGet(String prefix, Get get) {
		gets.put(prefix, get);
	}

	/** Starts on the port (0: any free one) and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		return http.getAddress().getPort();
	}

	/** host:port the server listens on, for pages opened without the proxy setting (a WebView's). */
	public String address() {
		return http.getAddress().getHostString() + ":" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		try {
			String path = ex.getRequestURI().getPath();
			if (!"https".equals(ex.getRequestURI().getScheme()) && !"GET".equals(ex.getRequestMethod()))
				plain.add(path);
			if ("GET".equals(ex.getRequestMethod())) {
				out = null;
				for (Map.Entry<String, Get> g : gets.entrySet())
					if (path.startsWith(g.getKey()))
						out = g.getValue().handle(path, ex.getRequestURI().getQuery());
				type = path.endsWith(".jpg") || path.endsWith(".png") ? "image/jpeg" : "text/html; charset=UTF-8";
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else {
				Req r = new Req(path, new String(readAll(ex.getRequestBody()), "UTF-8"), cookie(ex), store);
				Member m = r.member();
				if (m != null && m.offline) {
					ex.close();
					return;
				}
				if (m != null)
					ex.getResponseHeaders().add("Set-Cookie", "randijoysession=" + token(m) + "; Path=/");
				synchronized (store) {
					out = dispatch(r).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("<randijoy><hiba>" + esc(String.valueOf(e)) + "</hiba></randijoy>").getBytes("UTF-8");
		}
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	String dispatch(Req r) throws Exception {
		String code = r.text("code");
		if (code == null)
			code = r.has("login") ? "login" : r.has("parameterek") ? "register" : "";
		Op op = ops.get(code);
		if (op == null)
			return reply(el("session", "-") + el("randijoysession", "-") + el("hiba", "Ismeretlen kérés: " + code));
		return op.handle(r);
	}

	private String token(Member m) {
		synchronized (store) {
			for (Map.Entry<String, Integer> e : store.sessions.entrySet())
				if (e.getValue() == m.kod)
					return e.getKey();
		}
		return "";
	}

	private static String cookie(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies == null)
			return null;
		for (String c : cookies) {
			Matcher m = Pattern.compile("randijoysession=([^;\\s]+)").matcher(c);
			if (m.find())
				return m.group(1);
		}
		return null;
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** The "not logged in" text: the app's R.string.onlinefelh. */
	public static String notLoggedIn() {
		return AppRes.string("onlinefelh");
	}

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** {@code <name>value</name>}, or "" when the value is null. */
	public static String el(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	public static String reply(String inner) {
		return "<randijoy>" + inner + "</randijoy>";
	}

	public static void main(String[] args) throws Exception {
		int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server on 127.0.0.1:" + port);
	}
}
