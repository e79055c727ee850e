/*
 * Routes the launch by login state. A logged-in user triggers a user-capability fetch and goes to
 * the timeline, and anyone else goes to the login screen. The splash activity finishes right after
 * starting either screen.
 */
package com.belrazo.binder.ui.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger(SplashActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate() start");
        super.onCreate(savedInstanceState);

        // force phone to use portrait orientation
        if (AndroidUtils.isPhone(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (ApplicationDelegate.isLoggedIn()) {
            UserCapInteractorImpl.getInstance().fetchUserCap(null); // fetch user capabilities
            // The intent that launched the splash is handed on to the timeline navigation.
            openTimelineAndFinish();
        } else {
            openLoginAndFinish();
        }

        logger.debug("onCreate() end");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Records no top activity while this short-lived screen is in front.
        ApplicationDelegate.setTopActivity(null);
    }

    private void openLoginAndFinish() {
        Navigator.navigateToLogin(this);
        super.finish();
    }

    private void openTimelineAndFinish() {
        Intent srcIntent = getIntent();
        Navigator.navigateToTimeline(this, srcIntent);
        super.finish();
    }
}
