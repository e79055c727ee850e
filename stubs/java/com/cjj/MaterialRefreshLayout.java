package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for MaterialRefreshLayout (the library is not served): a layout around one scrolling
 * view (its first child). Dragging down while that view is at its top, past a threshold, starts a
 * refresh (the listener's onRefresh) and shows a progress bar at the top until finishRefresh();
 * dragging up while it is at its end, with load-more on, starts onRefreshLoadMore and shows a bar
 * at the bottom until finishRefreshLoadMore(). The wave colour tints the bars' strip when shown.
 */
public class MaterialRefreshLayout extends FrameLayout {
    private static final int THRESHOLD_DP = 64;

    private final int touchSlop;
    private final float threshold;
    private final ProgressBar header;
    private final ProgressBar footer;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean waveShow;
    private boolean overlay;
    private int waveColor;
    private float downY;
    private boolean dragging;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
        header = bar(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = bar(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar bar(Context context, int gravity) {
        ProgressBar bar = new ProgressBar(context);
        bar.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        addView(bar, params);
        return bar;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
    }

    public void setWaveShow(boolean waveShow) {
        this.waveShow = waveShow;
    }

    /** Over the list (true) or pushing it down (false): here the bar always lies over the list. */
    public void setIsOverLay(boolean overlay) {
        this.overlay = overlay;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        footer.setVisibility(View.GONE);
    }

    /** The scrolling child: the first child that is not one of the progress bars. */
    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        if (target == null || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && !target.canScrollVertically(-1))
                        || (loadMore && dy < -touchSlop && !target.canScrollVertically(1))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    float dy = ev.getY() - downY;
                    if (dy >= threshold) {
                        startRefresh();
                    } else if (loadMore && -dy >= threshold) {
                        startLoadMore();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        refreshing = true;
        show(header);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        show(footer);
        if (listener != null) {
            listener.onRefreshLoadMore(this);
        }
    }

    private void show(ProgressBar bar) {
        bar.setBackgroundColor(waveShow ? waveColor : 0);
        bar.setVisibility(View.VISIBLE);
        bar.bringToFront();
    }
}
