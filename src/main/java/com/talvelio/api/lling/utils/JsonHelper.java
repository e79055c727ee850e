package com.talvelio.api.lling.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**密钥明文(JSON)取值*/
public class JsonHelper {
	private static JsonHelper instance = new JsonHelper();

	private JsonHelper() {
	}

	public static JsonHelper getInstance() {
		return instance;
	}

	/**
	 * Only checks that the text parses as a JSON object. A JSON array fails.
	 */
	public static boolean isValidFormat(String json) {
		try {
			new JSONObject(json);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Each getter parses the whole text again. A missing field throws JSONException.
	 */
	public String getString(String json, String name) throws JSONException {
		return new JSONObject(json).getString(name);
	}

	public long getLong(String json, String name) throws JSONException {
		return new JSONObject(json).getLong(name);
	}

	public int getInt(String json, String name) throws JSONException {
		return new JSONObject(json).getInt(name);
	}
}
