package com.belrazo.binder.ui.notification;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the host's push service: each push the notification service broadcasts
 * ("com.belrazo.push.intent.RECEIVE") is handed, through the Receiver, to the service class the
 * host named when starting the notification service, which gets it in onMessage.
 */
public abstract class MXPushBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.belrazo.push.intent.RECEIVE";

    private static final Logger logger = LoggerFactory.getLogger(MXPushBaseIntentService.class);

    /**
     * Set by the host before pushes arrive; while it is null the Receiver drops every push.
     */
    private static String pushIntentServiceClassName;

    public MXPushBaseIntentService() {
        // The name IntentService gives its worker thread.
        super("MXPushIntentService");
    }

    public static void setPushIntentServiceClassName(String className) {
        pushIntentServiceClassName = className;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent can be null; then there is no push to handle.
        if (intent != null) {
            // a meet invitation rings at once (the calling UI); the host's service then shows its notice
            MXNotificationHandler.processCallingUI(getApplicationContext(), intent);
            onMessage(getApplicationContext(), intent);
        }
    }

    /**
     * A push arrived; its payload is in the intent's extras.
     */
    protected abstract void onMessage(Context context, Intent intent);

    /**
     * Hands each push broadcast on to the host's push service.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pushIntentServiceClassName == null) {
                logger.warn("onReceive(), no push service to hand the push to");
                return;
            }
            // Copies the broadcast's action and extras, so onMessage gets the push payload as
            // broadcast.
            Intent service = new Intent(intent);
            // Targets the host's service by class name within this app's package.
            service.setClassName(context, pushIntentServiceClassName);
            context.startService(service);
        }
    }
}
