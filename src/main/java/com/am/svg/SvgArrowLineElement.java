/*
 * Builds a filled arrow outline as SVG path segments from two editable points, a tail
 * (mFirstPoint) and a tip (mLastPoint). generatePath sizes the tail, neck and barbs from the
 * distance between the points. It places their corners with perpendicularOffsets and
 * interpolatePoint, rounds the tail with curveControlPoint, and then hands the segment list to the
 * base path element. translate, scale and moveHandle change the two points and then call
 * generatePath again. copyWithElement can also recover the two points from a plain path laid out
 * the way generatePath writes it.
 */
package com.am.svg;

import android.graphics.Color;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgArrowLineElement extends SvgPathElement {

    /**
     * Tail of the arrow, where the rounded base sits; getHandles hands out this very object, so
     * handle edits change it in place.
     */
    public PointF mFirstPoint;
    /**
     * Tip of the arrowhead; the outline passes through it once, between the barb points p4 and p5.
     */
    public PointF mLastPoint;

    /**
     * Puts outpu and outpd at distance swide/2 from P1 on either side of the line from P1 to CP,
     * scaling the two perpendiculars of V1 by width/mod. Example: P1 (0,0), CP (10,0) and swide 4
     * give outpu (0,2) and outpd (0,-2). Points within 0.0001 of each other collapse both outputs
     * onto P1 and return false, which avoids dividing by a near-zero length.
     */
    private boolean perpendicularOffsets(PointF P1, PointF CP, float swide, PointF outpu, PointF outpd) {

        float width = (float) (swide / 2.0);
        PointF V1 = new PointF();
        PointF V2 = new PointF();
        PointF V3 = new PointF();
        V1.x = CP.x - P1.x;
        V1.y = CP.y - P1.y;
        V2.x = (-1) * V1.y;
        V2.y = (V1.x);
        V3.x = V1.y;
        V3.y = (-1) * V1.x;
        float mod = GraphicsUtil.distanceBetweenPoints(P1, CP);
        if (mod <= 0.0001) {
            outpu.x = P1.x;
            outpu.y = P1.y;
            outpd.x = P1.x;
            outpd.y = P1.y;
            return false;
        }
        outpu.x = P1.x + (width / mod) * V2.x;
        outpu.y = P1.y + (width / mod) * V2.y;
        outpd.x = P1.x + (width / mod) * V3.x;
        outpd.y = P1.y + (width / mod) * V3.y;
        return true;
    }

    /**
     * Pushes ctrl further from p3 on each axis, by half the y-span of p1–p2 in x and half the
     * x-span in y. Example: tail (0,0), tip (100,0) and base points (0,±1.667) give (-1.667,0). A
     * zero difference counts as not positive, so that axis moves in the negative direction.
     */
    private PointF curveControlPoint(PointF p1, PointF p2, PointF ctrl, PointF p3) {
        PointF ret = new PointF();
        float offset_x = Math.abs((p2.y - p1.y) / 2);
        float offset_y = Math.abs((p2.x - p1.x) / 2);
        if (ctrl.x - p3.x > 0) {
            ret.x = ctrl.x + offset_x;
        } else {
            ret.x = ctrl.x - offset_x;
        }
        if (ctrl.y - p3.y > 0) {
            ret.y = ctrl.y + offset_y;
        } else {
            ret.y = ctrl.y - offset_y;
        }
        return ret;
    }

    /**
     * Linear blend from pu (t = 0) to pc (t = 1). A t outside [0,1], or a NaN t from a zero-length
     * arrow, gives the midpoint instead.
     */
    private PointF interpolatePoint
            (PointF pu, PointF pc, float t) {
        PointF ret = new PointF();
        if (t >= 0 && t <= 1) {
            ret.x = (1 - t) * pu.x + t * pc.x;
            ret.y = (1 - t) * pu.y + t * pc.y;
        } else {
            ret = GraphicsUtil.midPoint(pu, pc);
        }
        return ret;
    }

    @Override
    public void generatePath() {
        if (mFirstPoint != null && mLastPoint != null) {
            segments.clear();

            // Head proportions in multiples of width: the barbs sit ration_h widths back from the
            // tip and span ration_v widths, and the neck sits ration_a widths back.
            float ration_h = 6.0f;
            float ration_v = 6.0f;
            float ration_a = 5.0f;

            PointF p1 = new PointF();
            PointF p2 = new PointF();
            PointF p3 = new PointF();
            PointF p4 = new PointF();
            PointF p5 = new PointF();
            PointF p6 = new PointF();
            PointF p7 = new PointF();
            PointF p8 = new PointF();
            PointF p9 = new PointF();
            PointF p10 = new PointF();
            PointF p11 = new PointF();

            float arrow_length = GraphicsUtil.distanceBetweenPoints(mFirstPoint, mLastPoint);
            // width is a fifteenth of the length clamped to [2,10], e.g. 6.67 for length 100. The
            // tail width is a thirtieth of the length clamped to [2,6], and the neck width an
            // eighth clamped to [2,25].
            float width = arrow_length / 15;

            if (width < 2.0f) {
                width = 2.0f;
            } else if (width > 10.0f) {
                width = 10.0f;
            }
            float startPointWidth = arrow_length / 30;
            if (startPointWidth < 2.0f) {
                startPointWidth = 2.0f;
            } else if (startPointWidth > 6.0f) {
                startPointWidth = 6.0f;
            }
            float endPointWidth = arrow_length / 8;
            if (endPointWidth < 2.0f) {
                endPointWidth = 2.0f;
            } else if (endPointWidth > 25.0f) {
                endPointWidth = 25.0f;
            }
            // Short arrows would put the barbs behind the tail, so all ratios shrink until
            // ration_h * width equals the length. Example: length 10 with width 2 gives a rate of
            // 0.833, ration_h 5, and t = 1 for p7, which lands exactly on the tail.
            if (ration_h * width > arrow_length) {
                float shrink_rate = arrow_length / width / ration_h;
                ration_h = ration_h * shrink_rate;
                ration_v = ration_v * shrink_rate;
                ration_a = ration_a * shrink_rate;
            }

            // For length 100 along the x axis: p1/p2 = (0,±1.667), p8 = (66.67,0) with neck
            // corners p6/p3 at y = ±6.25, and p7 = (60,0) with barbs p5/p4 at y = ±20.
            perpendicularOffsets(mFirstPoint, mLastPoint, startPointWidth, p1, p2);
            float t = (float) (ration_a * width / arrow_length);
            p8 = interpolatePoint(mLastPoint, mFirstPoint, t);
            perpendicularOffsets(p8, mLastPoint, endPointWidth, p6, p3);
            t = (float) (ration_h * width / arrow_length);
            p7 = interpolatePoint(mLastPoint, mFirstPoint, t);
            perpendicularOffsets(p7, mLastPoint, ration_v * width, p5, p4);
            // p10 and p11 are p9 shifted by the offsets that take the tail to p1 and p2.
            p9 = curveControlPoint(p1, p2, mFirstPoint, mLastPoint);
            p10.x = p9.x - mFirstPoint.x + p1.x;
            p10.y = p9.y - mFirstPoint.y + p1.y;
            p11.x = p9.x - mFirstPoint.x + p2.x;
            p11.y = p9.y - mFirstPoint.y + p2.y;

            // Outline order: p1, two cubics around the tail built from p9, p10, p11 and their
            // midpoints, then lines to p3, p4, the tip, p5 and p6, and a close back to p1.
            SvgPathSegMoveTo firstSegment = new SvgPathSegMoveTo(p1.x, p1.y);
            segments.add(firstSegment);
            SvgPathSegCurveToCubic curve = new SvgPathSegCurveToCubic(p9.x, p9.y, p10.x, p10.y, (p9.x + p10.x) / 2, (p9.y + p10.y) / 2);
            segments.add(curve);
            SvgPathSegCurveToCubic curve2 = new SvgPathSegCurveToCubic(p2.x, p2.y, (p9.x + p11.x) / 2, (p9.y + p11.y) / 2, p11.x, p11.y);
            segments.add(curve2);
            SvgPathSegLineTo lineToP3 = new SvgPathSegLineTo(p3.x, p3.y);
            segments.add(lineToP3);
            SvgPathSegLineTo lineToP4 = new SvgPathSegLineTo(p4.x, p4.y);
            segments.add(lineToP4);
            SvgPathSegLineTo lineToP13 = new SvgPathSegLineTo(mLastPoint.x, mLastPoint.y);
            segments.add(lineToP13);
            SvgPathSegLineTo lineToP5 = new SvgPathSegLineTo(p5.x, p5.y);
            segments.add(lineToP5);
            SvgPathSegLineTo lineToP6 = new SvgPathSegLineTo(p6.x, p6.y);
            segments.add(lineToP6);
            SvgPathSegClose closePathSeg = new SvgPathSegClose();
            segments.add(closePathSeg);

            setSegments(segments);
            super.generatePath();
        }

    }

    @Override
    public void copyWithElement(SvgElement another) {
        // The arrow test must come first because an arrow is also a SvgPathElement; new PointF
        // objects keep the two elements' handles independent.
        super.copyWithElement(another);
        if (another instanceof SvgArrowLineElement) {
            mFirstPoint = new PointF(((SvgArrowLineElement) another).mFirstPoint.x, ((SvgArrowLineElement) another).mFirstPoint.y);
            mLastPoint = new PointF(((SvgArrowLineElement) another).mLastPoint.x, ((SvgArrowLineElement) another).mLastPoint.y);
        } else if (another instanceof SvgPathElement) {
            // Each cubic averages the tail with its first control point and resets the lineTo
            // count. The third lineTo after that, which is the tip following p3 and p4, becomes
            // mLastPoint only if no last point is set yet.
            int count = 0;
            for (int i = 0; i < ((SvgPathElement) another).getSegments().size(); i++) {
                SvgPathSeg seg = ((SvgPathElement) another).getSegments().get(i);
                SvgPathSeg.Type type = seg.getType();
                if (type == SvgPathSeg.Type.moveTo) {
                    SvgPathSegMoveTo move = (SvgPathSegMoveTo) seg;
                    mFirstPoint = new PointF(move.getX(), move.getY());
                } else if (type == SvgPathSeg.Type.lineTo) {
                    SvgPathSegLineTo line = (SvgPathSegLineTo) seg;
                    count++;
                    if (3 == count && null == mLastPoint) {
                        mLastPoint = new PointF(line.getX(), line.getY());
                    }
                } else if (type == SvgPathSeg.Type.curveToCubic) {
                    SvgPathSegCurveToCubic cubicCurve = (SvgPathSegCurveToCubic) seg;
                    PointF tempPt = new PointF(cubicCurve.getX1(), cubicCurve.getY1());
                    mFirstPoint.set((mFirstPoint.x + tempPt.x) / 2, (mFirstPoint.y + tempPt.y) / 2);
                    count = 0;
                }
            }
        }
    }

    @Override
    public void translate(float x, float y) {
        mFirstPoint.x += x;
        mFirstPoint.y += y;

        mLastPoint.x += x;
        mLastPoint.y += y;

        generatePath();
    }

    /**
     * Points scale about the origin, e.g. factor 2 moves a tip at (50,10) to (100,20).
     */
    @Override
    public void scale(float factor) {
        super.scale(factor);
        mFirstPoint.x *= factor;
        mFirstPoint.y *= factor;
        mLastPoint.x *= factor;
        mLastPoint.y *= factor;

        generatePath();
    }

    @Override
    public List<PointF> getHandles() {
        List<PointF> handles = new ArrayList<PointF>(2);
        handles.add(mFirstPoint);
        handles.add(mLastPoint);
        return handles;
    }

    /**
     * The tail is tested first, so if both points match mSelectedHandle only the tail moves; if
     * neither matches, nothing changes.
     */
    @Override
    public void moveHandle(float toX, float toY) {
        if (mSelectedHandle.equals(mFirstPoint)) {
            mFirstPoint.x = toX;
            mFirstPoint.y = toY;
            generatePath();
        } else if (mSelectedHandle.equals(mLastPoint)) {
            mLastPoint.x = toX;
            mLastPoint.y = toY;
            generatePath();
        }
    }

    /**
     * Colours lose their alpha as rgb(r,g,b), or none when unset. Opacity is the stroke alpha over
     * 255, so 128 gives 0.501961. Both stroke-width and stroke-miterlimit are the stroke width
     * truncated to an int.
     */
    @Override
    public String svgAttributes() {
        StringBuffer buffer = new StringBuffer();
        Integer color = getStrokeColor();
        String strokeColor = "none";
        if (color != null) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)"
                    , red, green, blue);
        }

        String fillColor = "none";
        if (getFillColor() != null) {
            int red = Color.red(getFillColor());
            int green = Color.green(getFillColor());
            int blue = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)"
                    , red, green, blue);
        }

        buffer.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", fillColor, strokeColor, (double) getStrokeAlpha() * 1.0 / 255, (int) getStrokeWidth(), "butt", "miter", (int) getStrokeWidth()));
        return buffer.toString();
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.ArrowLine;
    }

    /**
     * Returns the numeric element type.
     */
    @Override
    public int getElementType() {
        return 10;
    }
}
