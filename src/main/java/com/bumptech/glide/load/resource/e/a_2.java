/*
 * Transcodes a bitmap resource into a byte-array resource by compressing the bitmap into an
 * in-memory stream, using the format and quality fixed at construction. The input resource's e()
 * is called once compression is done, and the bytes are wrapped in a new resource.
 */
package com.bumptech.glide.load.resource.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.r;

import java.io.ByteArrayOutputStream;

public class a_2 implements d<Bitmap, byte[]> {
    private final Bitmap.CompressFormat a;
    private final int b;

    /**
     * With no arguments, JPEG output at quality 100 is used.
     */
    public a_2() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public a_2(Bitmap.CompressFormat compressFormat, int quality) {
        this.a = compressFormat;
        this.b = quality;
    }

    @Override
    public r<byte[]> a(r<Bitmap> toTranscode) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        toTranscode.c().compress(a, b, os);
        // e() runs only after compress has read the bitmap; toByteArray copies the stream's bytes,
        // so the returned array does not depend on the input resource.
        toTranscode.e();
        return new com.bumptech.glide.load.resource.a.b(os.toByteArray());
    }
}
