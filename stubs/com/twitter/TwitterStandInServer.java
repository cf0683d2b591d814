/* Stand-in for Twitter's API (OAuth 1.0a login and statuses/update, update_with_media) as twitter4j calls it; serves on 127.0.0.1. */
package com.twitter;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TwitterStandInServer implements HttpHandler {
	private static final String TAG = "Twitter";
	private final HttpServer server;
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private int count;
	public String status;
	public boolean media;

	public TwitterStandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Unlike Twitter, this checks no oauth_signature, nonce, timestamp or consumer key, so a
	 * request is judged by its token alone.
	 */
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		Map<String, String> oauth = params(header == null ? "" : header.substring(6), ",\\s*");
		InputStream in = ex.getRequestBody();
		StringBuilder sb = new StringBuilder();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			sb.append(new String(buf, 0, n, "ISO-8859-1"));
		}
		String body = sb.toString();
		// twitter4j sends oauth_callback, oauth_verifier and status in the body; authorize has oauth_token in the query.
		oauth.putAll(params(body + "&" + ex.getRequestURI().getRawQuery(), "&"));
		String token = oauth.get("oauth_token");
		Log.d(TAG, ex.getRequestMethod() + " " + path + " token " + token);
		count++;
		if (path.equals("/oauth/request_token")) {
			callbacks.put("req" + count, oauth.get("oauth_callback"));
			reply(ex, 200, "oauth_token=req" + count + "&oauth_token_secret=rsecret" + count + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			verifiers.put(token, "verifier" + count);
			// This redirects at once to the callback given at request_token, while Twitter shows a
			// sign-in page first.
			ex.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=verifier" + count);
			reply(ex, 302, "");
		} else if (path.equals("/oauth/access_token") && verifiers.containsKey(token)
				&& verifiers.remove(token).equals(oauth.get("oauth_verifier"))) {
			accessTokens.put("acc" + count, "asecret" + count);
			reply(ex, 200, "oauth_token=acc" + count + "&oauth_token_secret=asecret" + count + "&user_id=1&screen_name=user");
		} else if (path.startsWith("/1.1/statuses/update") && accessTokens.containsKey(token)) {
			media = body.contains("name=\"media[]\"");
			if (path.equals("/1.1/statuses/update_with_media.json")) {
				int i = body.indexOf("\r\n\r\n", body.indexOf("name=\"status\"")) + 4;
				status = new String(body.substring(i, body.indexOf("\r\n--", i)).getBytes("ISO-8859-1"), "UTF-8");
			} else {
				status = oauth.get("status");
			}
			Log.d(TAG, "status " + status + (media ? " with media" : ""));
			// The reply carries only id and text, while Twitter returns the full tweet with its
			// user and entities.
			reply(ex, 200, "{\"id\":" + count + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}");
		} else {
			reply(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	private static Map<String, String> params(String s, String separator) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : s.split(separator)) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1).replace("\"", ""), "UTF-8"));
			}
		}
		return map;
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
