/*
 * Decodes a bitmap directly from a source object by taking the bitmap the source already holds via
 * g() and returning the resource that bitmap.e.a builds from it and the bitmap pool; every source
 * is accepted.
 */
package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.r;

public final class h implements com.bumptech.glide.load.i<com.bumptech.glide.b.a_2, Bitmap> {
    /**
     * Bitmap pool handed to bitmap.e.a with each decoded bitmap.
     */
    private final com.bumptech.glide.load.b.a.e a;

    public h(com.bumptech.glide.load.b.a.e bitmapPool) {
        this.a = bitmapPool;
    }

    @Override
    public boolean a(com.bumptech.glide.b.a_2 source, com.bumptech.glide.load.h options) {
        // No source or option is rejected, so this decoder always reports it can handle the input.
        return true;
    }

    @Override
    public r<Bitmap> a(com.bumptech.glide.b.a_2 source, int width, int height, com.bumptech.glide.load.h options) {
        // Width and height are ignored; the result has whatever size the source's bitmap already
        // has.
        Bitmap bitmap = source.g();
        return com.bumptech.glide.load.resource.bitmap.e.a(bitmap, a);
    }
}
