package com.belrazo.mxvideo.capture;

/**
 * One capture size of the camera with the frame rate in use.
 */
public class MXCameraCapability {
    /**
     * One capture size and its frame rate; public fields, no checks.
     */
    public int width;
    public int height;
    public int fps;
}
