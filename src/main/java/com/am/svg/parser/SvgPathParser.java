/*
 * Converts the d attribute of a path element into segment objects. Batik's PathParser reads the
 * path data and calls back into PathSegmentBuilder. The builder tracks the current point and the
 * start of the current subpath, turns relative coordinates into absolute ones, and appends one
 * segment per drawing command to the SvgPathElement. Smooth curves derive their first control
 * point from the previously appended segment, so the order of appends must match the command
 * order.
 */
package com.am.svg.parser;

import com.am.svg.SvgPathElement;
import com.am.svg.SvgPathSeg;
import com.am.svg.SvgPathSegArcTo;
import com.am.svg.SvgPathSegCurveToCubic;
import com.am.svg.SvgPathSegCurveToQuadratic;
import com.am.svg.SvgPathSegLineTo;
import com.am.svg.SvgPathSegMoveTo;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PathHandler;
import org.apache.batik.parser.PathParser;
import org.xmlpull.v1.XmlPullParser;

public class SvgPathParser extends SvgParserBase {
	/**
	 * Holds the pen position between callbacks: currentX, currentY is the end of the last command,
	 * and subpathStart is the point of the last moveto. Both start at 0, so a leading relative
	 * moveto is measured from the origin.
	 */
	private static class PathSegmentBuilder implements PathHandler {
		private SvgPathElement path;
		private float currentX = 0F;
		private float currentY = 0F;
		private float subpathStartX = 0F;
		private float subpathStartY = 0F;

		public PathSegmentBuilder(SvgPathElement path) {
			this.path = path;
		}

		@Override
		public void startPath() throws ParseException {
		}

		@Override
		public void endPath() throws ParseException {
		}

		@Override
		public void movetoRel(float x, float y) throws ParseException {
			// The subpath start is taken after translation, so m 10 20 from (5, 5) starts the
			// subpath at (15, 25).
			translateBy(x, y);
			subpathStartX = currentX;
			subpathStartY = currentY;
			path.addSegment(new SvgPathSegMoveTo(currentX, currentY));
		}

		@Override
		public void movetoAbs(float x, float y) throws ParseException {
			moveTo(x, y);
			subpathStartX = currentX;
			subpathStartY = currentY;
			path.addSegment(new SvgPathSegMoveTo(currentX, currentY));
		}

		@Override
		public void closePath() throws ParseException {
			// Closing sets a flag and moves the current point back to the subpath start, so a
			// relative command after Z continues from that start.
			path.setClosed(true);
			moveTo(subpathStartX, subpathStartY);
		}

		@Override
		public void linetoRel(float x, float y) throws ParseException {
			translateBy(x, y);
			path.addSegment(new SvgPathSegLineTo(currentX, currentY));
		}

		@Override
		public void linetoAbs(float x, float y) throws ParseException {
			moveTo(x, y);
			// The absolute target is both the new current point and the segment end.
			path.addSegment(new SvgPathSegLineTo(x, y));
		}

		@Override
		public void linetoHorizontalRel(float x) throws ParseException {
			translateBy(x, 0F);
			path.addSegment(new SvgPathSegLineTo(currentX, currentY));
		}

		@Override
		public void linetoHorizontalAbs(float x) throws ParseException {
			moveTo(x, currentY);
			path.addSegment(new SvgPathSegLineTo(x, currentY));
		}

		@Override
		public void linetoVerticalRel(float y) throws ParseException {
			translateBy(0F, y);
			path.addSegment(new SvgPathSegLineTo(currentX, currentY));
		}

		@Override
		public void linetoVerticalAbs(float y) throws ParseException {
			moveTo(currentX, y);
			path.addSegment(new SvgPathSegLineTo(currentX, currentY));
		}

		@Override
		public void curvetoCubicRel(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
			// Control points are relative to the start point, so they are converted before the
			// current point moves. From (10, 10), c 0 5 5 5 5 0 gives controls (10, 15) and (15,
			// 15) and end (15, 10).
			x1 += currentX;
			y1 += currentY;
			x2 += currentX;
			y2 += currentY;
			translateBy(x, y);
			// Segments take the end point first, then the control points.
			path.addSegment(new SvgPathSegCurveToCubic(currentX, currentY, x1, y1, x2, y2));
		}

		@Override
		public void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
			moveTo(x, y);
			path.addSegment(new SvgPathSegCurveToCubic(currentX, currentY, x1, y1, x2, y2));
		}

		@Override
		public void curvetoCubicSmoothRel(float x2, float y2, float x, float y) throws ParseException {
			SvgPathSeg last = path.getLastSegment();
			float x1 = currentX;
			float y1 = currentY;
			// x2 is made absolute before translateBy shifts the current point.
			x2 += currentX;
			y2 += currentY;

			// The first control point is the previous cubic's second control point reflected about
			// the current point. After any other segment, it is the current point itself. Previous
			// control (8, 4) and current point (10, 10) give (12, 16).
			if (last != null && last.getType() == SvgPathSeg.Type.curveToCubic) {
				SvgPathSegCurveToCubic lastCurve = (SvgPathSegCurveToCubic) last;
				x1 = 2 * currentX - lastCurve.getX2();
				y1 = 2 * currentY - lastCurve.getY2();
			}

			translateBy(x, y);
			path.addSegment(new SvgPathSegCurveToCubic(currentX, currentY, x1, y1, x2, y2));
		}

		@Override
		public void curvetoCubicSmoothAbs(float x2, float y2, float x, float y) throws ParseException {
			SvgPathSeg last = path.getLastSegment();
			float x1 = currentX;
			float y1 = currentY;

			// This uses the same reflection as the relative form; here x2, y2 and the end point
			// are already absolute.
			if (last != null && last.getType() == SvgPathSeg.Type.curveToCubic) {
				SvgPathSegCurveToCubic lastCurve = (SvgPathSegCurveToCubic) last;
				x1 = 2 * currentX - lastCurve.getX2();
				y1 = 2 * currentY - lastCurve.getY2();
			}

			moveTo(x, y);
			path.addSegment(new SvgPathSegCurveToCubic(currentX, currentY, x1, y1, x2, y2));
		}

		@Override
		public void curvetoQuadraticRel(float x1, float y1, float x, float y) throws ParseException {
			x1 += currentX;
			y1 += currentY;
			translateBy(x, y);
			path.addSegment(new SvgPathSegCurveToQuadratic(currentX, currentY, x1, y1));
		}

		@Override
		public void curvetoQuadraticAbs(float x1, float y1, float x, float y) throws ParseException {
			moveTo(x, y);
			path.addSegment(new SvgPathSegCurveToQuadratic(currentX, currentY, x1, y1));
		}

		@Override
		public void curvetoQuadraticSmoothRel(float x, float y) throws ParseException {
			SvgPathSeg last = path.getLastSegment();
			float x1 = currentX;
			float y1 = currentY;

			// The control point is the previous quadratic's control point mirrored through the
			// current point, or otherwise the current point. Control (4, 6) at (5, 5) gives (6,
			// 4).
			if (last != null && last.getType() == SvgPathSeg.Type.curveToQuadratic) {
				SvgPathSegCurveToQuadratic lastCurve = (SvgPathSegCurveToQuadratic) last;
				x1 = 2 * currentX - lastCurve.getX1();
				y1 = 2 * currentY - lastCurve.getY1();
			}

			translateBy(x, y);
			path.addSegment(new SvgPathSegCurveToQuadratic(currentX, currentY, x1, y1));
		}

		@Override
		public void curvetoQuadraticSmoothAbs(float x, float y) throws ParseException {
			SvgPathSeg last = path.getLastSegment();
			float x1 = currentX;
			float y1 = currentY;

			// As in the relative form, the reflected point is computed before moveTo changes the
			// current point.
			if (last != null && last.getType() == SvgPathSeg.Type.curveToQuadratic) {
				SvgPathSegCurveToQuadratic lastCurve = (SvgPathSegCurveToQuadratic) last;
				x1 = 2 * currentX - lastCurve.getX1();
				y1 = 2 * currentY - lastCurve.getY1();
			}

			moveTo(x, y);
			path.addSegment(new SvgPathSegCurveToQuadratic(currentX, currentY, x1, y1));
		}

		@Override
		public void arcRel(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) throws ParseException {
			// Radii, rotation and flags pass through unchanged; only the end point is made
			// absolute.
			translateBy(x, y);
			path.addSegment(new SvgPathSegArcTo(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
		}

		@Override
		public void arcAbs(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) throws ParseException {
			moveTo(x, y);
			path.addSegment(new SvgPathSegArcTo(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
		}

		/**
		 * Sets the current point only and appends no segment.
		 */
		private void moveTo(float x, float y) {
			currentX = x;
			currentY = y;
		}

		private void translateBy(float x, float y) {
			currentX += x;
			currentY += y;
		}
	}

	/**
	 * Common attributes are applied before the path data is parsed. Each call builds a new
	 * handler, so pen positions never carry over from another path.
	 */
	public static void parse(XmlPullParser xmlParser, SvgPathElement elem) {
		SvgElementParser.parse(xmlParser, elem);
		String data = getStringAttr(xmlParser, "d");
		PathSegmentBuilder handler = new PathSegmentBuilder(elem);
		PathParser parser = new PathParser();
		parser.setPathHandler(handler);
		parser.parse(data);
	}
}
