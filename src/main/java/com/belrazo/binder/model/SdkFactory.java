/*
 * Builds and hands out one process-wide binder SDK instance, loading its native library first. The
 * first call to getBinderSdk creates the implementation, sends its logging to the app's Log and
 * copies the app's current log level into it; every later call returns that same instance.
 */
package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.util.log.internal.Log;

public class SdkFactory {
    static {
        // Runs once when the class is initialised, before any call to getBinderSdk; if the library
        // cannot be loaded, class initialisation fails and getBinderSdk cannot be used.
        System.loadLibrary("mxisdkcore");

    }

    /**
     * This field is volatile and is assigned only after the SDK is fully set up, so with
     * double-checked locking another thread never sees a partly built instance.
     */
    private static volatile MxBinderSdk sdk;

    private SdkFactory() {

    }

    public static MxBinderSdk getBinderSdk() {
        if (sdk == null) {
            synchronized (MxBinderSdk.class) {
                if (sdk == null) {
                    MxBinderSdk sdk = new MxBinderSdkImpl();
                    // Each SDK log call is forwarded to the app's Log at the same severity, with
                    // its tag and message unchanged.
                    sdk.setLogger(new ILogger(){
                        @Override
                        public void d(String tag, String msg) {
                            Log.d(tag, msg);
                        }

                        @Override
                        public void w(String tag, String msg) {
                            Log.w(tag, msg);
                        }

                        @Override
                        public void e(String tag, String msg) {
                            Log.e(tag, msg);
                        }
                    });

                    // The level is copied only once, at creation, so later changes to the app's
                    // level do not reach the SDK, and any app level without its own case maps to
                    // NONE.
                    Log.LogLevel appLogLevel = Log.getLogLevel();
                    switch (appLogLevel) {
                        case NONE:
                            sdk.setLogLevel(MxBinderSdk.LogLevel.NONE);
                            break;
                        case ERROR:
                            sdk.setLogLevel(MxBinderSdk.LogLevel.ERROR);
                            break;
                        case WARN:
                            sdk.setLogLevel(MxBinderSdk.LogLevel.WARN);
                            break;
                        case DEBUG:
                            sdk.setLogLevel(MxBinderSdk.LogLevel.DEBUG);
                            break;
                        default:
                            sdk.setLogLevel(MxBinderSdk.LogLevel.NONE);
                            break;
                    }
                    SdkFactory.sdk = sdk;
                }
            }
        }
        return sdk;
    }

}
