// Stand-in for the app's backend server, which can't be had: a small HTTP server (the JDK's
// com.sun.net.httpserver) that keeps its state in memory, seeded from seed.json. It routes on the part
// of the path after "index.php/" (e.g. users_c/user_loginV3), reads form POSTs and answers JSON in the
// shapes the app's readers expect. start() sets the system property piaoshu.server to its base URL.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** One endpoint: returns a JSONObject, a String (sent as is) or a byte[] (a stored file). */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	public static class Request {
		public final String route;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public final Map<String, String> headers = new HashMap<>();

		Request(String route) {
			this.route = route;
		}

		/** A form field, "" when absent. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}

	public final Store store;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<>();

	private StubServer(Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.createContext("/", this::serve);
		Api.registerAll(this);
	}

	/** Starts a server on a free port with fresh seeded state and points the app at it. */
	public static StubServer start() throws IOException {
		StubServer server = new StubServer(Store.seeded());
		server.http.start();
		System.setProperty("piaoshu.server", server.base());
		return server;
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		System.clearProperty("piaoshu.server");
	}

	public void on(String route, Handler handler) {
		routes.put(route, handler);
	}

	private static String routeOf(String path) {
		int i = path.indexOf("index.php/");
		String route = i >= 0 ? path.substring(i + "index.php/".length()) : path.replaceFirst("^/+", "");
		return route.replaceAll("/+$", "");
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object reply;
		int code = 200;
		try {
			Request request = new Request(routeOf(exchange.getRequestURI().getPath()));
			exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
			parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
			parseBody(exchange, request);
			Handler handler = routes.get(request.route);
			if (handler == null && request.route.startsWith("files/")) {
				reply = FileApi.serve(store, request.route);
			} else if (handler == null) {
				code = 404;
				reply = "no such endpoint: " + request.route;
			} else {
				reply = handler.handle(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			reply = String.valueOf(e);
		}
		byte[] bytes = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		String text = reply instanceof byte[] ? "" : String.valueOf(reply);
		exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
				: reply instanceof JSONObject ? "application/json; charset=utf-8"
				: text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void parseBody(HttpExchange exchange, Request request) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String type = request.headers.getOrDefault("content-type", "");
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
		} else if (body.length > 0) {
			request.files.put("body", body);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				request.files.put(name.group(1), bytes);
			} else {
				request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ---- reply helpers ----

	public static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	public static JSONObject right() throws JSONException {
		return status("RIGHT");
	}

	/** A page of rows: status, totalNum, pageSize, list. */
	public static JSONObject page(java.util.List<JSONObject> rows, int page, int pageSize) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = page * pageSize; i < Math.min(rows.size(), (page + 1) * pageSize); i++) {
			list.put(rows.get(i));
		}
		return right().put("totalNum", rows.size()).put("pageSize", pageSize).put("list", list);
	}
}
