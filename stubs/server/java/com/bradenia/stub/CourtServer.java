// Stand-in for the court's web service (its server is not available here): answers /essfgk/ requests
// from JSON data files; no answer is written in this code.
package com.bradenia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request to /essfgk/a/b.html reads the data file a/b.html.json of dataDir: a JSON array of
 * entries {"when": {field: value}, "reply": JSON value, "file": path, "status": n, "relogin": true}.
 * The first entry whose "when" fields all equal the request's fields answers (no "when" matches
 * anything): "reply" as text (a string as is, else its JSON), or else the bytes of "file"
 * (relative to dataDir), with "status" (200) and, if "relogin", the header
 * bradenia-client-relogin: yes. No data file or no match: 404. Texts travel in GBK.
 */
public class CourtServer implements HttpHandler {

	private static final String BASE = "/essfgk/";

	/** One received request: its path below /essfgk/ and its fields (query string, then form). */
	public record Request(String path, Map<String, String> fields) {
	}

	/** Every request received, oldest first. */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** Where the data files are read from; may be changed at any time. */
	public volatile File dataDir;
	private HttpServer server;
	private ExecutorService pool;

	/** Listens on localhost:port until stop(). */
	public static CourtServer start(int port, File dataDir) throws IOException {
		CourtServer s = new CourtServer();
		s.dataDir = dataDir;
		s.pool = Executors.newCachedThreadPool();
		s.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.server.createContext(BASE, s);
		s.server.setExecutor(s.pool);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The fields of the latest request to path (e.g. "case/getVersion.html"), or null. */
	public Map<String, String> lastFields(String path) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).path().equals(path)) {
					return requests.get(i).fields();
				}
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		Map<String, String> fields = new LinkedHashMap<String, String>();
		readForm(ex.getRequestURI().getRawQuery(), fields);
		readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), fields);
		requests.add(new Request(path, fields));
		int status = 404;
		byte[] body = new byte[0];
		try {
			JSONObject entry = find(path, fields);
			if (entry != null) {
				status = entry.optInt("status", 200);
				if (entry.optBoolean("relogin")) {
					ex.getResponseHeaders().set("bradenia-client-relogin", "yes");
				}
				if (entry.has("reply")) {
					ex.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
					body = entry.get("reply").toString().getBytes("GBK");
				} else if (entry.has("file")) {
					body = Files.readAllBytes(new File(dataDir, entry.getString("file")).toPath());
				}
			}
		} catch (Exception e) {
			status = 500;
			e.printStackTrace();
		}
		System.out.println("CourtServer " + ex.getRequestMethod() + " " + path + " " + fields + " -> " + status);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JSONObject find(String path, Map<String, String> fields) throws Exception {
		File file = new File(dataDir, path + ".json");
		if (path.contains("..") || !file.isFile()) {
			return null;
		}
		JSONArray entries = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			JSONObject when = entry.optJSONObject("when");
			boolean match = true;
			for (Iterator<String> keys = when != null ? when.keys() : null; keys != null && keys.hasNext();) {
				String key = keys.next();
				match &= when.get(key).toString().equals(fields.get(key));
			}
			if (match) {
				return entry;
			}
		}
		return null;
	}

	/** Adds the fields of a GBK url-encoded form (a=1&b=%D6%D0). */
	private static void readForm(String form, Map<String, String> fields) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			fields.put(URLDecoder.decode(key, "GBK"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "GBK"));
		}
	}

	/** Arguments: port (18080) and data folder (stubs/server/data). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		start(port, dir);
		System.out.println("CourtServer on http://localhost:" + port + BASE + " from " + dir.getAbsolutePath());
	}
}
