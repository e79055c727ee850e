package com.belrazo.mxvideo;

/**
 * Device CPU facts used to pick the capture frame rate.
 */
public class MXCPUMemoryUtil {
    /**
     * The current count of processors the runtime sees; never less than one.
     */
    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
