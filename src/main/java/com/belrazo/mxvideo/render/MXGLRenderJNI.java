package com.belrazo.mxvideo.render;

/**
 * JNI entry points of the native GL video renderer (libmxvideo).
 */
public class MXGLRenderJNI {
    /**
     * Native methods; calling them before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void glRenderOnSurfaceChanged(long renderHandle, int width, int height);

    public static native void glRenderDrawScene(long renderHandle, int flags, int width, int height);
}
