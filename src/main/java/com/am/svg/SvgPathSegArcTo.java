/*
 * Holds an arc segment: end point, x and y radii, x-axis rotation and the large-arc and sweep
 * flags, each with a getter and setter. Its SVG text is cached in svgString, which stays null
 * until generateSvgString runs and is not refreshed by the setters.
 */
package com.am.svg;

import java.io.Serializable;

public class SvgPathSegArcTo implements SvgPathSeg, Serializable {

    /**
     * Cached command text returned by toSvgString; null until generateSvgString is called, and
     * stale after any setter until it is called again.
     */
    private String svgString = null;
    private float x;
    private float y;
    private float rx;
    private float ry;
    private float xAxisRotation;
    private boolean largeArcFlag;
    private boolean sweepFlag;

    /**
     * Takes the end point first, then radii, rotation and flags, an order that differs from the
     * SVG A command, where the radii come first.
     */
    public SvgPathSegArcTo(float x, float y, float rx, float ry, float xAxisRotation,
                           boolean largeArcFlag, boolean sweepFlag) {
        super();
        this.x = x;
        this.y = y;
        this.rx = rx;
        this.ry = ry;
        this.xAxisRotation = xAxisRotation;
        this.largeArcFlag = largeArcFlag;
        this.sweepFlag = sweepFlag;
    }

    @Override
    public String toSvgString() {
        return svgString;
    }

    @Override
    public void generateSvgString() {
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

    public float getRx() {
        return rx;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public float getRy() {
        return ry;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    public float getXAxisRotation() {
        return xAxisRotation;
    }

    public void setXAxisRotation(float xAxisRotation) {
        this.xAxisRotation = xAxisRotation;
    }

    public boolean isLargeArcFlag() {
        return largeArcFlag;
    }

    public void setLargeArcFlag(boolean largeArcFlag) {
        this.largeArcFlag = largeArcFlag;
    }

    public boolean isSweepFlag() {
        return sweepFlag;
    }

    public void setSweepFlag(boolean sweepFlag) {
        this.sweepFlag = sweepFlag;
    }

    @Override
    public Type getType() {
        return Type.arcTo;
    }

}
