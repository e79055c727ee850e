package com.am.svg.parser;

import com.am.svg.SvgRectElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a rectangle's position, size and corner radii, with each missing attribute becoming 0.
 */
public class SvgRectParser extends SvgParserBase {
    public static void parse(XmlPullParser xmlParser
            , SvgRectElement rect) {
        // Common element attributes are read before the rectangle's own.
        SvgElementParser.parse(xmlParser, rect);
        rect.setX(getFloatAttrOpt(xmlParser, "x"));
        rect.setY(getFloatAttrOpt(xmlParser, "y"));
        rect.setWidth(getFloatAttrOpt(xmlParser, "width"));
        rect.setHeight(getFloatAttrOpt(xmlParser, "height"));
        rect.setRx(getFloatAttrOpt(xmlParser, "rx"));
        rect.setRy(getFloatAttrOpt(xmlParser, "ry"));
    }
}
