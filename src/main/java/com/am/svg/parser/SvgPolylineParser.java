/*
 * Reads a polyline element: shared attributes are applied first, then the points list is parsed by
 * Batik's PointsParser, whose callbacks append each coordinate pair to the polyline in the order
 * written.
 */
package com.am.svg.parser;

import com.am.svg.SvgPolylineElement;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class SvgPolylineParser extends SvgParserBase {
	private static class PolylinePointsHandler implements PointsHandler {
		private SvgPolylineElement polyline;
		public PolylinePointsHandler(SvgPolylineElement polyline) {
			this.polyline = polyline;
		}

		@Override
		public void startPoints() throws ParseException {
		}

		/**
		 * Each pair becomes one added point, so "0,0 10,5 20,0" adds three points; nothing is done
		 * at the start or end of the list.
		 */
		@Override
		public void point(float x, float y) throws ParseException {
			polyline.addPoint(x, y);
		}

		@Override
		public void endPoints() throws ParseException {
		}
	}

	public static void parse(XmlPullParser xmlParser
			, SvgPolylineElement polyline) {
		SvgElementParser.parse(xmlParser, polyline);
		String points = getStringAttr(xmlParser, "points");
		PointsHandler handler = new PolylinePointsHandler(polyline);
		PointsParser parser = new PointsParser();
		parser.setPointsHandler(handler);
		parser.parse(points);
	}
}
