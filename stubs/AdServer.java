/*
 * A plain stand-in for the ad server, for trying and testing the SDK on this machine; the real
 * server is not part of this project. Run it as `java stubs/AdServer.java [port]` from the
 * project's root (port 8080 by default).
 *
 * GET /list and /single answer {"rc":"0","data":[...]} with the ads of stubs/ads.json, or
 * {"rc":"1","msg":"..."} when appid is empty. GET /click records "appid:id" in clicks. Any other
 * path serves that file of stubs/, such as the ads' images. "$BASE" in the data file stands for
 * this server's own address.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

	static final Path DIR = Paths.get("stubs");

	/** The clicks reported, as "appid:id", in order. */
	public static final List<String> clicks = new CopyOnWriteArrayList<>();
	/** How many ad requests (list, single and click) arrived. */
	public static final AtomicInteger requests = new AtomicInteger();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		String base = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			try {
				answer(exchange, base);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, String base) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String appid = query.getOrDefault("appid", "");
		String json;
		if (path.equals("/list") || path.equals("/single")) {
			requests.incrementAndGet();
			json = appid.isEmpty() ? "{\"rc\":\"1\",\"msg\":\"appid is empty\"}"
					: "{\"rc\":\"0\",\"data\":" + read("ads.json").replace("$BASE", base) + "}";
		} else if (path.equals("/click")) {
			requests.incrementAndGet();
			clicks.add(appid + ":" + query.get("id"));
			json = "{\"rc\":\"0\"}";
		} else {
			Path file = DIR.resolve(path.substring(1)).normalize();
			if (!file.startsWith(DIR) || !Files.isRegularFile(file)) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "image/png", Files.readAllBytes(file));
			}
			return;
		}
		send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Ad server stand-in on http://localhost:" + port);
	}
}
