// Stand-in for the mod site's version API (an HTTP server on 127.0.0.1), written from Updater's request:
// GET /v2/project/{slug}/version?loaders=[...]&game_versions=[...] with URL-encoded JSON arrays.
// Every answer comes from the versions file (re-read on each request) and the query.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionApi {
	private static final Gson GSON = new Gson();
	private static final Pattern PATH = Pattern.compile("/v2/project/([^/]+)/version/?");

	private VersionApi() {}

	// args: versions JSON file, optional port (default 8087)
	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8087;
		HttpServer server = start(Path.of(args[0]), port);
		System.out.println("Version API on http://127.0.0.1:" + server.getAddress().getPort());
	}

	// Port 0 picks a free port; read it from getAddress().getPort(), end with stop(0)
	public static HttpServer start(Path file, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex, file);
			} catch (RuntimeException e) { // a query value that is not a JSON array
				send(ex, 400, GSON.toJson(Map.of("error", String.valueOf(e))));
			} catch (IOException e) { // versions file missing or unreadable
				send(ex, 500, GSON.toJson(Map.of("error", String.valueOf(e))));
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex, Path file) throws IOException {
		Matcher m = PATH.matcher(ex.getRequestURI().getRawPath());
		if (!m.matches()) { send(ex, 404, "{\"error\":\"not_found\"}"); return; }
		if (!ex.getRequestMethod().equals("GET")) { send(ex, 405, "{\"error\":\"method\"}"); return; }
		String slug = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
		Map<String, JsonArray> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			if (eq < 0) continue;
			String key = URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8);
			query.put(key, GSON.fromJson(URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8), JsonArray.class));
		}
		JsonArray all;
		try {
			all = GSON.fromJson(Files.readString(file), JsonArray.class);
		} catch (JsonParseException e) {
			throw new IOException("bad versions file " + file, e);
		}
		if (all == null) all = new JsonArray(); // an empty file lists no versions
		JsonArray out = new JsonArray();
		for (JsonElement el : all) {
			JsonObject o = el.getAsJsonObject();
			// A slug or project_id field, when present, must name the asked project
			if ((o.has("slug") || o.has("project_id")) && !slug.equals(str(o, "slug")) && !slug.equals(str(o, "project_id"))) continue;
			if (matches(o.get("loaders"), query.get("loaders")) && matches(o.get("game_versions"), query.get("game_versions"))) out.add(o);
		}
		send(ex, 200, GSON.toJson(out));
	}

	// No filter asked = match; otherwise the object's array must hold one of the wanted values
	private static boolean matches(JsonElement have, JsonArray wanted) {
		if (wanted == null) return true;
		if (have == null || !have.isJsonArray()) return false;
		for (JsonElement w : wanted) if (have.getAsJsonArray().contains(w)) return true;
		return false;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
