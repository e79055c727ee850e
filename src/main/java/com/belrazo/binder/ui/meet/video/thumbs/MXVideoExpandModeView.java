/*
 * Hosts the thumbnail list in expanded mode, with a minimize icon at the top left and a collapse
 * icon at the top right drawn over the list. The view registers itself as the list's scroll
 * listener and hides both icons while the list scrolls, then shows them again when scrolling ends.
 * Icon taps go to the OnVideoThumbItemListener set through setOnItemListener. Item-change and
 * item-click listeners are handed straight to the list. onLayout places every child itself rather
 * than using their layout params.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

public class MXVideoExpandModeView extends FrameLayout implements MXVideoThumbsListView.OnVideoThumbsListListener{
    private MXVideoThumbsListView thumbsListView;
    private ImageView minimizeIcon;
    private ImageView collapseIcon;
    /**
     * Cached pixel width of the minimize drawable, shared by all instances; 0 means it has not
     * been measured yet.
     */
    private static int minimizeIconSize = 0;
    private MXVideoThumbItem.OnVideoThumbItemListener thumbItemListener;

    public MXVideoExpandModeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        thumbsListView = new MXVideoThumbsListView(getContext());
        LayoutParams lps = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lps.gravity = Gravity.CENTER;
        // These margins and the centre gravity are read only by FrameLayout's own layout pass,
        // which onLayout replaces, so they do not move the list.
        int margin = 2;
        lps.bottomMargin = margin;
        lps.topMargin = margin;
        addView(thumbsListView);
        thumbsListView.setLayoutParams(lps);
        // This registration drives onScrollStarted and onScrollEnded, which toggle the two icons.
        thumbsListView.setOnVideoListViewListener(this);
        // The icons are added after the list, so they draw over it.
        initMinimizeIcon();
        initCollapseIcon();
    }

    private void initMinimizeIcon() {
        LayoutParams lpsIcon = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpsIcon.gravity = Gravity.LEFT | Gravity.TOP;
        minimizeIcon = new ImageView(getContext());
        minimizeIcon.setId(R.id.iv_video_minimize);
        minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
        addView(minimizeIcon);
        minimizeIcon.setLayoutParams(lpsIcon);
        // A tap is dropped when no item listener has been set.
        minimizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbItemListener != null) {
                    thumbItemListener.onMinmizeClicked();
                }
            }
        });
    }

    private void initCollapseIcon() {
        LayoutParams lpsIconRight = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        collapseIcon = new ImageView(getContext());
        collapseIcon.setId(R.id.iv_video_collapse);
        collapseIcon.setImageResource(R.drawable.video_thumbs_collapse);
        addView(collapseIcon);
        lpsIconRight.gravity = Gravity.RIGHT | Gravity.TOP;
        collapseIcon.setLayoutParams(lpsIconRight);
        collapseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbItemListener != null) {
                    thumbItemListener.onCollapseClicked();
                }
            }
        });
    }

    public MXVideoThumbsListView getThumbsListView() {
        return thumbsListView;
    }


    public void setOnItemListener(MXVideoThumbItem.OnVideoThumbItemListener l) {
        thumbItemListener = l;
    }

    public void setOnItemChangedListener(MXVideoThumbsListView.OnItemChangedListener l) {
        if (thumbsListView != null) {
            thumbsListView.setOnItemChangedListener(l);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        thumbsListView.setOnItemClickListener(listener);
    }

    public void showLeftRightIcons() {
        minimizeIcon.setVisibility(View.VISIBLE);
        collapseIcon.setVisibility(View.VISIBLE);
    }

    public void hideLeftRightIcons() {
        // GONE views are neither drawn nor touchable, so the list underneath gets the full area
        // while it scrolls.
        minimizeIcon.setVisibility(View.GONE);
        collapseIcon.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStarted() {
        hideLeftRightIcons();
    }

    @Override
    public void onScrollEnded() {
        showLeftRightIcons();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ignores padding and layout params: the list fills the whole view, and both icons become
        // squares sized by the minimize drawable's width, so a 400 px wide view with a 40 px icon
        // puts the collapse icon at 360..400 across and 0..40 down.
        int myWidth = right - left;
        int myHeight = bottom - top;
        thumbsListView.layout(0,0,myWidth,myHeight);
        int nIconWidth = getMinimizeIconSize();
        minimizeIcon.layout(0,0,nIconWidth,0+nIconWidth);
        collapseIcon.layout(myWidth-nIconWidth,0,myWidth,0+nIconWidth);
    }

    private static int getMinimizeIconSize() {
        // Bounds-only decode with the same caching rule as the thumb item's collapse size: a 0
        // width result makes every later call decode again.
        if (minimizeIconSize == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                    R.drawable.video_thumbs_minimize, options);
            minimizeIconSize = options.outWidth;
        }
        return minimizeIconSize;
    }
}
