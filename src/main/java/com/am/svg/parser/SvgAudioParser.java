/*
 * Fills an SvgAudioElement from the current start tag: the shared id, style and attribute handling
 * runs first, then the audio level, the link target and the media type are read.
 */
package com.am.svg.parser;

import com.am.svg.SvgAudioElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgAudioParser extends SvgParserBase {
    public static void parse(XmlPullParser xmlParser
            , SvgAudioElement audio) {
        SvgElementParser.parse(xmlParser, audio);
        audio.setAudioLevel(getFloatAttrOpt(xmlParser
                , "audio-level"));
        // xlink:href takes priority over plain href; when neither is present, setHref is not
        // called at all.
        if(getStringAttr(xmlParser, "xlink:href") != null) {
            audio.setHref(getStringAttr(xmlParser, "xlink:href"));
        } else if(getStringAttr(xmlParser, "href") != null) {
            audio.setHref(getStringAttr(xmlParser, "href"));
        }
        audio.setAudioType(getStringAttr(xmlParser, "type"));
    }
}
