package com.belrazo.isdk.network;

/**
 * Helper class used to communicate with native library.
 */
public class JniWebSocketUtil extends JniUiThreadUtil {
    /**
     * Forwards a message posted by native code straight back into native code through this class's
     * own JNI entry.
     */
    @Override
    public void onPostMessage(long nativeSrcObj, long msg, long wParam, long lParam) {
        onUIPostMessage(nativeSrcObj, msg, wParam, lParam);
    }
    private native void onUIPostMessage(long nativeSrcObj, long msg, long wParam, long lParam);
}
