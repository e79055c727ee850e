/*
 * Close segment whose text is the constant Z, so generateSvgString has nothing to build.
 */
package com.am.svg;

public class SvgPathSegClose implements SvgPathSeg {

    @Override
    public Type getType() {
        return Type.close;
    }

    @Override
    public String toSvgString() {
        return "Z";
    }

    @Override
    public void generateSvgString() {
    }
}
