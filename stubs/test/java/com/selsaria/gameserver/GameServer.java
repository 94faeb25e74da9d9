/*
 * Stand-in for the game's server (not rebuilt): an HTTP server on 127.0.0.1 that answers what
 * GameHttpCheck asks. "get_info" swaps a 360 auth code for a user worked out from the code and a
 * new token; "get_user" gives the user of a token that it gave out. Anything else is "fail".
 */
package com.selsaria.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements HttpHandler {
	private final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	private HttpServer server;

	/** Starts the server and returns the address to point GameHttpCheck.serverUrl at. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/qihoo/login_check", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/qihoo/login_check";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String body;
		try {
			body = answer(query.get("action"), query);
		} catch (JSONException e) {
			body = "fail";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String action, Map<String, String> query) throws JSONException {
		if ("get_info".equals(action)) {
			String code = query.get("code");
			if (code == null || code.isEmpty()) {
				return "fail";
			}
			String id = String.valueOf(Math.abs((long) code.hashCode()));
			JSONObject user = new JSONObject().put("id", id).put("name", "玩家" + id)
					.put("avatar", "http://gamestudio.example/avatar/" + id + ".png");
			String accessToken = UUID.randomUUID().toString();
			users.put(accessToken, user);
			JSONObject token = new JSONObject().put("access_token", accessToken).put("expires_in", 3600)
					.put("scope", "basic").put("refresh_token", UUID.randomUUID().toString());
			return new JSONObject().put("token", token).put("user", user).toString();
		}
		JSONObject user = "get_user".equals(action) ? users.get(String.valueOf(query.get("access_token"))) : null;
		return user == null ? "fail" : user.toString();
	}
}
