/*
 * Shows video meeting thumbnails in one of three states: a collapsed view with a single roster, an
 * expanded list of all rosters, or a small restore icon when minimized. One roster list is shared
 * by all states. Add, update and remove calls change it, refresh the restore icon and the
 * collapsed view, and forward the change to the expanded list when one exists. Each switch method
 * removes the other states' children before building its own and then requests layout. The window
 * mode (normal or presenting) decides which roster the collapsed view shows and whether it offers
 * an expand icon. Item display, hide and tap events go to the registered OnThumbsListener.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoCollapsedView;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to its own children: list item clicks from the expanded view, icon clicks from the
 * collapsed view, and item display or hide events from both.
 */
public class MXVideoThumbsContainerView extends FrameLayout implements AdapterView.OnItemClickListener,
        MXVideoCollapsedView.OnCollapsedViewListener, MXVideoThumbsListView.OnItemChangedListener {

    private static final String TAG = MXVideoThumbsContainerView.class.getSimpleName();

    /**
     * Set by each show method. It still reads COLLAPSED_MODE after the children are hidden through
     * setVisibility.
     */
    private E_ThumbsViewMode viewMode = E_ThumbsViewMode.COLLAPSED_MODE;

    private List<MXVideoRoster> rosters = new ArrayList<MXVideoRoster>();
    private MXVideoCollapsedView collapsedView;
    private MXVideoExpandModeView expandModeView;
    private ImageView restoreIcon;

    private MXVideoRoster presenterRoster;
    private E_AVVideoWindowMode videoWindowMode;
    /**
     * Static, so every instance shares one measurement; zero means the drawable has not been read
     * yet.
     */
    private static int cachedRestoreIconWidth = 0;

    private OnThumbsListener thumbsListener;

    public static enum E_ThumbsViewMode {
        EXPAND_MODE(0), COLLAPSED_MODE(1), MINIMIZED_MODE(2);
        private int value;

        private E_ThumbsViewMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Reads only the drawable's pixel width, once per process. Callers also use this width as the
     * icon's height.
     */
    private static int getRestoreIconSize() {
        if (cachedRestoreIconWidth == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeResource fills outWidth and outHeight without
            // allocating a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.video_thumbs_restore, options);
            cachedRestoreIconWidth = options.outWidth;
        }

        return cachedRestoreIconWidth;
    }

    /**
     * Rosters are still empty here, so switchToCollapseMode passes its guard and collapsedView is
     * set. This makes the GONE call on the next line valid.
     */
    public MXVideoThumbsContainerView(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        switchToCollapseMode();
        collapsedView.setVisibility(View.GONE);
    }

    public void setOnItemChangedListener(OnThumbsListener listener) {
        this.thumbsListener = listener;
    }

    private boolean isPresentingMode() {
        return videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting;
    }

    /**
     * Builds a new expanded view on every switch, registers this container for all three of its
     * callbacks, and sizes it to the current bounds before the next layout pass.
     */
    private void showExpandMode() {
        viewMode = E_ThumbsViewMode.EXPAND_MODE;
        expandModeView = new MXVideoExpandModeView(getContext());
        expandModeView.setOnItemListener(this);
        expandModeView.setOnItemClickListener(this);
        expandModeView.setOnItemChangedListener(this);
        addView(expandModeView);
        expandModeView.layout(0, 0, this.getWidth(),
                this.getHeight());

        expandModeView.getThumbsListView().setRosters(rosters);
    }

    /**
     * In presenting mode the expand icon only appears with more than two rosters. For example, two
     * rosters hide it and three show it. In normal mode it is always shown.
     */
    private void showCollapsedMode() {
        viewMode = E_ThumbsViewMode.COLLAPSED_MODE;
        collapsedView = new MXVideoCollapsedView(getContext());
        collapsedView.setOnVideoThumbItemListener(this);
        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if (rosters.size() > 2) {
                collapsedView.showRightIconAsExpand();
            } else {
                collapsedView.hideRightIcon();
            }
        } else {
            collapsedView.showRightIconAsExpand();
        }

        collapsedView.showLeftIcon(true);

        // Presenting mode shows the presenter pick; otherwise the first roster that is not the
        // active user, which is null with fewer than two rosters.
        if (isPresentingMode()) {
            MXVideoRoster presenter = getPresenterModeItem();
            collapsedView.setRoster(presenter);
            Log.w(TAG, "is presenter Mode presenter=" + presenter);
        } else
            collapsedView.setRoster(getCollapsedRoster());
        collapsedView.layout(0, 0, this.getWidth(),
                this.getHeight());
        addView(collapsedView);

        // The new collapsed item is reported as displayed right away, whether or not its video has
        // started.
        if (thumbsListener != null) {
            thumbsListener.onItemDisplay(collapsedView);
        }
    }

    private void showMinimizedMode() {
        viewMode = E_ThumbsViewMode.MINIMIZED_MODE;
        restoreIcon = new ImageView(getContext());
        restoreIcon.setId(R.id.iv_video_restore);
        restoreIcon.setImageResource(R.drawable.video_thumbs_restore);
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(restoreIcon);
        restoreIcon.setLayoutParams(lps);
        // Tapping the restore icon goes back to collapsed mode, subject to the one-roster guard in
        // switchToCollapseMode.
        restoreIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToCollapseMode();
            }
        });
    }

    /**
     * Does nothing when the mode is unchanged. Entering presenting mode tears down and rebuilds
     * the collapsed view, because the guard in switchToCollapseMode always passes there. Other
     * modes only refresh an existing collapsed view.
     */
    public void setVideoWindowMode(E_AVVideoWindowMode mode) {
        Log.w(TAG, "setVideoWindowMode mode=" + mode);
        if (videoWindowMode != mode) {
            videoWindowMode = mode;
            if (isPresentingMode()) {
                if (collapsedView != null) {
                    hideCollapsedView();
                }
                switchToCollapseMode();
            } else {
                if (E_ThumbsViewMode.COLLAPSED_MODE == viewMode) {
                    updateCollapsedView();
                }
            }
        }
    }

    public E_ThumbsViewMode getViewMode() {
        return viewMode;
    }

    /**
     * The listener gets onItemHidden before the reference is dropped, so it can release whatever
     * it attached to that item.
     */
    private void hideCollapsedView() {
        if (collapsedView != null) {
            removeView(collapsedView);
            if (thumbsListener != null) {
                thumbsListener.onItemHidden(collapsedView);
            }
            collapsedView.setVisibility(View.GONE);
            collapsedView = null;
        }
    }

    private void hideRestoreIcon() {
        if (restoreIcon != null) {
            removeView(restoreIcon);
            restoreIcon.setImageBitmap(null);
            restoreIcon = null;
        }
    }

    /**
     * Detaches the shared roster list from the thumbs list before the view is removed.
     */
    private void hideExpandModeView() {
        if (expandModeView != null && indexOfChild(expandModeView) != -1) {
            expandModeView.getThumbsListView().setRosters(null);
            removeView(expandModeView);
            expandModeView = null;
        }
    }

    /**
     * In normal mode with exactly one roster nothing happens, and the current children stay as
     * they are.
     */
    private void switchToCollapseMode() {
        Log.w(TAG, "switchToCollapseMode");
        if (!isOnlyOneRoster() || videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            hideExpandModeView();
            hideRestoreIcon();
            showCollapsedMode();
            requestLayout();
        }
    }

    /**
     * The restore icon visibility is set right after it is created, because showMinimizedMode
     * always adds it as visible.
     */
    private void switchToMinimizedMode() {
        hideCollapsedView();
        hideExpandModeView();
        showMinimizedMode();
        updateRestoreIconVisibility();
        requestLayout();
    }

    private void switchToExpandMode() {
        hideCollapsedView();
        hideRestoreIcon();
        showExpandMode();
        requestLayout();
    }

    /**
     * In a 1-on-1 call it returns the other participant. Otherwise it returns the first roster, or
     * null when the list is empty.
     */
    public MXVideoRoster getActiveRoster() {
        if (is1On1Mode()) {
            for (MXVideoRoster roster : rosters) {
                if (!roster.isMyRoster()) {
                    return roster;
                }
            }
        }

        if (rosters.size() > 0)
            return rosters.get(0);

        return null;
    }

    public MXVideoRoster getPresenterModeItem() {
        if (rosters.size() == 0)
            return null;
        if (presenterRoster != null) {
            if (rosters.size() >= 3)
                return presenterRoster;
            if (!presenterRoster.isMyRoster())
                return presenterRoster;
        }

        for (int i = 0; i < rosters.size(); i++) {
            if (!rosters.get(i).isMyRoster())
                return rosters.get(i);
        }

        return rosters.get(0);
    }

    /**
     * The collapsed view is refreshed after the restore icon, and the expanded list is told about
     * the single added roster instead of being given a new list.
     */
    public void addVideoRoster(MXVideoRoster roster) {
        if (roster != null) {
            if (roster.isPresenter()) {
                presenterRoster = roster;
            }
            rosters.add(roster);

            updateRestoreIconVisibility();
            updateCollapsedView();
            // refresh Thumbs
            if (expandModeView != null) {
                expandModeView.getThumbsListView().onRosterAdded(roster);
            }
        }
    }

    /**
     * Matches by equals and merges the new data into the stored instance, so the list keeps its
     * original object.
     */
    public void updateVideoRoster(MXVideoRoster roster) {
        if (roster != null) {
            MXVideoRoster r = null;
            for (int i = 0; i < rosters.size(); i++) {
                if (rosters.get(i).equals(roster)) {
                    r = rosters.get(i);
                    r.updateWith(roster);
                    break;
                }
            }

            if (r != null) {
                if (roster.isPresenter()) {
                    presenterRoster = roster;
                }
            }
            updateRestoreIconVisibility();
            updateCollapsedView();
        }
    }

    /**
     * The presenter is cleared based on the passed roster's own flag, before the list is searched.
     */
    public void removeVideoRoster(MXVideoRoster roster) {
        if (roster != null) {
            if (roster.isPresenter()) {
                presenterRoster = null;
            }

            MXVideoRoster r = null;
            for (int i = 0; i < rosters.size(); i++) {
                if (rosters.get(i).equals(roster)) {
                    r = rosters.get(i);
                    rosters.remove(r);
                    break;
                }
            }
            if (expandModeView != null) {
                expandModeView.getThumbsListView().onRosterRemoved(r);
            }
            updateCollapsedView();
            updateRestoreIconVisibility();
        }
    }

    public int rosterNum() {
        return rosters.size();
    }

    /**
     * Size changes only reach the collapsed view, and only when it is showing the same roster.
     */
    public void onVideoSizeChange(MXVideoRoster roster, int width, int height) {
        if (collapsedView != null && collapsedView.isSameRoster(roster))
            collapsedView.onVideoSizeChanged(width, height);
    }

    /**
     * Normal mode hides the icon with exactly one roster. Presenting mode shows it whenever any
     * roster exists. Any other window mode leaves the visibility as it is.
     */
    private void updateRestoreIconVisibility() {
        if (restoreIcon != null) {
            if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
                if (isOnlyOneRoster())
                    restoreIcon.setVisibility(View.GONE);
                else
                    restoreIcon.setVisibility(View.VISIBLE);
            } else if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                if (rosterNum() > 0)
                    restoreIcon.setVisibility(View.VISIBLE);
                else
                    restoreIcon.setVisibility(View.GONE);
            }
        }

    }

    private void updateCollapsedView() {

        if (collapsedView != null) {
            // Hidden in normal mode with one or no roster, and in presenting mode with no roster.
            if ((rosterNum() <= 1 && videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal)
                    || (rosterNum() == 0 && videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
                collapsedView.setVisibility(View.GONE);
            } else {
                collapsedView.setVisibility(View.VISIBLE);
                if (isPresentingMode()) {
                    collapsedView.setRoster(getPresenterModeItem());
                    // Matches showCollapsedMode: presenting with fewer than three rosters has no
                    // expand icon.
                    if (rosters.size() < 3)
                        collapsedView.hideRightIcon();
                    else
                        collapsedView.showRightIconAsExpand();
                } else {
                    collapsedView.showRightIconAsExpand();
                    MXVideoRoster curCollapsedRoster = collapsedView.getRoster();
                    Log.d(TAG, "updateCollapseView set to roster=" + getCollapsedRoster());
                    Log.d(TAG, "updateCollapseView current Collapsed roster=" + curCollapsedRoster);
                    collapsedView.setRoster(getCollapsedRoster());
                }
            }
            // The listener gets onItemDisplay or onItemHidden depending on whether the shown
            // roster's video has started. Nothing is reported while the view is hidden or has no
            // roster.
            if (thumbsListener != null && collapsedView.getRoster() != null
                    && collapsedView.getVisibility() == View.VISIBLE) {
                if (collapsedView.getRoster().isVideoStarted()) {
                    thumbsListener.onItemDisplay(collapsedView);
                } else {
                    thumbsListener.onItemHidden(collapsedView);
                }
            }
        }
    }

    /**
     * Returns null with zero or one roster, and also when every roster is the active user.
     */
    private MXVideoRoster getCollapsedRoster() {
        if (rosterNum() > 1) {
            for (MXVideoRoster roster : rosters) {
                if (!roster.isActiveUser()) {
                    return roster;
                }
            }
        }
        return null;
    }

    public boolean isOnlyOneRoster() {
        return rosters.size() == 1;
    }

    /**
     * True only for exactly two rosters where at least one is mine.
     */
    public boolean is1On1Mode() {
        boolean hasMyself = false;

        for (MXVideoRoster roster : rosters) {
            if (roster.isMyRoster())
                hasMyself = true;
        }

        return hasMyself && rosters.size() == 2;
    }

    /**
     * In expanded mode the width shrinks to fit the rosters when all of them fit. For example,
     * parent 500 and item 100 with 3 rosters gives n=5, so the result is 300; with 6 rosters it
     * stays 500. The restore icon gets 30 pixels of extra width, the same as onMeasure.
     */
    public int getExpectedWidth(int parentWidth) {
        int w = parentWidth;
        if (parentWidth == 0)
            return 0;

        if (expandModeView != null) {
            int itemWidth = MXVideoThumbItem.getItemViewWidth();
            int n = parentWidth / itemWidth;
            if (n >= rosters.size()) {
                w = rosters.size() * itemWidth;
            }
        } else if (collapsedView != null) {
            w = collapsedView.getExpectedWidth();
        } else {
            w = getRestoreIconSize() + 30;
        }
        return w;
    }

    /**
     * The checks follow onMeasure's order: restore icon first, then collapsed view, then the item
     * height as the default.
     */
    public int getExpectedHeight() {
        if (this.indexOfChild(restoreIcon) != -1) {
            return getRestoreIconSize();
        } else if (this.indexOfChild(collapsedView) != -1) {
            return collapsedView.getExpectedHeight();
        } else {
            return MXVideoThumbItem.getItemViewHeight();
        }
    }

    @Override
    public void onItemHidden(MXVideoThumbItem item) {
        if (thumbsListener != null)
            thumbsListener.onItemHidden(item);
    }

    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
        if (thumbsListener != null)
            thumbsListener.onItemDisplay(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The restore icon is measured as a square of its pixel width, plus 30 of horizontal room.
        if (this.indexOfChild(restoreIcon) != -1) {
            int width = getRestoreIconSize();
            int height = width;
            setMeasuredDimension(width + 30, height);
        } else if (this.indexOfChild(collapsedView) != -1) {
            // The container takes the collapsed view's expected size, while the child itself is
            // measured with the container's incoming specs.
            int width = collapsedView.getExpectedWidth();
            int height = collapsedView.getExpectedHeight();
            setMeasuredDimension(width, height);
            collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // Only children currently attached are laid out, and each check is independent of the
        // others.
        if (this.indexOfChild(expandModeView) != -1) {
            expandModeView.layout(0, 0, w, h);
        }
        if (this.indexOfChild(collapsedView) != -1) {
            // The collapsed view is anchored to the right edge with its expected width. Its right
            // and bottom use the container-relative w and h.
            int left = w - collapsedView.getExpectedWidth();
            collapsedView.layout(left, 0, w, h);
        }
        if (this.indexOfChild(restoreIcon) != -1) {
            // Right-aligned and vertically centred; the bottom still uses the full container
            // height.
            int left = w - getRestoreIconSize();
            int top = (h - getRestoreIconSize()) / 2;
            restoreIcon.layout(left, top, w, h);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any non-visible state removes all three children, so becoming visible again always
        // rebuilds from scratch.
        if (visibility != View.VISIBLE) {
            hideCollapsedView();
            hideExpandModeView();
            hideRestoreIcon();
        } else {
            if (collapsedView != null) {
                hideCollapsedView();
            }
            switchToCollapseMode();
            // Covers the single-roster normal case where switchToCollapseMode does nothing. A
            // hidden collapsed view is built anyway, so later roster updates have a view to
            // refresh.
            if (collapsedView == null) {
                hideExpandModeView();
                hideRestoreIcon();
                showCollapsedMode();
                collapsedView.setVisibility(View.GONE);
            }
        }
        // The children are settled before the container's own visibility changes.
        super.setVisibility(visibility);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "position=" + position + " view=" + view);
        if (thumbsListener != null) {
            // Assumes every row view in the expanded list is an MXVideoThumbItem.
            MXVideoThumbItem item = (MXVideoThumbItem) view;
            if (item != null)
                thumbsListener.onItemSingleTap(item.getRoster());
        }
    }

    @Override
    public void onCollapseClicked() {
        switchToCollapseMode();
    }

    @Override
    public void onMinmizeClicked() {
        switchToMinimizedMode();
    }

    @Override
    public void onExpandClicked() {
        switchToExpandMode();
    }

    @Override
    public void onVideoClicked(MXVideoThumbItem videoItem) {
        Log.d(TAG, "onVideoClicked videoItem=" + videoItem.getRoster() + " is1On1=" + is1On1Mode());
        // Only acts in a 1-on-1 call. After forwarding the tap, the collapsed view is rebuilt so
        // it picks up the roster chosen by getCollapsedRoster.
        if (is1On1Mode() && videoItem != null && thumbsListener != null) {
            thumbsListener.onItemSingleTap(videoItem.getRoster());
            hideCollapsedView();
            switchToCollapseMode();
        }
    }

    /**
     * Adds single taps to the display and hide callbacks, which the container passes through from
     * its children.
     */
    public interface OnThumbsListener extends MXVideoThumbsListView.OnItemChangedListener {
        void onItemSingleTap(MXVideoRoster videoRoster);
    }

}
