/*
 * Runs the incoming-meeting ring screen. It shows the meeting owner's name and picture, loops a
 * ringtone while in the foreground, and lets the user accept through RingManager.joinCall or
 * decline. The meeting comes from the RingManager singleton, and a MeetRingPresenterImpl calls
 * back into dismiss and stopRing. Start and stop actions arrive either in the creating intent or
 * through onNewIntent. A pause that is not part of finishing posts a notification that reopens the
 * screen; onDestroy cancels it, marks ringing stopped, and on a real finish clears the meeting
 * from RingManager.
 */
package com.belrazo.binder.ui.meet.ring;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetRingActivity extends Activity implements View.OnClickListener, MeetRingView {
    private static Logger logger = LoggerFactory.getLogger(MeetRingActivity.class);
    /**
     * The start action fills in the caller details and marks ringing as started; the stop action
     * finishes the screen.
     */
    public static final String ACTION_START_RINGING = "start_ring";
    public static final String ACTION_STOP_RINGING = "stop_ring";

    private TextView callerName;
    private MediaPlayer ringtone;
    private RoundedImageView avatarView;
    private MeetRingPresenter presenter;
    /**
     * Cleared only by finish. While it is true, every onPause posts the ring notification.
     */
    private boolean shouldNotifyOnPause = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the ring screen show over the lock screen and turn the display
        // on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_ringing);
        shouldNotifyOnPause = true;
        String action = getIntent().getAction();
        // When a stop request creates a fresh instance, it finishes at once and skips all setup.
        // ringtone, presenter and the caller views then stay null, and the later lifecycle methods
        // rely on their null checks.
        if (ACTION_STOP_RINGING.equals(action)) {
            finish();
        } else {
            ringtone = MediaPlayer.create(this, R.raw.meetcalling);
            ringtone.setLooping(true);
            callerName = findViewById(R.id.tv_caller_name);
            Button btnDecline = findViewById(R.id.btn_decline);
            btnDecline.setOnClickListener(this);
            Button btnAccept = findViewById(R.id.btn_accept);
            btnAccept.setOnClickListener(this);
            avatarView = findViewById(R.id.iv_avatar);
            // The presenter must be initialized with the meeting before onViewCreate, because
            // onViewCreate subscribes through the interactor that initialize creates.
            presenter = new MeetRingPresenterImpl();
            presenter.initialize(RingManager.getInstance().getMeetBoard());
            presenter.onViewCreate(this);
            processIntent(getIntent());
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void dismiss() {
        // Goes through finish, so shouldNotifyOnPause is cleared and onPause does not post the
        // notification.
        finish();
    }

    @Override
    public void stopRing() {
        // Passes RingManager's own meeting as the one to stop. The session keys therefore match,
        // and a stop intent reaches this activity whenever ringing is marked as started.
        RingManager.getInstance().stopRinging(this, RingManager.getInstance().getMeetBoard());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        if (intent == null) {
            logger.error("RingService", "processIntent(), intent is null");
        } else {
            String action = intent.getAction();
            // Marking ringing as started makes showRing skip a second launch and lets stopRinging
            // act.
            if (ACTION_START_RINGING.equals(action)) {
                RingManager.getInstance().setRingStarted(true);
                UserBinder meetBoard = RingManager.getInstance().getMeetBoard();
                if (meetBoard != null) {
                    // The caller shown is the owner of the meeting's inner binder. With no meeting
                    // or no owner, the views keep their layout defaults.
                    BinderMember host = meetBoard.getInnerBinder().getOwner();
                    if (host != null) {
                        if (callerName != null) {
                            // An empty or null owner name hides the name view instead of showing a
                            // blank line.
                            if (TextUtils.isEmpty(host.getName())) {
                                callerName.setVisibility(View.GONE);
                            } else {
                                callerName.setText(host.getName());
                                callerName.setVisibility(View.VISIBLE);
                            }
                        }
                        if (avatarView != null) {
                            String path = host.getPicture4x();
                            // Only a null path falls back to the default avatar; an empty string
                            // still goes to the loader.
                            if (path == null) {
                                avatarView.setImageResource(R.drawable.user_default_avatar);
                            } else {
                                MXImageLoader.loadAvatar2x(avatarView, path);
                            }
                        }
                    }
                }
            } else if (ACTION_STOP_RINGING.equals(action)) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        // Starts the ringtone each time the screen returns to the foreground. onPause only pauses
        // it, so playback picks up where it stopped.
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearKeepScreenOn();
        // The notification's intent reopens this activity, so the incoming call stays reachable
        // while the screen is in the background.
        if (shouldNotifyOnPause)
            showNotification();
        if (ringtone != null && ringtone.isPlaying())
            ringtone.pause();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the presenter's view makes its later callbacks and its timeout skip dismiss and
        // stopRing.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The notification ID here matches showNotification, so any notification posted on an
        // earlier pause is removed.
        cancelNotification();
        // Only a real finish clears the meeting; a destroy without finishing keeps it. Clearing it
        // matters because setMeetBoard ignores new values while a meeting is held.
        if (super.isFinishing()) {
            RingManager.getInstance().cleanup();
        }
        // Ringing is marked stopped on every destroy, so a later showRing can launch a new
        // instance.
        RingManager.getInstance().setRingStarted(false);

        if (ringtone != null) {
            ringtone.release();
            ringtone = null;
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        ImageRecycler.recycle(avatarView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            acceptCall();
        } else if (id == R.id.btn_decline) {
            declineCall();
        }
    }

    private void declineCall() {
        finish();
    }

    private void acceptCall() {
        RingManager.joinCall(this);
        // Uses finish, so the pause after accepting does not post the ring notification.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key-down events are reported as handled, so Back does not close the
        // screen. The buttons, a stop intent or the presenter's timeout end it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Cleared before super.finish, so the onPause that follows finishing does not post the
        // ring notification. dismiss, decline, accept and the stop action all come through this
        // override.
        shouldNotifyOnPause = false;
        super.finish();
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void showNotification() {
        // Must equal the ID in cancelNotification; it is also the PendingIntent request code.
        final int MEET_RING_NOTIFICATION_ID = 16 * 257;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setColor(getResources().getColor(R.color.notification_bg))
                .setContentTitle(getString(R.string.mx_notification_title))
                .setContentText(getString(R.string.MIM, callerName.getText().toString()));
        builder.setAutoCancel(true);
        builder.setTicker(getString(R.string.MIM, callerName.getText().toString()));
        builder.setLights(0xff00ff00, 1000, 1000);
        // The notification reopens the ring activity with auto_launch set to false.
        // FLAG_UPDATE_CURRENT updates the extras of an existing PendingIntent with the same
        // request code.
        Intent notificationIntent = new Intent(this, Navigator.getActivity(Navigator.MEET_RING_ACTIVITY));
        notificationIntent.putExtra("auto_launch", false);
        PendingIntent intent = PendingIntent.getActivity(this, MEET_RING_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // The ring sound is set straight on the built notification as a raw-resource URI.
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.meetcalling);
        nm.notify(MEET_RING_NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final int MEET_RING_NOTIFICATION_ID = 16 * 257;
        nm.cancel(MEET_RING_NOTIFICATION_ID);
    }
}
