/*
 * Reads an image element: common attributes are applied first, then position, size, the link
 * target and a local link. A transform list follows, whose transform( and rotate parts adjust the
 * stored position, rotation and rotation center.
 */
package com.am.svg.parser;

import android.graphics.PointF;

import com.am.svg.SvgImageElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgImageParser extends SvgParserBase {
    public static void parse(XmlPullParser xmlParser
            , SvgImageElement image) {
        SvgElementParser.parse(xmlParser, image);
        image.setX(getFloatAttrOpt(xmlParser, "x"));
        image.setY(getFloatAttrOpt(xmlParser, "y"));
        image.setWidth(getFloatAttrOpt(xmlParser, "width"));
        image.setHeight(getFloatAttrOpt(xmlParser, "height"));
        image.setHref(getStringAttr(xmlParser, "xlink:href"));
        // Plain href is used only when xlink:href is absent.
        if(image.getHref() == null) {
            image.setHref(getStringAttr(xmlParser, "href"));
        }
        image.setLocalLink(getStringAttr(xmlParser, "localLink"));
        String transform = getStringAttr(xmlParser, "transform");
        if(transform != null) {
            transform = transform.replace(" ", "");
            // Spaces are removed and the list is cut at each ')', which leaves entries like
            // "transform(5,7" and "rotate(45".
            String[] firstSplit = transform.split("\\)");
            for(String e : firstSplit) {
                if(e.startsWith("transform(")) {
                    e = e.replace("transform(", "")
                            .replace(")", "");
                    String[] translates = e.split(",");
                    // Offsets must be integer strings because Integer.parseInt is used.
                    // "transform(5,7" moves x by 5 and y by 7, while a single value moves only x.
                    if(translates.length == 2) {
                        image.setX(image.getX() + Integer.parseInt(translates[0]));
                        image.setY(image.getY() + Integer.parseInt(translates[1]));
                    } else if(translates.length == 1) {
                        image.setX(image.getX()
                                + Integer.parseInt(translates[0]));
                    }
                } else if(e.startsWith("scaleTo(")) {
                } else if(e.startsWith("rotate")) {
                    e = e.replace("rotate(", "")
                            .replace(")", "");
                    String[] rotates = e.split(",");
                    // The center is the middle of the image as positioned at this point in the
                    // list, so an offset listed after rotate does not shift it. For example, x 10
                    // and width 40 give center x 30.
                    PointF centerPT = new PointF(image.getX() + image.getWidth() / 2
                            , image.getY() + image.getHeight() / 2);
                    image.setCenterPt(centerPT);
                    if(rotates.length >= 1) {
                        // The angle is truncated: "rotate(45.9" gives 45.
                        image.setRotation((int) Float.parseFloat(rotates[0]));
                    }
                }
            }
        }
    }
}
