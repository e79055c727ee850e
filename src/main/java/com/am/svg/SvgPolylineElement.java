/*
 * Open line through an ordered point list: generatePath joins the points with straight lines
 * without closing, and draw fills then strokes that path. translate and scale move the points in
 * place and rebuild the path; addPoint only appends, so the path reflects it after the next
 * rebuild.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

public class SvgPolylineElement extends SvgElement {

    private ArrayList<PointF> points = new ArrayList<PointF>();

    public SvgPolylineElement() {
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
        // another must be a SvgPolylineElement.
        SvgPolylineElement tmp = (SvgPolylineElement) another;
        this.points = new ArrayList<PointF>(tmp.getPoints().size());
        for (PointF pointF : tmp.getPoints()) {
            this.points.add(new PointF(pointF.x, pointF.y));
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
        return Type.svgPolyline;
    }

    @Override
    public String tagGenerate() {
        return null;
    }

    @Override
    public void generatePath() {
        // The first point starts the path with moveTo and each later point adds a lineTo; an
        // existing Path is rewound and reused.
        if (path == null)
            path = new Path();
        else
            path.rewind();
        boolean first = true;
        for (PointF point : getPoints()) {
            if (first) {
                path.moveTo(point.x, point.y);
                first = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        this.setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!canDraw())
            return;
        if (path == null)
            generatePath();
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
