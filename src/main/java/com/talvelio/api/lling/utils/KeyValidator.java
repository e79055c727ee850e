package com.talvelio.api.lling.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**Wifi密钥明文校验：须为含SN、wifiPassword、effecDate、regcode的JSON*/
public class KeyValidator {

	public static boolean isValid(String decryptKey) {
		try {
			JSONObject json = new JSONObject(decryptKey);
			// Only the presence of the fields is checked. Their values may be empty or of any
			// type.
			return json.has("SN") && json.has("wifiPassword") && json.has("effecDate") && json.has("regcode");
		} catch (JSONException e) {
			return false;
		}
	}
}
