package rsengine.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of Twitter's API for twitter4j: OAuth 1.0a (request token, authorization page, access
 * token) and statuses/update.json. A JDK HttpServer on 127.0.0.1 on a free port. Signatures are
 * not checked: tokens are known by their value. The authorization page plays an approving user:
 * it redirects to the request token's callback with the token and a verifier.
 */
public class TwitterApi {

	/** Every status posted, in order; a status's id is its place in this list, from 1. */
	public static final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, String> callbacks = new HashMap<String, String>();
	private static final Map<String, String> verifiers = new HashMap<String, String>();
	private static final Set<String> accessTokens = new HashSet<String>();
	private static int next;

	/** Starts the server and answers its base URL, http://127.0.0.1:port/ */
	public static String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", TwitterApi::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// OAuth parameters come in the Authorization header or the form body
		String params = ex.getRequestHeaders().getFirst("Authorization") + ","
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String token = param(params, "oauth_token");
		int code = 200;
		String body = "";
		if (path.equals("/oauth/request_token")) {
			token = "request" + ++next;
			callbacks.put(token, param(params, "oauth_callback"));
			body = "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(token = param(ex.getRequestURI().getRawQuery(), "oauth_token"))) {
			String verifier = "v" + ++next;
			verifiers.put(token, verifier);
			ex.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			code = 302;
		} else if (path.equals("/oauth/access_token") && verifiers.containsKey(token)
				&& verifiers.get(token).equals(param(params, "oauth_verifier"))) {
			verifiers.remove(token);
			callbacks.remove(token);
			String access = "access" + ++next;
			accessTokens.add(access);
			body = "oauth_token=" + access + "&oauth_token_secret=s" + access + "&user_id=1&screen_name=player";
		} else if (path.equals("/1.1/statuses/update.json") && accessTokens.contains(token)) {
			statuses.add(param(params, "status"));
			body = "{\"id\":" + statuses.size() + ",\"id_str\":\"" + statuses.size() + "\",\"created_at\":\"Mon Jan 01 00:00:00 +0000 2024\"}";
		} else {
			code = 401;
			body = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** The value of name in s (name="v" or name=v), percent-decoded; null when absent. */
	private static String param(String s, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"?([^\"&,]*)").matcher(s == null ? "" : s);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
	}
}
