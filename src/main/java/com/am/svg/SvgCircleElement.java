package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * Circle given by centre (cx, cy) and radius r. It is drawn on the canvas only; tagGenerate
 * returns null.
 */
public class SvgCircleElement extends SvgElement{
    private float cx;
    private float cy;
    private float r;

    /**
     * Copy internal properties from another object.
     */
    @Override
    public void copyWithElement(SvgElement another) {
        super.copyWithElement(another);
        // The cast throws ClassCastException when another is not a circle.
        SvgCircleElement tmp = (SvgCircleElement) another;
        cx = tmp.cx;
        cy = tmp.cy;
        r = tmp.r;
    }

    /**
     * Returns a copy of this object.
     *
     * @return A clone of this instance.
     * @throws CloneNotSupportedException if the object's class does not
     *                                    support the {@code Cloneable} interface. Subclasses
     *                                    that override the {@code clone()} method can also
     *                                    throw this exception to indicate that an instance cannot
     *                                    be cloned.
     * @see Cloneable
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Custom Copier.
     */
    public SvgCircleElement copy() {
        SvgCircleElement ret = new SvgCircleElement();
        ret.copyWithElement(this);
        return ret;
    }

    public float getCx() {
        return cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return cy;
    }


    public void setCy(float cy) {
        this.cy = cy;
    }

    public float getR() {
        return r;
    }

    public void setR(float r) {
        this.r = r;
    }

    /**
     * Returns the type desc.
     */
    @Override
    public Type getType() {
        return Type.svgCircle;
    }

    @Override
    public void generatePath() {
        // The Path object is reused with rewind() instead of being allocated on each call.
        if (path == null) {
            path = new Path();
        }
        else{
            path.rewind();
        }
        path.addCircle(getCx(), getCy(), getR(), Path.Direction.CW);
        setPath(path);
    }

    @Override
    public String tagGenerate() {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        if(canDraw()) {
            if (path == null) {
                generatePath();
            }
            if (path != null) {
                Paint fillLinePaint = createFillPaint();
                if (fillLinePaint != null) {
                    canvas.drawPath(path, fillLinePaint);
                }
                Paint strokePaint = createStrokePaint();
                if(strokePaint != null) {
                    canvas.drawPath(path, strokePaint);
                }
            }
        }
    }

    @Override
    public void translate(float x, float y) {
        // Only the centre moves; the radius is unchanged.
        cx += x;
        cy += y;
        generatePath();
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }
}
