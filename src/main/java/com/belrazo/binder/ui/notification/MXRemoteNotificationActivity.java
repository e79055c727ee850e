package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trampoline for notification taps: it hands the intent to the handler when allowed and always
 * finishes itself without showing any UI.
 */
public class MXRemoteNotificationActivity extends Activity {

    private static Logger logger  = LoggerFactory.getLogger(MXRemoteNotificationActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log the incoming intent
        Intent intent = getIntent();
        if(intent != null) {
            logger.info("extras = " + intent);
        }

        // Check if SDK has been initialized and it has been logged in.
        ApplicationDelegate.getInstance();
        // Intents that arrive before the SDK is initialized and logged in are dropped, and the
        // activity finishes.
        if (ApplicationDelegate.isInitialized() && SdkFactory.getBinderSdk().isLoggedIn()) {
            processIntent(intent);
        } else {
            finish();
        }
    }

    private void processIntent(Intent notificationIntent){
        String name = "null";
        if(getCallingActivity()!=null) {
            name = getCallingActivity().flattenToString();
        }
        logger.info("calling activity: "+name);
        // Reopening from the recents list replays the old intent, so it is ignored, and a
        // notification must not pull the user out of a live meeting.
        if(!isLaunchedFromHistory() && !LiveMeetManager.isMeetInProgress()) {
            MXNotificationHandler.process(this, notificationIntent);
        }
        super.finish();
    }

    private boolean isLaunchedFromHistory() {
        return getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

}
