/*
 * Gives the object's text, or when it is null the first non-null fallback, else null.
 */
package com.alritro.meap.api.sdk.util;

public class StringUtils {
	private StringUtils(){
	}

	public static String get(Object object, String... root) {

		if (object == null) {
			for (String tmp : root) {
				if (tmp != null) {
					return tmp;
				}

			}
			return null;
		}
		return object.toString();

	}
}
