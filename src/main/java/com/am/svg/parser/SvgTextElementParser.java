package com.am.svg.parser;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a textArea's box, the font settings of its style (the ones SVGTextareaElement.svgAttributes
 * writes) and its text contents.
 */
public class SvgTextElementParser extends SvgParserBase {
    private static Logger LOG = LoggerFactory.getLogger(SvgTextElementParser.class);

    public static void parse(XmlPullParser xmlParser
            , SVGTextareaElement text) {
        SvgElementParser.parse(xmlParser, text);
        text.setX(getFloatAttrOpt(xmlParser, "x"));
        text.setY(getFloatAttrOpt(xmlParser, "y"));
        text.setWidth(getFloatAttrOpt(xmlParser, "width"));
        text.setHeight(getFloatAttrOpt(xmlParser, "height"));
        // Without a style sheet, all font settings and the alignment stay unset.
        SvgElement.StyleSheet styles = text.getStyles();
        if (styles != null) {
            text.setFontname(styles.getStyle("font-family"));
            text.setFontWeight(styles.getStyle("font-weight"));
            text.setFontStyle(styles.getStyle("font-style"));
            String size = styles.getStyle("font-size");
            if (size != null) {
                try {
                    // "px" is removed in lower case, so "14PX" gives 14.0. Other units fail to
                    // parse and are logged, leaving the value unset.
                    text.setWeight(Float.parseFloat(size.toLowerCase().replaceAll("px", "")));
                } catch (NumberFormatException e) {
                    LOG.error("Error when parse svg", e);
                }
            }
            text.setAlign(styles.getStyle("text-align"));
        }
        try {
            // Reads the element's text and leaves the parser on its end tag. An element with child
            // tags throws; this is logged and the contents stay unset.
            text.setContents(xmlParser.nextText());
        } catch (Exception e) {
            LOG.error("Error when parse svg", e);
        }
    }
}
