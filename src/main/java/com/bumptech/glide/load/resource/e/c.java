/*
 * Transcodes a d.c resource into a byte-array resource by taking its ByteBuffer from c() and
 * converting it with g.a_2.a.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.b.r;

import java.nio.ByteBuffer;

public class c implements d<com.bumptech.glide.load.resource.d.c, byte[]> {
    @Override
    public r<byte[]> a(r<com.bumptech.glide.load.resource.d.c> toTranscode) {
        com.bumptech.glide.load.resource.d.c gifData = toTranscode.c();
        ByteBuffer byteBuffer = gifData.c();
        // The buffer is passed as is to g.a_2.a, and its result becomes the returned resource's
        // bytes.
        return new com.bumptech.glide.load.resource.a.b(com.bumptech.glide.g.a_2.a(byteBuffer));
    }
}
