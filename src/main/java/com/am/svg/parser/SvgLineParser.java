/*
 * Fills an SvgLineElement from the current start tag: common attributes are applied through
 * SvgElementParser, then the endpoints x1, y1 and x2, y2 are read, each 0 when the attribute is
 * missing.
 */
package com.am.svg.parser;

import com.am.svg.SvgLineElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgLineParser extends SvgParserBase {
    public static void parse(XmlPullParser xmlParser
            , SvgLineElement line) {
        SvgElementParser.parse(xmlParser, line);
        line.setX1(getFloatAttrOpt(xmlParser
                , "x1"));
        line.setY1(getFloatAttrOpt(xmlParser
                , "y1"));
        line.setX2(getFloatAttrOpt(xmlParser
                , "x2"));
        line.setY2(getFloatAttrOpt(xmlParser
                , "y2"));
    }
}
