/*
 * Keeps, for the whole process, the one meeting that is ringing and a flag for whether the ring
 * screen is up. showRing launches the ring activity with the start action unless ringing is
 * already marked. stopRinging sends the stop action only when the given meeting's session key
 * matches the held one. joinCall asks LiveMeetManager to join the held meeting and opens the
 * meeting screen once joined. The meeting is set once and kept until cleanup clears it.
 */
package com.belrazo.binder.ui.meet.ring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;

public class RingManager {
    private volatile static RingManager instance = null;

    private UserBinder meetBoard;
    private boolean ringStarted;

    private Handler handler = new Handler();

    private RingManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the created instance visible to other
     * threads.
     */
    public static RingManager getInstance() {
        if (instance == null) {
            synchronized (RingManager.class) {
                if (instance == null) {
                    instance = new RingManager();
                }
            }
        }
        return instance;
    }

    public static void joinCall(final Context context) {
        // Does nothing if the singleton has never been created.
        if (instance != null) {
            LiveMeetManager.getInst().joinScheduledMeet(instance.getMeetBoard(), new LiveMeetManager.OnMeetJoinCallback() {
                @Override
                public void onMeetJoined(String sessionKey) {
                    Bundle bundle = new Bundle();
                    // The meeting screen is opened with an empty bundle.
                    Navigator.navigateToMeet(context, bundle);
                }

                @Override
                public void onMeetJoinFailed(int errCode, String errMsg) {

                }
            });
        }
    }

    public void showRing(Context context) {
        if (!isRingStarted()) {
            Intent i = new Intent(context, Navigator.getActivity(Navigator.MEET_RING_ACTIVITY));
            i.setAction(MeetRingActivity.ACTION_START_RINGING);
            // NEW_TASK allows starting the activity from a context that is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public boolean isRingStarted() {
        return ringStarted;
    }

    public void setRingStarted(boolean ringStarted) {
        this.ringStarted = ringStarted;
    }

    public UserBinder getMeetBoard() {
        return meetBoard;
    }

    public void setMeetBoard(UserBinder meetBoard) {
        // The first value wins. While a meeting is held, later calls are ignored, so a second
        // incoming meeting does not replace the ringing one until cleanup.
        if (this.meetBoard == null) {
            this.meetBoard = meetBoard;
        }
    }

    public void stopRinging(Context context, UserBinder meetBoard) {
        // All four conditions must hold. For example, with ringStarted false this call does
        // nothing.
        if (ringStarted && context != null && this.meetBoard != null && meetBoard != null) {
            String ringSessionKey = this.meetBoard.getSessionKey();
            String deletedSessionKey = meetBoard.getSessionKey();
            // TextUtils.equals also counts two null keys as equal.
            if (TextUtils.equals(ringSessionKey, deletedSessionKey)) {
                Intent i = new Intent(context, Navigator.getActivity(Navigator.MEET_RING_ACTIVITY));
                i.setAction(MeetRingActivity.ACTION_STOP_RINGING);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    public boolean isCallingMeet(String sessionKey) {
        // False when no meeting is held; otherwise the session keys are compared.
        return this.meetBoard == null? false:TextUtils.equals(this.meetBoard.getSessionKey(), sessionKey);
    }

    public void cleanup() {
        meetBoard = null;
    }
}
