/*
 * A thumbnail tile built on MXVideoThumbItem that shows one roster's video in a frame whose size
 * depends on whether the video is portrait or landscape. setRoster passes a new roster to the
 * superclass and then to onVideoSizeChanged. That method rebuilds the layout through initSubViews
 * only when the orientation flips. initSubViews can be re-run: it creates each child once and
 * afterwards only replaces layout params. In portrait the name caption is hidden, both on a size
 * change and on every layout pass.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;

public class MXVideoCollapsedView extends MXVideoThumbItem {

    public interface OnCollapsedViewListener extends OnVideoThumbItemListener {
        void onVideoClicked(MXVideoThumbItem item);
    }

    /**
     * Both start at 0, which counts as landscape because 0 < 0 is false.
     */
    private int videoWidth;
    private int videoHeight;

    public MXVideoCollapsedView(Context context) {
        super(context);
    }

    @Override
    protected void initSubViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0x00000000);

        // The null checks and indexOfChild checks let a rebuild after an orientation flip reuse
        // the same views without adding any child twice.
        if (mThumbVideoFrame == null) {
            mThumbVideoFrame = new FrameLayout(getContext());
        }
        int itemWidth = this.getExpectedWidth();
        int itemHeight = this.getExpectedHeight();
        LinearLayout.LayoutParams lpsFrame = new LinearLayout.LayoutParams(
                itemWidth, itemHeight);

        if (this.indexOfChild(mThumbVideoFrame) == -1) {
            this.addView(mThumbVideoFrame);
        }

        mThumbVideoFrame.setLayoutParams(lpsFrame);

        int videoFrameWidth = getExpectedVideoFrameWidth();
        int videoFrameHeight = getExpectedVideoFrameHeight();

        if (mThumbVideo == null) {
            mThumbVideo = new MXVideoFrameView(getContext(), this);
            mThumbVideo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.w("MXVideoCollapsedView", "onClick");
                    // instanceof is also false for a null listener, so a click without a suitable
                    // listener is ignored.
                    if (mOnListener instanceof OnCollapsedViewListener) {
                        ((OnCollapsedViewListener) mOnListener)
                                .onVideoClicked(MXVideoCollapsedView.this);
                    }
                }
            });
        }

        FrameLayout.LayoutParams lpsVideoItem = new FrameLayout.LayoutParams(
                videoFrameWidth, videoFrameHeight);
        lpsVideoItem.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (mThumbVideoFrame.indexOfChild(mThumbVideo) == -1) {
            mThumbVideoFrame.addView(mThumbVideo);
        }
        mThumbVideo.setLayoutParams(lpsVideoItem);

        initLeftAsMinimizedIcon();

        initRightAsExpandIcon();

        if (mNameView == null) {
            mNameView = new MXRosterNameView(getContext());
        }
        FrameLayout.LayoutParams lpsNameView = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MXRosterNameView.getNameHeight());
        if (mThumbVideoFrame.indexOfChild(mNameView) == -1) {
            mThumbVideoFrame.addView(mNameView);
        }
        lpsNameView.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lpsNameView.setMargins(DEFAULT_PADDING + 5, 0, DEFAULT_PADDING + 2, 0);
        mNameView.setLayoutParams(lpsNameView);
    }

    private boolean isPortrait() {
        return videoWidth < videoHeight;
    }

    @Override
    public void setRoster(MXVideoRoster roster) {
        // An equal roster is skipped entirely, so a size change on the same roster is not picked
        // up here.
        if (roster != null && !roster.equals(mRoster)) {
            super.setRoster(roster);

            onVideoSizeChanged(roster.getVideoDimension().width, roster
                    .getVideoDimension().height);
        }
    }

    public void set1On1Mode() {
        this.showRightIconAsExpand();
        showLeftIcon(true);
    }

    public int getExpectedWidth() {
        // Portrait video uses the 1On1 item sizes and landscape the regular ones. For example,
        // 360x640 is portrait and 640x360 is landscape.
        return this.isPortrait() ? getItemViewWidth1On1() : getItemViewWidth();
    }

    public int getExpectedHeight() {
        return this.isPortrait() ? getItemViewHeight1On1() : getItemViewHeight();
    }

    public int getExpectedVideoFrameWidth() {
        return this.isPortrait() ? getVideoFrameWidth1On1()
                : getVideoFrameWidth();
    }

    public int getExpectedVideoFrameHeight() {
        return this.isPortrait() ? getVideoFrameHeight1On1()
                : getVideoFrameHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // The visibility is applied again after every layout, so the caption follows the current
        // orientation even if something else showed it.
        if (this.isPortrait()) {
            mNameView.setVisibility(View.GONE);
        } else {
            mNameView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The old orientation is read before the fields are overwritten. Going from 640x480 to 480x640
     * flips it and rebuilds the layout. Going from 640x480 to 1280x720 stays landscape and only
     * reapplies caption visibility. A square size counts as landscape.
     */
    public void onVideoSizeChanged(int width, int height) {
        boolean isPortraitNew = width < height;
        boolean isPortraitOld = videoWidth < videoHeight;
        videoWidth = width;
        videoHeight = height;
        if (isPortraitNew != isPortraitOld) {
            initSubViews();
        }
        if (isPortrait()) {
            mNameView.setVisibility(View.GONE);
        } else {
            mNameView.setVisibility(View.VISIBLE);
        }
    }
}
