// Replacement of the app's backend (no outside network): a small HTTP server on the JDK's
// com.sun.net.httpserver, listening on 127.0.0.1:80. stubs/hosts maps the app's host names to
// 127.0.0.1 (-Djdk.net.hosts.file), so the app's URLs stay as written. Requests are routed by
// Host header + path; each host's handlers live in their own class (CapiLexiconHost, ...).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ReplacementServer {
	public static final String ADDRESS = System.getProperty("replacement.address", "127.0.0.1");
	public static final int PORT = 80;

	/** host -> (path -> handler) */
	private static final Map<String, Map<String, HttpHandler>> routes = new ConcurrentHashMap<>();
	private static HttpServer server;

	private ReplacementServer() {
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		CapiLexiconHost.register();
		SearchEndpoints.register();
		PassportHost.register();
		PurchaseEndpoints.register();
		ShellEndpoints.register();
		WordbookHost.register();
		PackEndpoints.register();
		StatsHost.register();
		UpdateSdkHost.register();
		HttpServer s = HttpServer.create(new InetSocketAddress(ADDRESS, PORT), 0);
		s.createContext("/", ReplacementServer::dispatch);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
	}

	/** Adds the handler of one path on one host. */
	static void route(String host, String path, HttpHandler handler) {
		routes.computeIfAbsent(host, h -> new ConcurrentHashMap<>()).put(path, handler);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.toLowerCase(Locale.ROOT);
			int colon = host.indexOf(':');
			if (colon >= 0) {
				host = host.substring(0, colon);
			}
			String path = exchange.getRequestURI().getPath();
			Map<String, HttpHandler> paths = routes.get(host);
			HttpHandler handler = paths == null ? null : paths.get(path);
			System.err.println("server: " + exchange.getRequestMethod() + " " + host + path
					+ (handler == null ? " -> 404" : ""));
			if (handler == null) {
				send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				handler.handle(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	/** The request's parameters: those of the query string, then those of a form body. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(readBody(exchange), StandardCharsets.ISO_8859_1), params);
		}
		return params;
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Escapes a string for a JSON string literal. */
	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.append('"').toString();
	}

	/** Runs the server alone (e.g. for trying it with curl). */
	public static void main(String[] args) throws Exception {
		start();
		System.err.println("server: listening on " + ADDRESS + ":" + PORT);
		Thread.currentThread().join();
	}
}
