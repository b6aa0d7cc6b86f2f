// Stand-in for the kimi web service, its image server, its kimi data server and the Facebook
// graph (servers that cannot be had here): one small HTTP server on 127.0.0.1:80 that computes
// each answer from the data folder (stubs/server/data) and the request. The host names reach it
// through the hosts file given by -Djdk.net.hosts.file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebServices implements HttpHandler {

	private static final File DATA = new File(System.getProperty("frames.data", "stubs/server/data"));
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static HttpServer sServer;

	private final JSONObject mCatalogue;
	private final JSONObject mGraph;

	private WebServices() throws IOException, JSONException {
		mCatalogue = new JSONObject(read("catalogue.json"));
		mGraph = new JSONObject(read("graph.json"));
	}

	public static synchronized void start() {
		if (sServer != null) {
			return;
		}
		try {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			sServer.createContext("/", new WebServices());
			sServer.start();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot start the web-service stand-in", e);
		}
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] body = null;
		String type = "application/json";
		try {
			if (host.equals("frames-service.example")) {
				JSONObject answer = api(path, query);
				body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
			} else if (host.equals("images.frames-service.example") && path.startsWith("/image/")) {
				body = file("images", path.substring("/image/".length()));
				type = "application/octet-stream";
			} else if (host.equals("frames.example") && path.startsWith("/plugin/opt_cust_kimi/")) {
				body = file("kimis", path.substring("/plugin/opt_cust_kimi/".length()) + ".kimi");
				type = "application/octet-stream";
			} else if (host.equals("graph.facebook.example")) {
				if (path.startsWith("/photo/")) {
					body = file("photos", path.substring("/photo/".length()));
					type = "application/octet-stream";
				} else {
					JSONObject answer = graph(path.substring(1));
					body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			// For graph requests this differs from the Graph API, whose error is an object with
			// message, type and code.
			body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			type = "application/json";
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject api(String path, Map<String, String> query) throws JSONException {
		if (path.equals("/api/categories/")) {
			return new JSONObject().put("categories", tree(mCatalogue.getJSONObject("categories")));
		} else if (path.startsWith("/api/categories/")) {
			long id = Long.parseLong(path.substring("/api/categories/".length()));
			return browse(inCategory(kimis(), id), query.get("browse_mode"), query.get("browse_time_mode"));
		} else if (path.equals("/api/search")) {
			String words = query.containsKey("query") ? query.get("query").toLowerCase() : "";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject kimi : query.containsKey("category")
					? inCategory(kimis(), Long.parseLong(query.get("category"))) : kimis()) {
				if (kimi.getString("title").toLowerCase().contains(words)) {
					found.add(kimi);
				}
			}
			return answer(found);
		} else if (path.equals("/api/all_kimis")) {
			return answer(sorted(kimis(), "date"));
		} else if (path.startsWith("/api/related_kimis/")) {
			JSONObject kimi = kimi(path.substring("/api/related_kimis/".length()));
			List<JSONObject> related = new ArrayList<JSONObject>();
			for (JSONObject other : kimis()) {
				if (kimi != null && other.getLong("category") == kimi.getLong("category") && other != kimi) {
					related.add(other);
				}
			}
			return answer(related);
		} else if (path.equals("/api/users_kimis")) {
			JSONObject kimi = kimi(query.get("creator_of"));
			List<JSONObject> byCreator = new ArrayList<JSONObject>();
			for (JSONObject other : kimis()) {
				if (kimi != null && other.getString("creator").equals(kimi.getString("creator"))) {
					byCreator.add(other);
				}
			}
			return answer(byCreator);
		} else if (path.startsWith("/api/kimi_info/")) {
			JSONObject kimi = kimi(path.substring("/api/kimi_info/".length()));
			return kimi == null ? null : answer(Collections.singletonList(kimi));
		}
		return null;
	}

	/**
	 * samples: catalogue order; CustsFeatured: most used first; NewCustsFeatured: within the time
	 * window before the newest kimi, most used first for a month (trending), newest first for a
	 * week.
	 */
	private JSONObject browse(List<JSONObject> kimis, String mode, String timeMode) throws JSONException {
		if ("CustsFeatured".equals(mode)) {
			return answer(sorted(kimis, "uses"));
		} else if ("NewCustsFeatured".equals(mode)) {
			long newest = 0;
			for (JSONObject kimi : kimis) {
				newest = Math.max(newest, day(kimi));
			}
			boolean month = "Month".equals(timeMode);
			List<JSONObject> recent = new ArrayList<JSONObject>();
			for (JSONObject kimi : kimis) {
				if (newest - day(kimi) <= (month ? 30 : 7) * DAY) {
					recent.add(kimi);
				}
			}
			return answer(sorted(recent, month ? "uses" : "date"));
		}
		return answer(kimis);
	}

	/**
	 * Unlike the Graph API, no access token is checked, query parameters such as fields and limit
	 * are ignored, and every edge comes whole in one data array with no paging.
	 */
	private JSONObject graph(String path) throws JSONException {
		String[] parts = path.split("/");
		JSONObject people = mGraph.getJSONObject("people");
		JSONArray data = new JSONArray();
		if (parts.length != 2) {
			return null;
		} else if (parts[1].equals("albums") && people.has(parts[0])) {
			JSONArray albums = people.getJSONObject(parts[0]).getJSONArray("albums");
			for (int i = 0; i < albums.length(); i++) {
				JSONObject album = new JSONObject(albums.getJSONObject(i).toString());
				album.remove("photos");
				data.put(album);
			}
		} else if (parts[1].equals("friends") && people.has(parts[0])) {
			JSONArray friends = people.getJSONObject(parts[0]).getJSONArray("friends");
			for (int i = 0; i < friends.length(); i++) {
				String id = friends.getString(i);
				data.put(new JSONObject().put("id", id).put("name", people.getJSONObject(id).getString("name")));
			}
		} else if (parts[1].equals("photos")) {
			JSONArray photos = photos(people, parts[0]);
			if (photos == null || photos.length() == 0 && people.has(parts[0])) {
				return null;
			}
			for (int i = 0; i < photos.length(); i++) {
				// A photo is named by its id; an entry given whole in the data is served as it is.
				data.put(photos.opt(i) instanceof JSONObject ? photos.get(i) : new JSONObject().put("id", photos.getString(i))
						.put("source", "http://graph.facebook.example/photo/" + photos.getString(i) + ".jpg"));
			}
		} else {
			return null;
		}
		return new JSONObject().put("data", data);
	}

	/**
	 * A person's photos are the photos of them; an album's are its own. Null when neither exists.
	 */
	private static JSONArray photos(JSONObject people, String id) throws JSONException {
		if (people.has(id)) {
			return people.getJSONObject(id).optJSONArray("photos_of");
		}
		for (String person : keys(people)) {
			JSONArray albums = people.getJSONObject(person).getJSONArray("albums");
			for (int i = 0; i < albums.length(); i++) {
				if (albums.getJSONObject(i).optString("id").equals(id)) {
					return albums.getJSONObject(i).getJSONArray("photos");
				}
			}
		}
		return null;
	}

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = object.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	private static JSONObject tree(JSONObject node) throws JSONException {
		JSONArray subcats = new JSONArray();
		JSONArray given = node.optJSONArray("subcats");
		for (int i = 0; given != null && i < given.length(); i++) {
			subcats.put(tree(given.getJSONObject(i)));
		}
		return new JSONObject().put("name", node.getString("name")).put("id", node.getLong("id")).put("subcats", subcats);
	}

	private List<JSONObject> inCategory(List<JSONObject> kimis, long id) throws JSONException {
		List<Long> ids = new ArrayList<Long>();
		JSONObject node = find(mCatalogue.getJSONObject("categories"), id);
		if (node != null) {
			collect(node, ids);
		}
		List<JSONObject> inside = new ArrayList<JSONObject>();
		for (JSONObject kimi : kimis) {
			if (ids.contains(kimi.getLong("category"))) {
				inside.add(kimi);
			}
		}
		return inside;
	}

	private static JSONObject find(JSONObject node, long id) throws JSONException {
		if (node.getLong("id") == id) {
			return node;
		}
		JSONArray subcats = node.optJSONArray("subcats");
		for (int i = 0; subcats != null && i < subcats.length(); i++) {
			JSONObject found = find(subcats.getJSONObject(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collect(JSONObject node, List<Long> ids) throws JSONException {
		ids.add(node.getLong("id"));
		JSONArray subcats = node.optJSONArray("subcats");
		for (int i = 0; subcats != null && i < subcats.length(); i++) {
			collect(subcats.getJSONObject(i), ids);
		}
	}

	private List<JSONObject> kimis() throws JSONException {
		JSONArray all = mCatalogue.getJSONArray("kimis");
		List<JSONObject> kimis = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			kimis.add(all.getJSONObject(i));
		}
		return kimis;
	}

	private JSONObject kimi(String id) throws JSONException {
		for (JSONObject kimi : kimis()) {
			if (kimi.getString("id").equals(id)) {
				return kimi;
			}
		}
		return null;
	}

	private static long day(JSONObject kimi) {
		return java.sql.Date.valueOf(kimi.optString("date")).getTime();
	}

	/**
	 * Highest first: the most uses, or the latest date.
	 */
	private static List<JSONObject> sorted(List<JSONObject> kimis, final String key) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(kimis);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return key.equals("date") ? b.optString(key).compareTo(a.optString(key))
						: Long.compare(b.optLong(key), a.optLong(key));
			}
		});
		return sorted;
	}

	private static JSONObject answer(List<JSONObject> kimis) throws JSONException {
		JSONArray ids = new JSONArray();
		JSONArray titles = new JSONArray();
		for (JSONObject kimi : kimis) {
			ids.put(kimi.getString("id"));
			titles.put(kimi.getString("title"));
		}
		return new JSONObject().put("kimis", ids).put("titles", titles);
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static byte[] file(String folder, String name) throws IOException {
		File file = new File(new File(DATA, folder), name);
		return name.contains("/") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}
}
