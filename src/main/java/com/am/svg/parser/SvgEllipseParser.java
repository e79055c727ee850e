/*
 * Fills an SvgEllipseElement from the current start tag: common attributes are applied through
 * SvgElementParser, then center cx, cy and radii rx, ry are read, each defaulting to 0 when
 * missing.
 */
package com.am.svg.parser;

import com.am.svg.SvgEllipseElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgEllipseParser extends SvgParserBase {
    public static void parse(XmlPullParser xmlParser
            , SvgEllipseElement circle) {
        SvgElementParser.parse(xmlParser, circle);
        circle.setCx(getFloatAttrOpt(xmlParser
                , "cx"));
        circle.setCy(getFloatAttrOpt(xmlParser
                , "cy"));
        circle.setRx(getFloatAttrOpt(xmlParser
                , "rx"));
        circle.setRy(getFloatAttrOpt(xmlParser
                , "ry"));
    }
}
