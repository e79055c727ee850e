/*
 * Keeps a list of points and rebuilds the inherited segment list from it each time points are
 * added, scaled or moved, then lets the superclass turn the segments into the path. One point
 * gives a move and a line to the same spot, two give a move and a line, and three or more give a
 * move followed by quadratic curves.
 */
package com.am.svg;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

import java.util.ArrayList;
import java.util.List;

public class SvgPointsElement extends SvgPathElement {

    /**
     * Public and mutated in place by scale and translate; after direct edits, call generatePath to
     * rebuild the segments.
     */
    public List<PointF> mPoints = new ArrayList<PointF>();

    public SvgPointsElement() {
    }

    @Override
    public void copyWithElement(SvgElement another) {
        super.copyWithElement(another);
        mPoints = new ArrayList<PointF>();
        // Deep-copies the points so the two elements can be moved independently; another must be a
        // SvgPointsElement, or the cast throws ClassCastException.
        for (PointF point : ((SvgPointsElement) another).mPoints) {
            mPoints.add(new PointF(point.x, point.y));
        }
    }

    @Override
    Paint createFillPaint() {
        return null;
    }

    @Override
    public void generatePath() {
        if (path != null) {
            path.reset();
        } else {
            path = new Path();
        }
        path.reset();
        segments.clear();
        PointF pp = null;
        int count = mPoints.size();
        if (count >= 1) {
            pp = mPoints.get(0);
        }
        // With no points, none of the branches run and the segment list stays empty.
        if (mPoints.size() == 1) {
            SvgPathSegMoveTo moveTo = new SvgPathSegMoveTo(pp.x, pp.y);
            SvgPathSegLineTo lineTo = new SvgPathSegLineTo(pp.x, pp.y);
            moveTo.generateSvgString();
            lineTo.generateSvgString();
            segments.add(moveTo);
            segments.add(lineTo);
        } else if (mPoints.size() == 2) {
            pp = mPoints.get(0);
            SvgPathSegMoveTo moveTo = new SvgPathSegMoveTo(pp.x, pp.y);
            pp = mPoints.get(1);
            SvgPathSegLineTo lineTo = new SvgPathSegLineTo(pp.x, pp.y);
            segments.add(moveTo);
            segments.add(lineTo);
        } else if (mPoints.size() > 2) {
            PointF last, prePoint = pp;
            SvgPathSegMoveTo moveTo = new SvgPathSegMoveTo(pp.x, pp.y);
            segments.add(moveTo);
            // Each curve uses the previous point as its control point and ends at the point
            // GraphicsUtil.midPoint returns for the current and previous points, rather than at
            // the current point itself.
            for (int i = 1; i < count; i++) {
                last = prePoint;
                prePoint = mPoints.get(i);
                PointF mid = GraphicsUtil.midPoint(prePoint, last);
                SvgPathSegCurveToQuadratic pathSegment = new SvgPathSegCurveToQuadratic(mid.x, mid.y, last.x, last.y);
                pathSegment.generateSvgString();
                segments.add(pathSegment);
            }
        }
        super.generatePath();
    }

    public void addPoint(float x, float y) {
        mPoints.add(new PointF(x, y));
        generatePath();
    }

    @Override
    public void scale(float k) {
        super.scale(k);
        for (PointF p : mPoints) {
            p.x = p.x * k;
            p.y = p.y * k;
        }
        generatePath();
    }

    /**
     * translate the element. Geometry property such as x,y etc. plus dx, dy
     */
    @Override
    public void translate(float dx, float dy) {
        for (PointF p : mPoints) {
            p.x += dx;
            p.y += dy;
        }
        generatePath();
    }
}
