/*
 * Shared helpers that read attributes of the current start tag by name, with no namespace.
 */
package com.am.svg.parser;

import org.xmlpull.v1.XmlPullParser;

public class SvgParserBase {
	protected static String getStringAttr(XmlPullParser p
			, String name) {
		return p.getAttributeValue(null, name);
	}
	
	protected static float getFloatAttr(XmlPullParser p
			, String name) {
		String value = getStringAttr(p, name);
		return Float.valueOf(value);
	}
	/**
	 * A missing attribute gives 0, but a present non-numeric value still throws
	 * NumberFormatException.
	 */
	protected static float getFloatAttrOpt(XmlPullParser p
			, String name) {
		String value = getStringAttr(p, name);
		return value == null ? 0 : Float.valueOf(value);
	}
}
