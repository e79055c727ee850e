/*
 * Holds a straight-line segment to x,y; generateSvgString caches its text for toSvgString, which
 * returns null until then and does not follow later setter calls.
 */
package com.am.svg;

import java.io.Serializable;

public class SvgPathSegLineTo implements SvgPathSeg, Serializable {

    private String svgString = null;
    private float x;
    private float y;

    public SvgPathSegLineTo(float x, float y) {
        super();
        this.x = x;
        this.y = y;
    }

    @Override
    public String toSvgString() {
        return svgString;
    }

    @Override
    public void generateSvgString() {
        // Builds L plus the end point cast to int, comma-separated with a trailing space: x=10.7,
        // y=20.2 gives "L10,20 ".
        StringBuffer sb = new StringBuffer(400);
        sb.append("L");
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

    @Override
    public Type getType() {
        return Type.lineTo;
    }

}
