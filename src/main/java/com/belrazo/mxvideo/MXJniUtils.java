/*
 * Hands four long values from any thread to the main thread, then passes them to the native method
 * onPostMessageAtUiThread there. A lazily created holder owns one Handler bound to the main
 * Looper, and postMessage wraps each call in a Runnable posted to it. postMessage returns at once,
 * and the native call happens later on the UI thread, in post order.
 */
package com.belrazo.mxvideo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MXJniUtils {

	private static class HandlerOnUIThread {
		private Handler m_handler = null;
		private static HandlerOnUIThread m_instance = null;

		private HandlerOnUIThread() {
			m_handler = new Handler(Looper.getMainLooper());
		}

		/**
		 * Synchronized so concurrent first calls create only one holder and one main-thread
		 * Handler.
		 */
		public synchronized static HandlerOnUIThread getInstance() {
			if (m_instance == null) {
				m_instance = new HandlerOnUIThread();
			}

			return m_instance;
		}

		public void post(Runnable r) {
			m_handler.post(r);
		}
	}

    private native void onPostMessageAtUiThread(
            final long srcobj,
            final long msg,
            final long wParam, long lParam);

    /**
     * Returns before the message is handled; the values are captured as final parameters and read
     * later by the Runnable on the main thread.
     */
    public void postMessage(final long srcObj, final long msg, final long wParam, final long lParam) {
    	Log.d("MXVideoJniUtils", "postMessage srcObj=" + srcObj + " msg=" + msg);
    	HandlerOnUIThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				Log.d("MXVideoJniUtils", "postMessage msg=" + msg + " srcObj=" + srcObj + " wParam="
						+ wParam + " lParam=" + lParam);
				onPostMessageAtUiThread(srcObj, msg, wParam, lParam);
			}
    	});
    }

}
