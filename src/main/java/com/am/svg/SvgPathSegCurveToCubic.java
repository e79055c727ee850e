/*
 * Holds a cubic curve segment: end point x,y and control points x1,y1 and x2,y2, with getters and
 * setters. generateSvgString caches its command text, which toSvgString returns; the text is null
 * before the first call and is not updated by the setters.
 */
package com.am.svg;

import java.io.Serializable;

public class SvgPathSegCurveToCubic implements SvgPathSeg, Serializable {

    private String svgString = null;
    private float x;
    private float y;
    private float x1;
    private float y1;
    private float x2;
    private float y2;

    /**
     * The end point comes first in the arguments, before the control points, which is the reverse
     * of the output order.
     */
    public SvgPathSegCurveToCubic(float x, float y, float x1, float y1, float x2, float y2) {
        super();
        this.x = x;
        this.y = y;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public String toSvgString() {
        return svgString;
    }

    @Override
    public void generateSvgString() {
        // Writes C, then the first control point, the second control point and the end point, each
        // truncated to int and comma-separated, with a trailing space; e.g. x1=1.9, y1=2, x2=3,
        // y2=4, x=5.7, y=-6.8 gives "C1,2,3,4,5,-6 ".
        StringBuffer sb = new StringBuffer(400);
        sb.append("C");
        sb.append((int) getX1());
        sb.append(",");
        sb.append((int) getY1());
        sb.append(",");
        sb.append((int) getX2());
        sb.append(",");
        sb.append((int) getY2());
        sb.append(",");
        sb.append((int) getX());
        sb.append(",");
        sb.append((int) getY());
        sb.append(" ");
        svgString = sb.toString();
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    @Override
    public Type getType() {
        return Type.curveToCubic;
    }
}
