/*
 * Turns SVG markup into an SvgImage by walking the pull-parser events once. The root svg tag sets
 * the image size. Each recognised shape tag gets a fresh element, which its own parser fills; the
 * element is then attached to the image or to the innermost open group and finished. Groups are
 * tracked on a stack so that each closing g tag restores the enclosing group. Unrecognised tags
 * and text are ignored, but the loop still visits their children.
 */
package com.am.svg.parser;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioElement;
import com.am.svg.SvgCircleElement;
import com.am.svg.SvgEllipseElement;
import com.am.svg.SvgGroupElement;
import com.am.svg.SvgImage;
import com.am.svg.SvgImageElement;
import com.am.svg.SvgLineElement;
import com.am.svg.SvgPathElement;
import com.am.svg.SvgPolygonElement;
import com.am.svg.SvgPolylineElement;
import com.am.svg.SvgRectElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgParser extends SvgParserBase {
	public static SvgImage parse(String svgTag) throws XmlPullParserException, IOException {
		// The string is encoded as UTF-8 and handed to the stream overload, which declares utf-8
		// to the pull parser.
		InputStream is = new ByteArrayInputStream(svgTag.getBytes("UTF8"));
		return parse(is);
	}

	/**
	 * The stream is read up to END_DOCUMENT but not closed here, so the caller still owns it.
	 */
	public static SvgImage parse(InputStream is) throws XmlPullParserException, IOException {
		SvgImage svgImage = new SvgImage();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlParser = factory.newPullParser();
		xmlParser.setInput(is, "utf-8");
		int evtType = xmlParser.getEventType();
		// The innermost open g. Later elements are attached to it. Its closing tag restores the
		// enclosing group kept in groupStack.
		SvgGroupElement group = null;
		ArrayList<SvgGroupElement> groupStack = new ArrayList<>();
		while (evtType != XmlPullParser.END_DOCUMENT) {
			switch(evtType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tag = xmlParser.getName();
				if("svg".equals(tag)) {
					// Both width and height must be present on svg, because getFloatAttr has no
					// default; if either is missing, this throws.
					svgImage.setWidth(getFloatAttr(xmlParser, "width"));
					svgImage.setHeight(getFloatAttr(xmlParser, "height"));
				} else if("path".equals(tag)) {
					SvgPathElement svgPath = new SvgPathElement();
					SvgPathParser.parse(xmlParser, svgPath);
					// Each element is fully parsed before it is attached, and finishParser runs
					// only after it has joined the image or its group and has its parent set.
					if(group == null) {
						svgImage.addElement(svgPath);
					} else {
						group.getChildrens().add(svgPath);
						svgPath.setParent(group);
					}
					svgPath.finishParser();
				} else if("rect".equals(tag)) {
					SvgRectElement svgRect = new SvgRectElement();
					SvgRectParser.parse(xmlParser, svgRect);
					if(group == null) {
						svgImage.addElement(svgRect);
					} else {
						group.getChildrens().add(svgRect);
						svgRect.setParent(group);
					}
					svgRect.finishParser();
				} else if("circle".equals(tag)) {
					SvgCircleElement circle = new SvgCircleElement();
					SvgCircleParser.parse(xmlParser, circle);
					if(group == null) {
						svgImage.addElement(circle);
					} else {
						group.getChildrens().add(circle);
						circle.setParent(group);
					}
					circle.finishParser();
				} else if("ellipse".equals(tag)) {
					SvgEllipseElement ellipse = new SvgEllipseElement();
					SvgEllipseParser.parse(xmlParser, ellipse);
					if(group == null) {
						svgImage.addElement(ellipse);
					} else {
						group.getChildrens().add(ellipse);
						ellipse.setParent(group);
					}
					ellipse.finishParser();
				}  else if("line".equals(tag)) {
					SvgLineElement line = new SvgLineElement();
					SvgLineParser.parse(xmlParser, line);
					if(group == null) {
						svgImage.addElement(line);
					} else {
						group.getChildrens().add(line);
						line.setParent(group);
					}
					line.finishParser();
				}  else if("polyline".equals(tag)) {
					SvgPolylineElement polyline = new SvgPolylineElement();
					SvgPolylineParser.parse(xmlParser, polyline);
					if(group == null) {
						svgImage.addElement(polyline);
					} else {
						group.getChildrens().add(polyline);
						polyline.setParent(group);
					}
					polyline.finishParser();
				} else if("polygon".equals(tag)) {
					SvgPolygonElement polygon = new SvgPolygonElement();
					SvgPolygonParser.parse(xmlParser, polygon);
					if(group == null) {
						svgImage.addElement(polygon);
					} else {
						group.getChildrens().add(polygon);
						polygon.setParent(group);
					}
					polygon.finishParser();
				} else if("textArea".equals(tag)) {
					SVGTextareaElement text = new SVGTextareaElement();
					
					SvgTextElementParser.parse(xmlParser, text);
					if(group == null) {
						svgImage.addElement(text);
					} else {
						group.getChildrens().add(text);
						text.setParent(group);
					}
					text.finishParser();
				} else if("image".equals(tag)) {
					SvgImageElement image = new SvgImageElement();
					SvgImageParser.parse(xmlParser, image);
					if(group == null) {
						svgImage.addElement(image);
					} else {
						group.getChildrens().add(image);
						image.setParent(group);
					}
					image.finishParser();
				} else if("audio".equals(tag)) {
					SvgAudioElement audio = new SvgAudioElement();
					SvgAudioParser.parse(xmlParser, audio);
					// Unlike the other elements, audio is finished before it is attached, so
					// finishParser runs while no parent is set.
					audio.finishParser();
					if(group == null) {
						svgImage.addElement(audio);
					} else {
						group.getChildrens().add(audio);
						audio.setParent(group);
					}
				} else if("g".equals(tag)) {
					SvgGroupElement newGroup = new SvgGroupElement();
					SvgGroupParser.parse(xmlParser, newGroup);
					if(group == null) {
						svgImage.addElement(newGroup);
					} else {
						group.getChildrens().add(newGroup);
						newGroup.setParent(group);
					}
					// The previous group, which is null at top level, is pushed so that the
					// matching end tag can restore it.
					groupStack.add(group);
					group = newGroup;
					// The child list is replaced with a new empty one before any nested element is
					// added to it.
					group.setChildens(new ArrayList<>());
					group.finishParser();
				}
				break;
			case XmlPullParser.END_TAG:
				// Each closing g pops one level. After <g A><g B></g>, group becomes A again. An
				// end tag with an empty stack is ignored.
				if("g".equals(xmlParser.getName()) && !groupStack.isEmpty()) {
					group = groupStack.remove(groupStack.size() - 1);
				}
				break;
			}
			// next() also yields TEXT and other events, which the switch ignores.
			evtType = xmlParser.next();
		}
		return svgImage;
	}
}
