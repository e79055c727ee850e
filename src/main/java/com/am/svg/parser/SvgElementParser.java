/*
 * Applies the attributes every element shares: id and style, stroke settings taken from the
 * element's style sheet, and a map of all remaining attributes. Each shape parser calls this
 * before reading its own attributes.
 */
package com.am.svg.parser;

import android.graphics.Paint;

import com.am.svg.SvgElement;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;

public class SvgElementParser extends SvgParserBase {
	private static Logger LOG = LoggerFactory.getLogger(SvgElementParser.class);
	
	public static void parse(XmlPullParser xmlParser
			, SvgElement elem) {
		String id = getStringAttr(xmlParser, "id");
		String style = getStringAttr(xmlParser, "style");
		elem.setId(id);
		elem.setStyle(style);
		// A null sheet skips all stroke handling. A parse error anywhere in this block is logged,
		// and the stroke properties after it are not applied.
		SvgElement.StyleSheet styles = elem.getStyles();
		if(styles != null) {
			try {
		        String str = styles.getStyle("stroke-opacity");
		        // A literal placeholder value is left alone. Opacity 0.5 becomes alpha
		        // (int)(127.5) = 127.
		        if(str != null && !str.equals("${stroke-opacity}")) {
		        	float opacity = Float.parseFloat(str);
		        	elem.setStrokeAlpha((int)(255 * opacity));
		        }
		        str = styles.getStyle("stroke-width");
		        if(str != null) {
		        	// Units are stripped and the value truncated: "2.7PX" becomes "2.7", giving
		        	// width 2.
		        	str = str.toLowerCase().replaceAll("px", "");
		        	int size = (int) Float.parseFloat(str);
		        	elem.setStrokeWidth(size);
		        }
		        str = styles.getStyle("stroke-linecap");
		        if(str != null) {
		        	// Cap values other than round and butt leave the stroke cap unchanged.
		        	if(str.equalsIgnoreCase("round")) {
		        		elem.setStrokeCap(Paint.Cap.ROUND);
		        	} else if(str.equalsIgnoreCase("butt")) {
		        		elem.setStrokeCap(Paint.Cap.BUTT);
		        	}
		        }
			} catch(Exception e) {
				LOG.error("Error when parse svg", e);
			}
		}
		// Collect every attribute except id and style
		try {
			int attrCount = xmlParser.getAttributeCount();
			Map<String, String> map = new HashMap<String, String>();
			// Names are compared case-insensitively, so ID or Style are dropped too. If a name
			// appears twice, the map keeps the last value.
			for(int i = 0; i < attrCount; i++) {
				String attrName = xmlParser.getAttributeName(i);
				if(attrName == null
						|| attrName.equalsIgnoreCase("id")
						|| attrName.equalsIgnoreCase("style")) {
					continue;
				}
				String attrValue = xmlParser.getAttributeValue(i);
				map.put(attrName, attrValue);
			}
			if(map != null) {
				elem.setOtherAttributes(map);
			} else {
				elem.setOtherAttributes(null);
			}
		} catch (Exception e) {
		}
	}
}
