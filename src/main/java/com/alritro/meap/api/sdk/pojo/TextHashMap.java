package com.alritro.meap.api.sdk.pojo;

import com.alritro.meap.api.sdk.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 文本参数表：值为空的参数不放入；日期按 {@link Constants#DATE_TIME_FORMAT}（东八区）转为文本
 */
public class TextHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public TextHashMap() {
	}

	public TextHashMap(Map<? extends String, ? extends String> map) {
		super(map == null ? new HashMap<String, String>() : map);
	}

	@Override
	public String put(String key, String value) {
		// Null or empty keys and values are dropped and null is returned, so such a put never
		// removes an old entry, e.g. put("a", "") leaves "a" unchanged.
		if (key == null || key.length() == 0 || value == null || value.length() == 0) {
			return null;
		}
		return super.put(key, value);
	}

	public String put(String key, Object value) {
		String text;
		if (value == null) {
			text = null;
		} else if (value instanceof String) {
			text = (String) value;
		} else if (value instanceof Date) {
			// A new format per call, as SimpleDateFormat is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
			format.setTimeZone(TimeZone.getTimeZone(Constants.DATE_TIMEZONE));
			text = format.format((Date) value);
		} else {
			// Other types use toString, e.g. Integer 5 becomes "5".
			text = value.toString();
		}
		return put(key, text);
	}
}
