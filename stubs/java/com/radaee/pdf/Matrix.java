package com.radaee.pdf;

/**
 * Stand-in for the radaee PDF library's page-to-bitmap matrix: scale (sx, sy) then offset
 * (tx, ty), in PDF points.
 */
public class Matrix {
    final float sx;
    final float sy;
    final float tx;
    final float ty;

    public Matrix(float sx, float sy, float tx, float ty) {
        this.sx = sx;
        this.sy = sy;
        this.tx = tx;
        this.ty = ty;
    }

    /**
     * Empty here; the library's Destroy frees the native matrix.
     */
    public void Destroy() {
    }
}
