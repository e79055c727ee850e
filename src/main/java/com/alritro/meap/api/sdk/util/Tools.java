package com.alritro.meap.api.sdk.util;

import com.alritro.meap.api.sdk.Constants;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文本到数值、日期的转换（日期格式为 {@link Constants#DATE_TIME_FORMAT}）
 */
public final class Tools {

	private Tools() {
	}

	/**
	 * Every converter trims first and throws on null or unparsable text, e.g. " 12 " gives 12 and
	 * "" throws NumberFormatException.
	 */
	public static int toInteger(String text) {
		return Integer.parseInt(text.trim());
	}

	public static long toLong(String text) {
		return Long.parseLong(text.trim());
	}

	public static float toFloat(String text) {
		return Float.parseFloat(text.trim());
	}

	public static double toDouble(String text) {
		return Double.parseDouble(text.trim());
	}

	public static BigDecimal toBigDecimal(String text) {
		return new BigDecimal(text.trim());
	}

	public static Date toDate(String text) throws ParseException {
		// No zone is set on the format, so parsing uses the device's default time zone.
		return new SimpleDateFormat(Constants.DATE_TIME_FORMAT).parse(text.trim());
	}

	public static Timestamp toTimestamp(String text) throws ParseException {
		return new Timestamp(toDate(text).getTime());
	}
}
