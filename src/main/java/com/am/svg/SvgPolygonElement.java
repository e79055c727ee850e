/*
 * Closed shape built from an ordered point list: generatePath joins the points with straight lines
 * and closes back to the first, and draw fills then strokes that path. translate and scale change
 * the points in place and rebuild the path, while addPoint only appends, so the drawn path lags
 * until the next rebuild.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

public class SvgPolygonElement extends SvgElement {

    private ArrayList<PointF> points = new ArrayList<PointF>();

    public SvgPolygonElement() {
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyWithElement(SvgElement another) {
        super.copyWithElement(another);
        // Copies each point into a new PointF so edits on one element leave the other unchanged;
        // another must be a SvgPolygonElement.
        SvgPolygonElement tmp = (SvgPolygonElement) another;
        points = new ArrayList<PointF>(tmp.getPoints().size());
        for (PointF pointF : tmp.getPoints()) {
            points.add(new PointF(pointF.x, pointF.y));
        }
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    /**
     * Returns the live list, not a copy; changes to it show up after the next generatePath.
     */
    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public Type getType() {
        return Type.svgPolygon;
    }

    @Override
    public String tagGenerate() {
        return null;
    }

    /**
     * generate path from points
     */
    @Override
    public void generatePath() {
        // Reuses the existing Path by rewinding it; with no points the loop adds no lines.
        if (path == null)
            path = new Path();
        else
            path.rewind();
        boolean move = true;
        for (PointF point : getPoints()) {
            if (move) {
                path.moveTo(point.x, point.y);
                move = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        path.close();
        this.setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!canDraw())
            return;
        if (path == null)
            generatePath();
        if (path == null)
            return;
        // Fill is drawn before stroke so the outline sits on top; a null paint skips that pass.
        Paint fillPaint = createFillPaint();
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }

        Paint strokePaint = createStrokePaint();
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        for (PointF point : points) {
            point.x += dx;
            point.y += dy;
        }
        generatePath();
    }

    @Override
    public void scale(float k) {
        super.scale(k);
        for (PointF point : points) {
            point.x *= k;
            point.y *= k;
        }
        generatePath();
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }
}
