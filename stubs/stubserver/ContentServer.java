package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's content servers: answers by path, whatever host the URL names (the app
 * reaches it through the JVM's http proxy settings), from the data files of a folder read afresh
 * on every request.
 */
public class ContentServer {
	private static final int CATALOGUE_PAGE_SIZE = 20;
	private static final String PARAM_ERROR = "参数错误";
	private static final int NOT_A_NUMBER = Integer.MIN_VALUE;

	private final File dataDir;
	private HttpServer server;
	private ExecutorService executor;

	public ContentServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Binds 127.0.0.1 on a free port and returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (Exception e) {
					send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					exchange.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Sends every plain-http request of this JVM to the server on the port. */
	public static void useAsHttpProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if (path.equals("/collection/apis/res/resourceList.jspx")) {
			sendJson(exchange, carousel(query));
		} else if (path.startsWith("/covers/")) {
			String name = path.substring("/covers/".length());
			File file = new File(new File(dataDir, "covers"), name);
			if (name.length() == 0 || name.contains("/") || name.contains("..") || !file.isFile()) {
				send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
			} else {
				send(exchange, 200, "image/png", readBytes(file));
			}
		} else if (path.equals("/apis/message/messageList.jspx")) {
			sendJson(exchange, messages(query));
		} else if (path.equals("/api/app/boundApps.jspx")) {
			sendJson(exchange, schoolList(query, "boundApps.json", 0));
		} else if (path.equals("/api/app/resouceCatas.jspx")) {
			sendJson(exchange, schoolList(query, "resourceCatas.json", CATALOGUE_PAGE_SIZE));
		} else {
			send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
		}
	}

	/** lunbo.json (an array of {id,title,cover}), paged by page and rows (1 and 10 when absent). */
	private JSONObject carousel(Map<String, String> query) throws Exception {
		JSONArray all = new JSONArray(readText("lunbo.json"));
		Integer page = intParam(query, "page");
		Integer rows = intParam(query, "rows");
		int p = page == null ? 1 : page;
		int r = rows == null ? 10 : rows;
		JSONArray items = new JSONArray();
		if (p > 0 && r > 0) {
			items = slice(toList(all), (p - 1) * r, r);
		}
		return new JSONObject().put("channel", new JSONObject().put("items", items));
	}

	/** messages.json (an array of messages) of one cataid, newest sendtime first, paged by cpage and pageSize. */
	private JSONObject messages(Map<String, String> query) throws Exception {
		Integer cataid = intParam(query, "cataid");
		Integer cpage = intParam(query, "cpage");
		Integer pageSize = intParam(query, "pageSize");
		if (cataid == null || cataid == NOT_A_NUMBER || cpage == null || cpage < 1 || pageSize == null
				|| pageSize < 1) {
			return new JSONObject().put("result", 0).put("errorMsg", PARAM_ERROR);
		}
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject message : toList(new JSONArray(readText("messages.json")))) {
			if (message.optInt("cataid") == cataid) {
				matching.add(message);
			}
		}
		Collections.sort(matching, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				long x = a.optLong("sendtime");
				long y = b.optLong("sendtime");
				return x > y ? -1 : (x < y ? 1 : 0);
			}
		});
		JSONObject msg = new JSONObject();
		msg.put("totalCount", matching.size());
		msg.put("results", slice(matching, (cpage - 1) * pageSize, pageSize));
		return new JSONObject().put("result", 1).put("msg", msg);
	}

	/**
	 * The list kept under the query's schoolId in a file shaped {"schoolId":[...]}, as
	 * {"result":1,"list":[...]}; paged by page when pageSize is above 0 (an absent page, or one
	 * that is not a number, counts as 1).
	 */
	private JSONObject schoolList(Map<String, String> query, String fileName, int pageSize) throws Exception {
		Integer schoolId = intParam(query, "schoolId");
		if (schoolId == null || schoolId == NOT_A_NUMBER) {
			return new JSONObject().put("result", 0).put("errorMsg", PARAM_ERROR);
		}
		JSONArray all = new JSONObject(readText(fileName)).optJSONArray(String.valueOf(schoolId));
		List<JSONObject> items = toList(all == null ? new JSONArray() : all);
		JSONArray list = new JSONArray();
		if (pageSize > 0) {
			Integer page = intParam(query, "page");
			int p = page == null || page == NOT_A_NUMBER ? 1 : page;
			if (p > 0) {
				list = slice(items, (p - 1) * pageSize, pageSize);
			}
		} else {
			list = slice(items, 0, items.size());
		}
		return new JSONObject().put("result", 1).put("list", list);
	}

	/** The parameter as a number; null when absent or empty; NOT_A_NUMBER when it is no int. */
	private static Integer intParam(Map<String, String> query, String name) {
		String value = query.get(name);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return NOT_A_NUMBER;
		}
	}

	private static List<JSONObject> toList(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(o);
			}
		}
		return list;
	}

	private static JSONArray slice(List<JSONObject> items, int from, int count) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(from, 0); i < items.size() && i < from + count; i++) {
			out.put(items.get(i));
		}
		return out;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	private String readText(String name) throws IOException {
		return new String(readBytes(new File(dataDir, name)), "UTF-8");
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
		send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
