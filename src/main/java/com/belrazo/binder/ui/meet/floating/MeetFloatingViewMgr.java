/*
 * Keeps one process-wide manager that shows or removes a small floating meet indicator while a
 * meet runs outside its full-screen UI. switchToFloating stores the panel id, resumes screen
 * share, shows the view and picks an exit animation from the last docked edge. switchToFullScreen
 * reads that edge from the view, pauses screen share, then hands off to a customizer listener or
 * navigates back to the meet before removing the view. floatMode, panelId and floatingOrientation
 * carry state between these calls, and the view is inflated lazily and dropped on removal, so each
 * show after a removal inflates a fresh one.
 */
package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnLeaveMeetFloatViewListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetFloatingViewMgr {
    private static final Logger logger = LoggerFactory.getLogger(MeetFloatingViewMgr.class);
    /**
     * Set true only in showView and false only in switchToFullScreen and destroyFloatView;
     * removeViews and hideFloatView leave it as is, so it can stay true with no view on screen.
     */
    private boolean floatMode;
    /**
     * Captured in switchToFloating and handed back to navigateToMeet when returning to full
     * screen.
     */
    private int panelId;

    private MeetFloatViewImpl floatView;

    /**
     * Edge code read from the view when leaving floating mode; it starts at 0, which selects the
     * north-east exit animation, and also becomes 0 when no view existed.
     */
    private int floatingOrientation = 0;

    private static MeetFloatingViewMgr instance;

    private MeetFloatingViewMgr() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static MeetFloatingViewMgr getInstance() {
        if (instance == null) {
            synchronized (MeetFloatingViewMgr.class) {
                if (instance == null) {
                    instance = new MeetFloatingViewMgr();
                }
            }
        }
        return instance;
    }

    public boolean isFloatMode() {
        return floatMode;
    }

    public void switchToFloating(int panelID, Activity activity) {
        if (activity == null) {
            logger.warn("switchToFloating(), <activity> cannot be null!");
            return;
        }

        // Returns without showing anything when no meet is running or the full meet UI is still
        // active, because the floating view only stands in for a meet shown off its own screen.
        if (!LiveMeetManager.isMeetInProgress()
                || LiveMeetManager.getInst().isMeetUIActive()) {
            logger.debug("switchToFloating(), the meet is ended.");
            return;
        }
        logger.debug("switchToFloating(), mFloatingOrientation={}", floatingOrientation);

        this.panelId = panelID;

        LiveMeetManager.getInst().resumeScreenShare(activity);
        showView();
        // Exit animation follows the edge the floating view was docked to
        switch (floatingOrientation) {
            case 5:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_east);
                break;
            case 7:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_north);
                break;
            case 6:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_south);
                break;
            case 2:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_west);
                break;
            case 0:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                break;
            case 1:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                break;
            case 4:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                break;
            case 3:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                break;
            // Codes outside 0 to 7 leave the activity's default transition untouched.
            default:
                break;
        }
    }

    public void switchToFullScreen() {
        logger.debug("switchToFullScreen()");
        floatMode = false;
        // Must run before removeViews clears floatView, otherwise getFloatingOrientation would
        // return 0 and the meet screen would get the wrong edge.
        floatingOrientation = getFloatingOrientation();

        LiveMeetManager.getInst().pauseScreenShare();
        // A registered customizer listener replaces the built-in navigation entirely; panelId and
        // the edge are only used on the navigator path.
        OnLeaveMeetFloatViewListener listener = MXUICustomizer.getOnLeaveMeetFloatViewListener();
        if (listener != null) {
            listener.onLeaveMeetFloatView();
        } else {
            Navigator.navigateToMeet(ApplicationDelegate.getContext(), panelId,
                    floatingOrientation);
        }
        removeViews();

    }

    public void hideFloatView() {
        removeViews();
    }

    public void destroyFloatView() {
        floatMode = false;
        hideFloatView();

    }

    public void showFloatView() {
        showView();
    }

    /**
     * Hides the view, strips its brief and avatar subviews and drops the reference so the next
     * showView inflates a new one; does nothing when no view exists.
     */
    public void removeViews() {
        logger.debug("removeViews()");
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.removeBriefView();
            floatView.removeAvatarView();
            floatView = null;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Create/Get views
    // ///////////////////////////////////////////////////////////////////////////////////////////

    private void createFloatView() {
        if (floatView == null) {
            LayoutInflater inflater = LayoutInflater.from(ApplicationDelegate.getContext());
            // Inflated without a parent from the application context; the cast only succeeds if
            // the layout's root is a MeetFloatViewImpl.
            floatView = (MeetFloatViewImpl) inflater
                    .inflate(R.layout.layout_meet_indicator, null);
        }
    }

    private int getFloatingOrientation() {
        return floatView == null ? 0 : floatView.getOrientation();
    }

    private void showView() {
        // Skipped while the meet UI is active; otherwise marks float mode, reuses or creates the
        // view, refreshes its content and makes it visible.
        if (!LiveMeetManager.getInst().isMeetUIActive()) {
            floatMode = true;
            createFloatView();
            floatView.updateView();
            floatView.setVisibility(View.VISIBLE);
        }
    }
}
