/*
 * Hosts the live meeting screen. On a fresh create it starts MeetService with the start action,
 * inflates the layout and adds one LiveMeetFragment to the root view, unless the fragment manager
 * already holds one. Launch extras are read once: the audio and video flags are copied into
 * LiveMeetManager's meet flags and then removed from the intent, while the notification flag is
 * kept in a field. While the activity lives, volume keys control the voice-call stream. When it
 * finishes after a launch from the meeting notification, onPause navigates to the parent activity
 * and builds a back stack when one is needed.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveMeetActivity extends MXActivity {
    private static final Logger logger = LoggerFactory.getLogger(LiveMeetActivity.class);

    /**
     * Set from MeetService's notification intent, which puts EXTRA_FOREGROUND_NOTIFICATION to
     * true. It is false for any other launch, and only onPause reads it.
     */
    private boolean foregroundNotification;

    /**
     * Resolves the concrete activity class through Navigator. A null args bundle gives an intent
     * with no extras.
     */
    public static Intent getStartIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.LIVE_MEET_ACTIVITY));
        if (args != null)
            intent.putExtras(args);
        return intent;
    }

    //From application context, should add FLAG_ACTIVITY_NEW_TASK
    public static Intent getStartIntent(Context context, int panelId, int floatingOrientation) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.LIVE_MEET_ACTIVITY));
        // Panel id and floating orientation are attached only when the context is an Application.
        // For an Activity context both arguments are dropped and the intent carries no extras.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("panel_id", panelId);
            intent.putExtra("floating_orientation", floatingOrientation);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restoring from saved state, so recreation (auto-rotate is enabled below)
        // does not send the service another start command.
        if (savedInstanceState == null) {
            startMeetService();
        }
        super.setContentView(R.layout.activity_live_meet);

        Intent intent = getIntent();
        if (intent != null) {
            foregroundNotification = intent.getBooleanExtra(MeetService.EXTRA_FOREGROUND_NOTIFICATION, false);

            // Flags are built only if at least one extra is present, and a missing one defaults to
            // false. For example, audio_on=true alone gives autoJoinVOIP true and autoStartVideo
            // false.
            if (intent.hasExtra("audio_on") || intent.hasExtra("video_on")) {
                MXUIFeatureCustomizeConfigure.MeetFlags meetFlags =
                        new MXUIFeatureCustomizeConfigure.MeetFlags();
                meetFlags.autoJoinVOIP = intent.getBooleanExtra("audio_on", false);
                meetFlags.autoStartVideo = intent.getBooleanExtra("video_on", false);

                LiveMeetManager.getInst().setMeetFlags(meetFlags);
                // Removing both extras keeps any later onCreate that reads this same intent from
                // overwriting the manager's flags again.
                intent.removeExtra("audio_on");
                intent.removeExtra("video_on");
            }
        }
        // After recreation the fragment manager already restores the fragment, so a new one is
        // added only when none is found and the root never holds two.
        LiveMeetFragment liveMeetFragment = (LiveMeetFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.MX_RootView);
        if (liveMeetFragment == null) {
            LiveMeetFragment fragment = new LiveMeetFragment();
            FragmentUtil.addFragmentById(getSupportFragmentManager(), fragment, null, R.id.MX_RootView);
        }

        // Hardware volume keys adjust call volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only when the activity is really finishing, not just pausing, and was opened from
        // the meeting notification.
        if (super.isFinishing() && foregroundNotification) {// meet finished!
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                if (NavUtils.shouldUpRecreateTask(this, upIntent) || super.isTaskRoot()) {// Create a TaskStack, so the Activity knows how to navigate back
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {// This activity is part of this app's task, so simply navigate up to the parent activity
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands volume keys back to the default stream once the screen goes away.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * MeetService's onStartCommand acts only on ACTION_END_MEET, so this start action just makes
     * sure the service exists. Creating the service posts the started event and shows the
     * foreground notification.
     */
    private void startMeetService() {
        logger.info("startMeetService()");
        Intent intent = new Intent(this, MeetService.class);
        intent.setAction(MeetService.ACTION_START_MEET);
        super.startService(intent);
    }


}
