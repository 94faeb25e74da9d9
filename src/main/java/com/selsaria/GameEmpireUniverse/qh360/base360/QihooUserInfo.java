/*
 * Holds one 360 user's id, name and avatar, parsed from the server's JSON and written back to
 * JSON.
 */
package com.selsaria.GameEmpireUniverse.qh360.base360;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 360用户信息
 */
public class QihooUserInfo {
	private String id;
	private String name;
	private String avatar;

	/**
	 * Reads a user from the server's JSON; null when it does not parse.
	 */
	public static QihooUserInfo parseJson(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			QihooUserInfo userInfo = new QihooUserInfo();
			// id is required: if it is missing, getString throws and parseJson returns null. A
			// missing name or avatar becomes an empty string. The text "fail" from GameHttpCheck
			// also parses to null.
			userInfo.setId(json.getString("id"));
			userInfo.setName(json.optString("name"));
			userInfo.setAvatar(json.optString("avatar"));
			return userInfo;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A user whose id is empty still parses but is not valid, so callers must check for null and
	 * also call isValid.
	 */
	public boolean isValid() {
		return id != null && !id.equals("");
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("name", name);
			json.put("avatar", avatar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
