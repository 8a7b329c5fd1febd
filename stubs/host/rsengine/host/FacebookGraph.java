/*
 * Unlike the real Graph API, this server holds one fixed user, friend list and access token set by
 * the test. Its likes and feed live only in memory for the server's lifetime. Feed ids are the
 * user id plus a running count from 1, and any path it does not list gets GraphMethodException
 * code 100.
 */
package rsengine.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the Facebook Graph API, on the JDK's HttpServer at 127.0.0.1 (a free port). It knows
 * one user, that user's friends and the access token a login returns, all given by the test, and
 * answers: GET me, me/friends, me/likes and &lt;id&gt;/picture?redirect=false (data.url of a PNG it
 * serves under pictures/), POST &lt;object&gt;/likes and POST me/feed (kept in feed, answers the
 * new id). Any other access token gives an OAuthException, code 190.
 */
public class FacebookGraph {
	/** Base URL, ending with '/'. */
	public final String url;
	/** Posts made to me/feed by id, with their parameters. */
	public final Map<String, Map<String, String>> feed = new LinkedHashMap<String, Map<String, String>>();
	private final Set<String> likes = new LinkedHashSet<String>();
	private final String token, userId, userName;
	private final Map<String, String> friends = new LinkedHashMap<String, String>();
	private final HttpServer server;

	/** friends: id, name, id, name... */
	public FacebookGraph(String token, String userId, String userName, String... friends) throws IOException {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
		for (int i = 0; i + 1 < friends.length; i += 2)
			this.friends.put(friends[i], friends[i + 1]);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("pictures/")) {
				picture(ex);
				return;
			}
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			boolean post = "POST".equals(ex.getRequestMethod());
			if (post) {
				InputStream in = ex.getRequestBody();
				params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			}
			if (!token.equals(params.remove("access_token"))) {
				error(ex, "OAuthException", 190, "Invalid OAuth access token.");
				return;
			}
			String[] parts = path.split("/");
			JSONObject answer = new JSONObject();
			if (!post && path.equals("me")) {
				answer.put("id", userId).put("name", userName);
			} else if (!post && path.equals("me/friends")) {
				JSONArray data = new JSONArray();
				for (Map.Entry<String, String> f : friends.entrySet())
					data.put(new JSONObject().put("id", f.getKey()).put("name", f.getValue()));
				answer.put("data", data);
			} else if (!post && path.equals("me/likes")) {
				JSONArray data = new JSONArray();
				for (String id : likes)
					data.put(new JSONObject().put("id", id));
				answer.put("data", data);
			} else if (post && parts.length == 2 && parts[1].equals("likes")) {
				synchronized (this) {
					likes.add(parts[0]);
				}
				answer.put("success", true);
			} else if (post && path.equals("me/feed")) {
				String id;
				synchronized (this) {
					id = userId + "_" + (feed.size() + 1);
					feed.put(id, params);
				}
				answer.put("id", id);
			} else if (!post && parts.length == 2 && parts[1].equals("picture") && "false".equals(params.get("redirect"))
					&& (friends.containsKey(parts[0]) || parts[0].equals(userId))) {
				String size = "?width=" + params.getOrDefault("width", "50") + "&height=" + params.getOrDefault("height", "50");
				answer.put("data", new JSONObject().put("url", url + "pictures/" + parts[0] + size));
			} else {
				error(ex, "GraphMethodException", 100, "Unsupported request: " + path);
				return;
			}
			send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A plain PNG of the asked size. */
	private void picture(HttpExchange ex) throws IOException {
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		int w = Integer.parseInt(params.getOrDefault("width", "50"));
		int h = Integer.parseInt(params.getOrDefault("height", "50"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A freshly made BufferedImage is all black, so every picture is a blank image of the
		// asked size rather than a real profile photo.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private void error(HttpExchange ex, String type, int code, String message) throws IOException, JSONException {
		JSONObject e = new JSONObject().put("type", type).put("code", code).put("message", message);
		send(ex, 400, "application/json", new JSONObject().put("error", e).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty())
			return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}
}
