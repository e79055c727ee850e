/*
 * Fills an SvgCircleElement from the current start tag: common attributes are applied through
 * SvgElementParser, then cx, cy and r are read, each 0 when absent.
 */
package com.am.svg.parser;

import com.am.svg.SvgCircleElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgCircleParser extends SvgParserBase {
    public static void parse(XmlPullParser xmlParser
            , SvgCircleElement circle) {
        SvgElementParser.parse(xmlParser, circle);
        circle.setCx(getFloatAttrOpt(xmlParser
                , "cx"));
        circle.setCy(getFloatAttrOpt(xmlParser
                , "cy"));
        circle.setR(getFloatAttrOpt(xmlParser
                , "r"));
    }
}
