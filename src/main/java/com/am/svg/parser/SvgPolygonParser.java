/*
 * Reads a polygon element: common attributes are applied through SvgElementParser, then the points
 * attribute is parsed. Batik's PointsParser splits it into coordinate pairs and hands them one by
 * one to a handler that appends them to the polygon in order.
 */
package com.am.svg.parser;

import com.am.svg.SvgPolygonElement;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class SvgPolygonParser extends SvgParserBase {
	private static class PolygonPointsHandler implements PointsHandler {
		private SvgPolygonElement polygon;
		public PolygonPointsHandler(SvgPolygonElement polygon) {
			this.polygon = polygon;
		}

		@Override
		public void startPoints() throws ParseException {
		}

		/**
		 * Called once per x,y pair; the start and end callbacks need no work.
		 */
		@Override
		public void point(float x, float y) throws ParseException {
			polygon.addPoint(x, y);
		}

		@Override
		public void endPoints() throws ParseException {
		}
	}

	public static void parse(XmlPullParser xmlParser
			, SvgPolygonElement polygon) {
		SvgElementParser.parse(xmlParser, polygon);
		String points = getStringAttr(xmlParser, "points");
		PointsHandler handler = new PolygonPointsHandler(polygon);
		PointsParser parser = new PointsParser();
		parser.setPointsHandler(handler);
		parser.parse(points);
	}
}
