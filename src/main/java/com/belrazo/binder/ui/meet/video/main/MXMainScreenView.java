/*
 * Shows meeting video as one large active window plus a strip of thumbnails, and turns
 * VideoProvider track events into updates of both views. Each event is mapped by participant id to
 * one MXVideoRoster in videoRosters. It then runs through add, remove and update helpers that keep
 * the active view and the thumbs container in step. Which roster fills the active window depends
 * on activeSpeakerMode: speaker events drive it in ActiveSpeaker, a thumbnail tap pins it, and a
 * spotlight event locks it. Showing video attaches a new RenderViewGroup to the matching track, at
 * standard quality for the active window and low quality for thumbnails. Hiding it detaches the
 * track and removes that render view. setOwnerView puts the whole view on screen or takes it off,
 * and the window mode (Normal or Presenting) changes measuring, layout, background and which child
 * is visible.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.IMXAVConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Has two view, one is active view, another is thumbs view including all rosters.
 */
public class MXMainScreenView extends FrameLayout implements MXVideoActiveView.OnSwitchBackToActiveSpeaker,
        MXVideoThumbsContainerView.OnThumbsListener, VideoProvider.VideoEventListener {
    private final static String logTag = MXMainScreenView.class.getSimpleName();
    /**
     * Gap in pixels between the bottom of the thumbs strip and the bottom of this view; onLayout
     * reads it on every pass, so a value set through onUIContainerChanged applies at the next
     * layout.
     */
    private int thumbsBottomMargin = 20;
    /**
     * Parent this view adds itself to; it holds at most one at a time, and every path that
     * replaces or clears it first removes this view from the old parent.
     */
    private ViewGroup ownerView;

    // Views.
    private MXVideoActiveView activeView;     // show active speaker
    private MXVideoThumbsContainerView thumbsView; // All rosters of meeting

    private E_AVVideoWindowMode videoWindowMode = E_AVVideoWindowMode.kAVVideoWindowModeNormal;
    /**
     * Decides what may change the active roster: ActiveSpeaker follows speaker events, Pin keeps a
     * tapped roster, SpotlightedVideo keeps the presenter's choice and blocks taps.
     */
    private IMXAVConfig.MXAVActiveSpeakerMode activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker;
    private int activeState = E_ACTIVE_STATE_INIT;
    /**
     * Most recent speaker that is not the local user, kept in every mode so restoreActiveRoster
     * can fall back to it; it is cleared when that roster leaves.
     */
    private MXVideoRoster lastRemoteSpeaker = null;     // for auto-selection
    private int deviceRotation;

    /**
     * One roster per participant id that has a video track; events for ids not in this map are
     * logged and dropped.
     */
    private HashMap<String, MXVideoRoster> videoRosters = new HashMap<String, MXVideoRoster>();

    private final static int E_ACTIVE_STATE_INIT = 0;

    public MXMainScreenView(Context context) {
        super(context);
        // Both child views must exist before any callback arrives, since nearly every method uses
        // activeView and thumbsView without a null check.
        initViews();
        activeState = E_ACTIVE_STATE_INIT;              // is Init
    }

    public void releaseView() {
        // Only resets state and detaches from the owner; it does not touch any video requests.
        activeState = E_ACTIVE_STATE_INIT;
        // remove self from OwnerView if has add to it.
        if (ownerView != null) {
            if (ownerView.indexOfChild(this) != -1) {
                ownerView.removeView(this);
            }

            ownerView = null;
        }
    }

    public void setDeviceRotation(int direction) {
        this.deviceRotation = direction;
    }

    public void setOwnerView(Object ownerView) {
        Log.d(logTag, "setOwnerView ownerView=" + ownerView + " mywidth=" + getWidth() +
                " mOwnerView=" + this.ownerView);
        // A View can have only one parent, and addView on a child that already has one throws, so
        // the view leaves its old owner before it joins the new one.
        if (this.ownerView != null) {
            if (this.ownerView.indexOfChild(this) != -1) {
                this.ownerView.removeView(this);
                Log.d(logTag, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" + this.ownerView.getChildCount());
            }
            this.ownerView = null;
        }

        // The argument must be a ViewGroup or null, otherwise this cast throws ClassCastException.
        this.ownerView = (ViewGroup) ownerView;
        // request video at the first creating or re-setting owner view.
        if (this.ownerView != null) {
            this.ownerView.addView(this);
            Log.d(logTag, "setOwnerView, is attached to ownerView this. thisVisibity=" + getVisibility() + " thumbsViewVisibility=" + thumbsView.getVisibility());
            if (activeView != null) {
                // Safe to repeat on every re-attach, because requestActiveVideo does nothing while
                // the active window already has a render view.
                requestActiveVideo();
            }
            if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                if ((thumbsView.rosterNum() > 0) && (thumbsView.getVisibility() != VISIBLE)) {
                    thumbsView.setVisibility(View.VISIBLE);
                }
            } else if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
                // In Normal mode a single roster already fills the active window, so the thumbs
                // appear only from two rosters up; for example, 1 roster shows the active view
                // only, 3 show both.
                if (thumbsView.rosterNum() > 0) {
                    activeView.setVisibility(VISIBLE);
                }
                if ((thumbsView.rosterNum() > 1) && (thumbsView.getVisibility() != VISIBLE)) {
                    thumbsView.setVisibility(VISIBLE);
                }
            }
        } else {
            Log.w(logTag, "setOwnerView ownerView is null now!");
            // With no owner nothing is on screen, so the active stream is released and both
            // children are hidden.
            if (activeView != null) {
                unrequestActiveVideo();
                activeView.setVisibility(GONE);
            }

            if (thumbsView != null) {
                thumbsView.setVisibility(GONE);
            }
        }
    }

    public void setVideoWindowMode(E_AVVideoWindowMode videoWindowMode) {
        this.videoWindowMode = videoWindowMode;
        if (thumbsView != null) {
            thumbsView.setVideoWindowMode(this.videoWindowMode);
        }
        // Normal shows the active window on black and thumbs only for two or more rosters.
        // Presenting hides the active window, releases its stream and uses a transparent
        // background, leaving the thumbs strip alone, which is shown whenever at least one roster
        // exists.
        switch (this.videoWindowMode) {
            case kAVVideoWindowModeNormal:
                if (thumbsView.rosterNum() > 0) {
                    activeView.setVisibility(VISIBLE);
                }
                if ((thumbsView.rosterNum() > 1) && (thumbsView.getVisibility() != VISIBLE)) {
                    thumbsView.setVisibility(VISIBLE);
                }
                if ((thumbsView.rosterNum() < 2) && (thumbsView.getVisibility() == VISIBLE)) {
                    thumbsView.setVisibility(GONE);
                }
                requestActiveVideo();
                setBackgroundColor(Color.BLACK);
                break;
            case kAVVideoWindowModePresenting:
                activeView.setVisibility(GONE);
                setBackgroundColor(Color.TRANSPARENT);
                unrequestActiveVideo();
                if (thumbsView.rosterNum() > 0 && thumbsView.getVisibility() != VISIBLE) {
                    thumbsView.setVisibility(VISIBLE);
                }

                if (thumbsView.rosterNum() == 0 && thumbsView.getVisibility() == VISIBLE) {
                    thumbsView.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    private void setRosterVideoBlocked(MXVideoRoster roster, boolean isBlocked) {
        Log.d(logTag, "setRosterVideo roster=" + roster.toString()
                + " isBlocked=" + isBlocked);
        // A repeated event with the same flag returns early so the views are not refreshed for
        // nothing.
        if (roster.isVideoBlocked() == isBlocked) {
            Log.w(logTag, "setRosterVideo nothging changed!");
            return;
        }

        roster.setVideoBlocked(isBlocked);
        if (activeView != null && activeView.isSameRoster(roster)) {
            // While blocked, the active window shows its progress bar instead of a frozen picture.
            activeView.showProgressingBar(isBlocked);
        }
        thumbsView.updateVideoRoster(roster);
    }

    public void onUIContainerChanged(int thumbsBottomMargin) {
        Log.d(logTag, "onUIContainerChanged thumbsBottomMargin=" + thumbsBottomMargin);
        this.thumbsBottomMargin = thumbsBottomMargin;
        // Only a new layout pass is needed; onLayout positions the strip from the field, not from
        // the layout params set in initViews.
        this.thumbsView.requestLayout();
    }

    private void addVideoRoster(MXVideoRoster roster) {
        Log.d(logTag, "addVideoRoster roster=" + roster);

        // The first roster makes the hidden active window visible, except in Presenting mode,
        // where that window stays hidden.
        if (activeView.getVisibility() == GONE && videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            activeView.setVisibility(VISIBLE);
        }

        if ((videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) && thumbsView.getVisibility
                () != VISIBLE) {
            thumbsView.setVisibility(VISIBLE);
        }

        // A roster becomes active when the active window is empty, so the first arrival always
        // takes it.
        if (canBecomeActive(roster)) {
            setActiveRoster(roster);
        }
        thumbsView.addVideoRoster(roster);
        // only add roster, need show reviewView.
        if ((videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) && (thumbsView.rosterNum
                () > 1) && (thumbsView.getVisibility() != VISIBLE)) {
            thumbsView.setVisibility(View.VISIBLE);
        }

        // In one-on-one mode the newcomer replaces the local user in the large window; activeView
        // has a roster here, because either one was set above or one already existed.
        if (activeView.getActiveRoster().isMyRoster() && isOneOnOne()) {
            setActiveRoster(roster);
        }
    }

    private void updateVideoRoster(MXVideoRoster roster) {
        Log.d(logTag, "updateVideoRoster roster=" + roster);
        // Unlike setActiveRoster, this only refreshes the data of the roster already shown and
        // leaves its render view and stream as they are.
        if (canBecomeActive(roster)) {
            activeView.setActivRoster(roster);
        }
        thumbsView.updateVideoRoster(roster);
    }

    private boolean canBecomeActive(MXVideoRoster roster) {
        // True when the active window is empty or already shows this roster, so an update never
        // steals the window from someone else.
        return ((activeView.getActiveRoster() == null) || activeView.isSameRoster(
                roster));
    }

    private boolean isOneOnOne() {
        return thumbsView == null ? false : thumbsView.is1On1Mode();
    }

    private void removeVideoRoster(MXVideoRoster roster) {

        Log.d(logTag, "removeVideoRoster roster=" + roster.toString());

        // Cleared first so that restoreActiveRoster below cannot pick the roster that is leaving.
        if (lastRemoteSpeaker != null && lastRemoteSpeaker.equals(roster)) {
            lastRemoteSpeaker = null;
        }

        // The roster is removed from the thumbs before the fallback below asks thumbsView for a
        // roster, so the fallback searches only those that remain.
        thumbsView.removeVideoRoster(roster);

        MXVideoRoster activeRosterOfActiveView = activeView.getActiveRoster();
        // When the roster in the large window leaves, any pin or spotlight lock is dropped and the
        // mode returns to ActiveSpeaker after a replacement is chosen.
        if (activeRosterOfActiveView == null || activeRosterOfActiveView.equals(roster)) {
            if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.Pin) {
                activeView.unlockActiveVideoBySelf();
            }
            if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.SpotlightedVideo) {
                activeView.unlockActiveVideoByPresenter();
            }

            restoreActiveRoster();
            activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker;
        }
        // The thumbs hide at one roster or fewer in Normal mode, and only at zero in Presenting
        // mode, where the strip is the only visible content.
        if ((thumbsView.rosterNum() <= 1) && (videoWindowMode != E_AVVideoWindowMode
                .kAVVideoWindowModePresenting)) {
            thumbsView.setVisibility(GONE);
        }
        if (thumbsView.rosterNum() < 1 && videoWindowMode == E_AVVideoWindowMode
                .kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(GONE);
        }
    }

    public void onActiveSpeaker(MXVideoRoster firstRoster) {
        if (null == firstRoster) {
            Log.d(logTag, "onActiveSpeaker roster=null");
        } else {
            Log.d(logTag, "onActiveSpeaker roster=" + firstRoster.toString());
            // The remote speaker is recorded in every mode, even when the window is pinned or
            // spotlighted, so a later restore goes to whoever spoke last.
            if (!firstRoster.isMyRoster()) {
                lastRemoteSpeaker = firstRoster;
            }
            // if Normal mode, need handler it.
            if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker) {
                // The local user is never moved into the large window by speaker events.
                if (firstRoster != null && firstRoster.isMyRoster()) {
                    return;
                } else {
                    switchActiveVideo(firstRoster);
                }
            }
        }
    }

    private void setSpotlightRoster(MXVideoRoster firstRoster) {
        // A null roster ends a spotlight only if one is active; a pin stays untouched in that
        // case.
        if (firstRoster == null) {
            if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.SpotlightedVideo) {
                activeView.unlockActiveVideoByPresenter();
                activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker;
                Log.d(logTag, "OnSetSpotlightRoster unlock spotlightroster");
                restoreActiveRoster();

            }
        } else {
            // A spotlight overrides a pin, so the self lock is released before the presenter lock
            // is taken.
            if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.Pin) {
                activeView.unlockActiveVideoBySelf();
            }

            activeView.lockActiveVideoByPresenter();
            activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.SpotlightedVideo;
            switchActiveVideo(firstRoster);
            Log.d(logTag, "OnSetSpotlightRoster spotlightroster and roster is " + firstRoster.toString());
        }

    }

    private void initViews() {
        // The active view is added before the thumbs, and FrameLayout draws children in that
        // order, so the strip sits over the active video at the bottom edge.
        setBackgroundColor(Color.BLACK);
        initActiveView();

        FrameLayout.LayoutParams lpsThumbs = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpsThumbs.gravity = Gravity.BOTTOM;
        lpsThumbs.setMargins(0, 0, 0, thumbsBottomMargin);

        thumbsView = new MXVideoThumbsContainerView(getContext());
        thumbsView.setVideoWindowMode(videoWindowMode);
        thumbsView.setOnItemChangedListener(this);
        addView(thumbsView);
        // Hidden until addVideoRoster or a mode change finds enough rosters to show it.
        thumbsView.setVisibility(GONE);
        thumbsView.setLayoutParams(lpsThumbs);
    }

    // Init active view.
    private void initActiveView() {
        activeView = new MXVideoActiveView(getContext());
        activeView.setSwitchBackToActiveSpeakerListener(this);
        // Fills this frame; onLayout gives it the full size on every pass.
        addView(activeView);
        // Stays hidden until the first roster arrives in addVideoRoster.
        activeView.setVisibility(GONE);
        requestLayout();
    }

    // Implements interface OnThumbsListener.
    @Override
    public void onItemHidden(MXVideoThumbItem item) {
        Log.d(logTag, "onItemHidden item=" + item);
        // Called when a thumbnail leaves the screen; its stream is released only if it is really
        // rendering and has a roster id to look up a track.
        if (item == null) {
            return;
        }

        // Get the handle of render.
        ViewGroup renderHandle = item.getSurfaceContainer().getRenderView();
        if (renderHandle == null) {
            Log.w(logTag, "onItemHidden No render");
            return;
        } else {
            MXVideoRoster roster = item.getRoster();
            Log.d(logTag, "onItemHidden renderHandle=" + renderHandle + " roster=" + roster);

            // Has render, unrequest video.
            if (roster != null && roster.getRosterId() != null) {
                Log.d(logTag, "onItemHidden unrequest sourceVideo");
                unrequestVideo(roster, item.getSurfaceContainer());
            }

            Log.d(logTag, "onItemHidden end");
        }
    }

    // Implements interface OnThumbsListener.
    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
        // Thumbnail items are reused, so an item may still render the roster it showed before;
        // that stream is released and lastRoster reset before the current roster's low-quality
        // stream is requested.
        if (item != null) {
            // Get the handle of render.
            ViewGroup renderHandle = item.getSurfaceContainer().getRenderView();
            MXVideoRoster roster = item.getRoster();
            MXVideoRoster lastRoster = item.getLastRoster();
            Log.d(logTag, "onItemDisplay renderView=" + renderHandle);
            if (roster == null) {
                return;
            }

            // in this case, need unrequest video because of recycled video view.
            if (roster.isVideoStarted()) {
                if (renderHandle != null && lastRoster != null) {
                    Log.d(logTag, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                    unrequestVideo(lastRoster, item.getSurfaceContainer());
                    item.resetLastRoster();
                }
                // No render yet, request video.
                if (item.getSurfaceContainer().getRenderView() == null) {
                    Log.d(logTag, "onItemDisplay, need request video,rosterId=" + roster.getRosterId());
                    // Request low quality video of others' video for review area
                    requestVideo(roster, VideoTrack.E_AVVideoQuality.kAVVideoLowQuality,
                            item.getSurfaceContainer());
                    item.getSurfaceContainer().setZOrderOnTop(true);                // set on top
                }
                item.showProgressingBar(roster.isVideoBlocked());
            } else {
                // A roster whose video has stopped gets no stream, and any render left on the item
                // is removed.
                if (renderHandle != null) {
                    Log.d(logTag, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                    unrequestVideo(roster, item.getSurfaceContainer());
                }

                item.showProgressingBar(false);
            }
        }
    }

    // Implements interface OnThumbsListener.
    @Override
    public void onItemSingleTap(MXVideoRoster roster) {
        // Taps are ignored while a presenter spotlight holds the window, and in Presenting mode,
        // where the active window is hidden; otherwise the tapped roster is pinned until switched
        // back.
        if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.SpotlightedVideo) {
            return;
        }
        if (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            switchActiveVideo(roster);
            if (activeView != null)
                activeView.lockActiveVideoBySelf();
            activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.Pin;
        }
    }

    // Implements OnSwitchBackToActiveSpeaker.
    @Override
    public void onSwitchBackToActiveSpeaker() {
        // only Pin mode, has this event.
        if (activeSpeakerMode == IMXAVConfig.MXAVActiveSpeakerMode.Pin) {
            // Only a pin is undone here; a presenter's spotlight is ended only by
            // setSpotlightRoster.
            restoreActiveRoster();
            activeSpeakerMode = IMXAVConfig.MXAVActiveSpeakerMode.ActiveSpeaker;
        }
    }

    /**
     * Null is ignored, and choosing the roster already shown is skipped so its stream is not torn
     * down and requested again.
     */
    private void switchActiveVideo(MXVideoRoster tapRoster) {
        if (tapRoster != null) {
            Log.d(logTag, "switchActiveVideo tap roster=" + tapRoster.toString()
                    + " mVideoWindowMode=" + videoWindowMode);
            if (!activeView.isSameRoster(tapRoster)) {
                setActiveRoster(tapRoster);
            } else {
                Log.d(logTag, "switchActiveVideo Same roster, skip");
            }
        }
    }

    /**
     * Falls back first to the last remote speaker, then to the roster the thumbs container
     * reports; if both are null the active window is left unchanged.
     */
    private void restoreActiveRoster() {
        // auto selection or show first roster.
        if (lastRemoteSpeaker != null) {
            switchActiveVideo(lastRemoteSpeaker);
        } else {
            switchActiveVideo(thumbsView.getActiveRoster());
        }
    }

    // Set new roster to active window.
    private void setActiveRoster(MXVideoRoster roster) {
        // Must run before setActivRoster, because it finds the track to detach through the roster
        // the window still holds.
        unrequestActiveVideo();

        MXVideoRoster oldActiveRoster = activeView.getActiveRoster();
        activeView.setActivRoster(roster);
        if (oldActiveRoster != null) {
            oldActiveRoster.setActiveUser(false);
        }
        // Both the old and the new roster are refreshed in the thumbs so that each item redraws
        // its active state.
        thumbsView.updateVideoRoster(oldActiveRoster);
        thumbsView.updateVideoRoster(roster);
        // initial data
        activeView.showProgressingBar(false);
        requestActiveVideo();
    }

    // Unrequest video of active window.
    private void unrequestActiveVideo() {
        // Releases only when a roster is set and a render view exists, so calling it on an empty
        // window does nothing.
        MXVideoRoster oldActiveRoster = activeView.getActiveRoster();
        if (oldActiveRoster != null) {
            MXVideoSurfaceContainerView sfViewContainer = activeView.getSurfaceContainer();
            if (sfViewContainer.getRenderView() != null) {
                // Has video rendered, unrequest it.
                Log.d(logTag, "unrequestActiveVideo already have render, unrquest it");
                unrequestVideo(oldActiveRoster, sfViewContainer);
            }
        }
    }

    // Request video of active window.
    private void requestActiveVideo() {
        // A render view that is still present means a stream is already attached, so nothing is
        // stacked on top; a roster whose video has not started gets no request and no bar.
        MXVideoSurfaceContainerView sfViewContainer = activeView.getSurfaceContainer();
        MXVideoRoster active = activeView.getActiveRoster();
        // Has set data, and has not clean used resources, so request video.
        if (active != null && sfViewContainer.getRenderView() == null) {
            if (active.isVideoStarted()) {
                activeView.showProgressingBar(true);
                Log.d(logTag, "requestActiveVideo, request new active view");
                // Request standard quality video for active window.
                requestVideo(active, VideoTrack.E_AVVideoQuality.kAVVideoStandardQuality, sfViewContainer);
                Log.d(logTag, "Request 360p video");
            } else {
                Log.d(logTag, "requestActiveVideo, video isn't start for new active");
            }
        }
    }

    /**
     * In Normal mode this view measures as a plain FrameLayout; in other modes it shrinks to the
     * size the thumbs strip reports, and only the strip is measured, since the active view is
     * hidden there.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(thumbsView.getExpectedWidth(MeasureSpec.getSize(widthMeasureSpec)),
                    thumbsView.getExpectedHeight());
            thumbsView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The active view always covers the whole area. Thumbs are centered in expand mode or
     * Presenting mode, otherwise left-aligned. Example: width 1080, height 1920, strip 600 by 200,
     * margin 20 in expand mode gives left 240, top 1700, right 840, bottom 1900. Presenting uses
     * margin 0, so the strip rests on the bottom edge.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(logTag, "onLayout changed="
                + changed + " left=" + left + " top=" + top + " right=" + right + " bottom="
                + bottom);

        // Layout thumbs view.
        int myWidth = right - left;
        int myHeight = bottom - top;
        // Maybe should locked width because when active view changed, thumbs container height will be changed during layout.
        int thumbsViewWidth = thumbsView.getExpectedWidth(myWidth);
        if (activeView != null) {
            activeView.layout(0, 0, myWidth, myHeight);
        }

        int thumbsViewHeight = thumbsView.getExpectedHeight();
        if ((thumbsViewWidth != 0 && thumbsView.getViewMode() == MXVideoThumbsContainerView.E_ThumbsViewMode
                .EXPAND_MODE) ||
                (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
            // expand mode, layout at center.
            int l = (myWidth - thumbsViewWidth) / 2;
            int margin = thumbsBottomMargin;
            if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                margin = 0;
            }
            thumbsView.layout(l, myHeight - thumbsViewHeight - margin, l + thumbsViewWidth,
                    myHeight - margin);
        } else {
            // layout at left. Base the left/bottom at left/bottom margin.
            thumbsView.layout(0, myHeight - thumbsViewHeight - thumbsBottomMargin, thumbsViewWidth,
                    myHeight - thumbsBottomMargin);
        }
    }

    /**
     * find video track ,when exist in video provider.
     * @param videoRoster roster info
     * @return videoTrack
     * */
    private VideoTrack findVideoTrack(MXVideoRoster videoRoster) {

        // Scans the provider's tracks in order and returns the first whose participant id equals
        // the roster id; it returns null when there is no session provider, no video provider, no
        // track list or no match.
        VideoTrack videoTrack = null;
        if (LiveMeetManager.getInst().getSessionProvider() != null) {
            if (LiveMeetManager.getInst().getSessionProvider().getVideoProvider() != null) {
                Collection<VideoTrack> videoTracks =
                        LiveMeetManager.getInst().getSessionProvider().getVideoProvider().getVideoTracks();
                if (videoTracks == null) {
                    return null;
                }
                Iterator<VideoTrack> iter = videoTracks.iterator();
                while (iter.hasNext()) {
                    VideoTrack candidate = iter.next();
                    if (candidate.getParticipant().getParticipantId().equals(videoRoster.getRosterId())) {
                        videoTrack = candidate;
                        break;
                    }
                }
            }
        }

        if (videoTrack == null) {
            Log.w(logTag, "getVideoTrack, can not get the video track!");
        }

        return videoTrack;
    }

    /**
     * request video.
     * @param videoRoster roster, which is needed to display the its video
     * @param videoQuality supported video quality
     * @param surfaceContainerView container
     * */
    private void requestVideo(MXVideoRoster videoRoster,
                              VideoTrack.E_AVVideoQuality videoQuality,
                              MXVideoSurfaceContainerView surfaceContainerView) {
        // Each request creates a new render view and adds it to the container before attaching the
        // track. When no track is found nothing is added, so the container stays empty and a later
        // request can try again.
        VideoTrack videoTrack = findVideoTrack(videoRoster);
        if (videoTrack != null) {
            RenderViewGroup renderView = new RenderViewGroup(ApplicationDelegate.getContext());
            surfaceContainerView.addRenderView(renderView);
            videoTrack.attach(renderView, videoQuality);
            surfaceContainerView.reLayoutRenderView();
            Log.d(logTag, "requestSourceVideo, rosterID=" + videoRoster.getRosterId() + " name=" + videoRoster.getName());
        }
    }

    /**
     * unrequest video.
     * @param videoRoster roster
     * @param surfaceContainerView container
     * */
    private void unrequestVideo(MXVideoRoster videoRoster,
                                MXVideoSurfaceContainerView surfaceContainerView) {
        // The track is detached only if it can still be found, but the render view is removed from
        // the container either way, which lets the next request on this container start from an
        // empty state.
        VideoTrack videoTrack = findVideoTrack(videoRoster);
        if (videoTrack != null) {
            videoTrack.detach(surfaceContainerView.getRenderView());
            Log.d(logTag, "unRequestSourceVideo, rosterID=" + videoRoster.getRosterId() + " name=" + videoRoster.getName());
        }
        surfaceContainerView.removeRenderView();
    }

    /**
     * on video component's status handler
     * @param videoComponent video component
     * @param status video status
     * */
    @Override
    public void onVideoStatusChanged(VideoProvider videoComponent,
                                     VideoProvider.VideoStatus status) {
        // Status changes are only logged; no view reacts to them.
        Log.d(logTag, "onSessionStatusChanged, status=" + status);
    }

    /**
     * on video track added handler. Add track in rosters and show them
     * on the main view.
     * @param videoComponent , video component
     * @param track video track
     * */
    @Override
    public void onVideoTrackAdded(VideoProvider videoComponent,
                                  VideoTrack track) {
        // A second add event for the same participant id is dropped, so each participant has
        // exactly one roster object in the map and the views.
        SessionRoster sessionRoster = (SessionRoster) track.getParticipant();
        Log.d(logTag, "onVideoTrackAdded, rosterID=" + sessionRoster.getParticipantId() +
                " name=" + sessionRoster.getName());

        if (videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoTrackAdded, already has this video roster");
            return;
        }

        MXVideoRoster videoRoster = new MXVideoRoster(sessionRoster);
        videoRoster.setVideoDimension(track.getVideoDimension());
        // Marked started before addVideoRoster, so the requestActiveVideo it triggers sees a
        // started video and attaches a stream right away.
        videoRoster.setVideoStarted(true);
        videoRosters.put(sessionRoster.getParticipantId(), videoRoster);
        addVideoRoster(videoRoster);
    }

    /**
     * on video track removed handler.
     * @param videoComponent video component
     * @param track video track
     * */
    @Override
    public void onVideoTrackRemoved(VideoProvider videoComponent, VideoTrack track) {

        // Events for participants not in the map are dropped; the roster is marked stopped before
        // removal so any redraw during removal shows no video.
        SessionRoster sessionRoster = (SessionRoster) track.getParticipant();
        Log.d(logTag, "onVideoTrackRemoved, rosterID=" + sessionRoster.getParticipantId() +
                " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoTrackRemoved, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if (videoRoster != null) {
            videoRoster.setVideoStarted(false);
            removeVideoRoster(videoRoster);
            // Removal from the map happens last, because removeVideoRoster still works on the
            // roster instance.
            videoRosters.remove(sessionRoster.getParticipantId());
        }
    }

    /**
     * on status changed handler. Change video start status and and update
     * view.
     * @param videoComponent video component
     * @param track video track
     * @param isBlocked isBlocked
     * */
    @Override
    public void onVideoBlockStatusChanged(VideoProvider videoComponent, VideoTrack track, boolean
            isBlocked) {
        // The block flag is changed only for known rosters; setRosterVideoBlocked then updates the
        // active window and the thumbs.
        SessionRoster sessionRoster = (SessionRoster) track.getParticipant();
        Log.d(logTag, "onVideoBlockStatusChanged, rosterID=" + sessionRoster.getParticipantId() +
                " isBlocked=" + isBlocked + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoBlockStatusChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if (videoRoster != null) {
            setRosterVideoBlocked(videoRoster, isBlocked);
        }
    }

    /**
     * on dimension changed handler. Change active view's
     * aspect ratio according to roster dimension.
     * @param videoComponent video component
     * @param track video track
     * @param dimension dimension info
     * */
    @Override
    public void onVideoDimensionChanged(VideoProvider videoComponent, VideoTrack track, VideoTrack.VideoDimension dimension) {
        // The roster stores the track's current dimension, while the views get the width and
        // height from the event's dimension argument.
        SessionRoster sessionRoster = (SessionRoster) track.getParticipant();
        Log.d(logTag, "onVideoDimensionChanged, rosterID=" + sessionRoster.getParticipantId() +
                " width=" + dimension.width + " height=" + dimension.height +
                " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoDimensionChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if (videoRoster != null) {
            // The active window resizes only if it shows this roster; the thumbs container is told
            // in every case.
            videoRoster.setVideoDimension(track.getVideoDimension());

            if (activeView.isSameRoster(videoRoster)) {
                activeView.onVideoSizeChanged(dimension.width, dimension.height);
            }
            thumbsView.onVideoSizeChange(videoRoster, dimension.width, dimension.height);
        }
    }

    /**
     * on spot light track changed handler. Set new roster
     * on the active view and change layout.
     * @param videoComponent video compoenent
     * @param track video track
     * */
    @Override
    public void onSpotlightTrackChanged(VideoProvider videoComponent, VideoTrack track) {
        // A null track ends the spotlight. A track from an unknown participant returns before
        // setSpotlightRoster, so the current spotlight state stays as it is.
        SessionRoster sessionRoster = null;
        if (track != null) {
            sessionRoster = (SessionRoster) track.getParticipant();
        }
        Log.d(logTag, "onSpotlightTrackChanged, rosterID=" +
                (sessionRoster == null ? "null" : sessionRoster.getParticipantId()) +
                " name=" + (sessionRoster == null ? "null" : sessionRoster.getName()));


        MXVideoRoster videoRoster = null;
        if (sessionRoster != null) {
            if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
                Log.w(logTag, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            }
            videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        }
        setSpotlightRoster(videoRoster);
    }

    /**
     * on active speaker track changed handler. Conver the session roster into MXVideoRoster
     * and refresh view.
     * @param videoComponent, video component
     * @param track video track
     * */
    @Override
    public void onActiveSpeakerTrackChanged(VideoProvider videoComponent, VideoTrack track) {
        // Unlike the spotlight handler, this one reads the track's participant without a null
        // check. A known participant goes on to onActiveSpeaker, which decides by mode whether the
        // window switches.
        SessionRoster sessionRoster = (SessionRoster) track.getParticipant();
        Log.d(logTag, "onActiveSpeakerTrackChanged, rosterID=" + sessionRoster.getParticipantId()
                + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onActiveSpeakerTrackChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        onActiveSpeaker(videoRoster);
    }

    /**
     * update roster-related role info to update relevant views.
     * @param sessionRoster roster
     * */
    public void updateRoleInfo(SessionRoster sessionRoster) {
        // Role data of a known roster is refreshed in place, then updateVideoRoster redraws its
        // thumbnail and, if it is in the large window, the active view.
        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "updateParticipant, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if (videoRoster != null) {
            videoRoster.updateRoleInfo(sessionRoster);
            updateVideoRoster(videoRoster);
        }
    }
}
