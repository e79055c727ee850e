/*
 * Turns headset plug broadcasts into callbacks: unplugging calls onNoise and plugging in calls
 * onQuiet. The expected order is to construct with a Context, call init to create and register the
 * receiver, set a callback, and call deinit to unregister. setAudioRouteCallback needs init to
 * have run first, because the receiver it forwards to is created in init.
 */
package com.belrazo.binder.ui.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioRouteUtil {
    private static Logger logger = LoggerFactory.getLogger(AudioRouteUtil.class);

    private Context context;
    private AudioRouteReceiver receiver;
    /**
     * Lets deinit unregister only after a registration, and only once.
     */
    private boolean registered;

    private class AudioRouteReceiver extends BroadcastReceiver {
        private AudioRouteCallback callback;

        public IntentFilter createIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            return intentFilter;
        }

        public void setCallback(AudioRouteCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("AudioReceiver onReceive: intent = " + intent);

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG reports 0 for unplugged and 1 for plugged. A missing extra
                // gives -1 and falls through to the default branch.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        logger.warn("Headset is unplugged");
                        if (callback != null)
                            callback.onNoise();
                        break;
                    case 1:
                        logger.warn("Headset is plugged");
                        if (callback != null)
                            callback.onQuiet();
                        break;
                    default:
                        logger.warn("I have no idea what the headset state is");
                        break;
                }
            }
        }
    }

    public AudioRouteUtil(Context context) {
        this.context = context;
    }

    public void init() {
        receiver = new AudioRouteReceiver();
        // With a null context the receiver is still created, so a callback can be set, but
        // registered stays false and deinit does nothing.
        if (context != null) {
            registered = true;
            context.registerReceiver(receiver, receiver.createIntentFilter());
        }
    }

    public void deinit() {
        // Any failure while unregistering is logged instead of thrown, so teardown code that calls
        // deinit goes on.
        try {
            if (registered) {
                context.unregisterReceiver(receiver);
                registered = false;
            }
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }
    }

    public void setAudioRouteCallback(AudioRouteCallback callback) {
        // A null callback is ignored, so it cannot clear a callback that is already set.
        if (callback != null) {
            receiver.setCallback(callback);
        }
    }
}
