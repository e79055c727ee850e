/*
 * Contract for one SVG path segment: it reports its Type and yields its own command text through
 * toSvgString.
 */
package com.am.svg;

public interface SvgPathSeg {

    public enum Type {
        moveTo,
        lineTo,
        curveToCubic,
        curveToQuadratic,
        arcTo,
        close;
    }

    public Type getType();

    /**
     * 生成仅自己的svg
     */
    public String toSvgString();

    public void generateSvgString();
}
