package com.alritro.meap.core.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtil {

	private DateUtil() {
	}

	public static String format(Date date, String pattern) {
		// A new formatter is created per call because SimpleDateFormat is not thread-safe.
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static Date parse(String text, String pattern) {
		// Blank text or the literal "null" gives null.
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			// Unparseable text is rethrown unchecked, with the text as the message.
			throw new IllegalArgumentException(text, e);
		}
	}

	public static Date getDateByCurrentTimeMillis(long millis) {
		return new Date(millis);
	}
}
