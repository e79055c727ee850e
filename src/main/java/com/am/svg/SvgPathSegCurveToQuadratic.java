/*
 * Holds a quadratic curve segment: end point x,y and one control point x1,y1, with getters and
 * setters. Its command text is cached by generateSvgString for toSvgString, is null before that
 * call and is left unchanged by the setters.
 */
package com.am.svg;

import java.io.Serializable;

public class SvgPathSegCurveToQuadratic implements SvgPathSeg, Serializable {

    private String svgString = null;
    private float x;
    private float y;
    private float x1;
    private float y1;

    /**
     * Arguments give the end point first, then the control point.
     */
    public SvgPathSegCurveToQuadratic(float x, float y, float x1, float y1) {
        super();
        this.x = x;
        this.y = y;
        this.x1 = x1;
        this.y1 = y1;
    }

    @Override
    public String toSvgString() {
        return svgString;
    }

    @Override
    public void generateSvgString() {
        // Writes Q, the control point, then the end point, each truncated to int; e.g. x1=4.6,
        // y1=0, x=9.2, y=3 gives "Q4,0,9,3 ".
        StringBuffer sb = new StringBuffer(400);
        sb.append("Q");
        sb.append((int) getX1());
        sb.append(",");
        sb.append((int) getY1());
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

    @Override
    public Type getType() {
        return Type.curveToQuadratic;
    }

}
