/*
 * Reads a g element: common attributes are applied first, then its transform list is read, and
 * scale, rotation and rotation center are stored on the group.
 */
package com.am.svg.parser;

import android.graphics.PointF;

import com.am.svg.SvgGroupElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgGroupParser extends SvgParserBase {
    public static void parse(XmlPullParser xmlParser
            , SvgGroupElement group) {
        SvgElementParser.parse(xmlParser, group);
        String transform = getStringAttr(xmlParser
                , "transform");
        if(transform != null) {
            // Spaces are removed and the list is split on closing parentheses, so "scale(2)
            // rotate(30, 10, 20)" yields "scale(2" and "rotate(30,10,20".
            transform = transform.replace(" ", "");
            String[] firstSplit = transform.split("\\)");
            for(String e : firstSplit) {
                if(e.startsWith("transform(")) {
                } else if(e.startsWith("scale(")) {
                    e = e.replace("scale(", "")
                            .replace(")", "");
                    // Only the first scale number is used: "scale(2,3" gives 2.
                    String[] sizes = e.split(",");
                    if(sizes.length >= 1) {
                        group.setScale(Float.parseFloat(sizes[0]));
                    } else {
                        group.setScale(0);
                    }
                } else if(e.startsWith("rotate")) {
                    e = e.replace("rotate(", "")
                            .replace(")", "");
                    String[] rotates = e.split(",");
                    if(rotates.length >= 1) {
                        group.setRotation(Float.parseFloat(rotates[0]));
                    } else {
                        group.setRotation(0);
                    }
                    // When a center is given, "rotate(30,10.7,20" sets rotation 30 and center (10,
                    // 20), with the coordinates truncated to int. Otherwise the center is reset to
                    // (0, 0).
                    if(rotates.length >= 3) {
                        PointF centerPT = new PointF((int) Float.parseFloat(rotates[1])
                                , (int) Float.parseFloat(rotates[2]));
                        group.setCenterPt(centerPT);
                    } else {
                        PointF centerPT = new PointF(0, 0);
                        group.setCenterPt(centerPT);
                    }
                }
            }
        }
    }
}
