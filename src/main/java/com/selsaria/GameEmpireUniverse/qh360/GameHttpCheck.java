/*
 * Builds a GET request to the game server from an action and name/value pairs, blocks until the
 * reply arrives and returns its body, turning every failure into the text "fail". GameTestBase
 * points serverUrl at its own server before each test.
 */
package com.selsaria.GameEmpireUniverse.qh360;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/*
 * 向游戏服务器发送请求：用360授权码换取用户和令牌，或用令牌查询用户
 */
public class GameHttpCheck {
	// 游戏服务器地址
	public static String serverUrl = "http://gamestudio.example/qihoo/login_check";

	/**
	 * Sends the single pair code=<code>, such as a 360 auth code, under the given action.
	 */
	public static String sendLoginCheck(String action, String code) {
		return sendRequest(action, "code", code);
	}

	/**
	 * Asks the server with the action and the name/value pairs that follow it; returns the body,
	 * or "fail" when the request fails.
	 */
	public static String sendRequest(String action, String... params) {
		try {
			StringBuilder url = new StringBuilder(serverUrl).append("?action=").append(action);
			// Pairs are read two at a time and an odd trailing name is dropped. Only values are
			// URL-encoded, and a null value becomes empty, so ("get_user", "access_token", "t")
			// gives ?action=get_user&access_token=t.
			for (int i = 0; i + 1 < params.length; i += 2) {
				url.append('&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 gives "fail" without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "fail";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// Line breaks are dropped, so a body of several lines comes back joined into one.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return body.toString();
		} catch (IOException e) {
			Log.d("GameEmpireUniversTag", "http request failed: " + e);
			return "fail";
		}
	}
}
