/*
 * Lays out a horizontal, scrollable strip of MXVideoThumbItem thumbnails, one per MXVideoRoster,
 * without an adapter: setRosters and the onRoster callbacks add, rebind or drop children, and
 * rosterViews finds each child by roster id. Touches go to a GestureDetector. Drags move mNextX
 * directly, flings and scrollTo drive a Scroller, and each change ends in requestLayout. Scrolling
 * happens in onLayout, which clamps mNextX to 0..maxScrollX, shifts every child by the change from
 * mCurrentX, and reposts itself while the scroller runs. Once motion stops, each child is reported
 * to the OnItemChangedListener as displayed or hidden by how much of it lies inside the view.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends AdapterView for its listener types and selection calls, but holds no adapter: setAdapter
 * ignores its argument, getAdapter returns null, and children come from the roster list instead.
 */
public class MXVideoThumbsListView extends AdapterView<ListAdapter> {
    private final static String TAG = MXVideoThumbsListView.class.getSimpleName();

    protected int mCurrentX;//当前显示位置x值
    /**
     * Target scroll position. Drags and the scroller write it, and onLayout clamps it and then
     * copies it into mCurrentX.
     */
    protected int mNextX;//相对0点偏移量
    private int maxScrollX = 0;//滚动条总长度
    protected Scroller mItemsScroller;//滚动处理
    OnItemChangedListener itemChangedListener;
    private GestureDetector gestureDetector;
    private OnItemClickListener itemClickListener;
    private OnVideoThumbsListListener thumbsListListener;
    /**
     * Set to -1 by initView and not changed elsewhere in this class, so click positions in
     * onSingleTapConfirmed equal the child index.
     */
    private int mLeftViewIndex = -1;
    private int mRightViewIndex = 0;
    /**
     * Left edge of the first child in view coordinates. shiftChildren adds each dx to it, so it
     * holds the negated scroll position: after scrolling from 0 to 120 it is -120.
     */
    private int mDisplayOffset = 0;
    protected ListAdapter mAdapter;
    /**
     * Lets updates and removals find a roster's thumbnail without searching the children;
     * setRosters clears it together with the children.
     */
    private Map<String, View> rosterViews = new HashMap<>();
    private List<MXVideoRoster> rosters = new ArrayList<>();
    /**
     * Right edge seen by the previous layout. Zero means no layout has happened yet, so the first
     * pass does not recompute maxScrollX.
     */
    private int lastLayoutRight = 0;
    /**
     * True during a finger drag. onScroll sets it; finger up or cancel and updateItemVisibility
     * clear it. While it is true, a finished layout skips visibility reporting.
     */
    private boolean isScrolling = false;

    /**
     * -1 until setSelection or a handled tap sets it.
     */
    private int selectedPosition = -1;

    /**
     * Posted by onLayout while the scroller runs, so the next animation step comes from a fresh
     * layout pass queued after the current one.
     */
    private Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        this.itemChangedListener = listener;
    }

    public MXVideoThumbsListView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    }

    public MXVideoThumbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public interface OnItemChangedListener {
        void onItemDisplay(MXVideoThumbItem vo);
        void onItemHidden(MXVideoThumbItem vo);
    }

    public void setOnVideoListViewListener(OnVideoThumbsListListener listener) {
        thumbsListListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnVideoThumbsListListener {
        void onScrollStarted();

        void onScrollEnded();
    }

    /**
     * Fires onItemHidden for every current child before dropping them, so listeners can release
     * per-item resources. A null list leaves the strip empty, with an empty list of its own.
     */
    public void setRosters(List<MXVideoRoster> rosters) {
        if (this.rosters.size() > 0) {
            this.rosterViews.clear();
            for (int i = 0; i < getChildCount(); i++) {
                if (itemChangedListener != null) {
                    itemChangedListener.onItemHidden((MXVideoThumbItem) getChildAt(i));
                }
            }
            removeAllViewsInLayout();
        }
        // The caller's list is kept by reference. onRosterAdded looks each roster up in it, so the
        // list's order decides the child order.
        this.rosters = rosters;
        if (this.rosters != null) {
            for (MXVideoRoster r : this.rosters) {
                // For a list of distinct rosters, the i-th one is added at child index i, so
                // children follow list order.
                onRosterAdded(r);
            }
        } else {
            this.rosters = new ArrayList<>();
        }

    }

    /**
     * Treats every thumbnail as wide as the first one. Example: 5 rosters of 200 px in a 600 px
     * view give 1000 - 600 = 400; content narrower than the view gives 0. onLayout calls this
     * after a resize.
     */
    private void updateMaxScrollX() {
        if (rosters.size() > 0 && getChildCount() > 0) {
            int maxX = rosters.size() * getChildAt(0).getMeasuredWidth();
            if (maxX > getWidth()) {
                maxScrollX = maxX - getWidth();
            } else {
                maxScrollX = 0;
            }
        } else {
            maxScrollX = 0;
        }
    }

    /**
     * Builds a new thumbnail on every call; position is only logged. Wrap-content params let
     * addChildAt measure it at its own size, bounded by the strip.
     */
    protected View newView(int position) {
        Log.d(TAG, "newView position=" + position);
        View convertView = new MXVideoThumbItem(getContext());
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(lps);
        return convertView;
    }

    /**
     * Adds a thumbnail at the roster's index in the list, so the roster should already be in
     * rosters; an index past the thumbnails shown (rosters that have none) adds it at the end. A
     * roster id that is already present adds nothing and leaves maxScrollX as it was.
     */
    public void onRosterAdded(MXVideoRoster roster) {
        int increasedWidth = 0;
        View vFound = rosterViews.get(roster.getRosterId());
        if (vFound == null) {
            // indexOf gives -1 for a roster that is not in rosters, and min keeps that -1, which
            // addChildAt treats as append.
            int position = Math.min(rosters.indexOf(roster), getChildCount());
            MXVideoThumbItem child = (MXVideoThumbItem) newView(position);
            rosterViews.put(roster.getRosterId(), child);
            addChildAt(child, position);
            child.setRoster(roster);
            // Valid here because addChildAt has just measured the child.
            increasedWidth = child.getMeasuredWidth();
            // update maxScrollX
            maxScrollX = rosters.size() * increasedWidth;
            if (maxScrollX > getWidth()) {
                maxScrollX -= getWidth();
            } else {
                maxScrollX = 0;
            }
        }
        refreshView();
    }

    /**
     * Rebinds the existing thumbnail to the new roster object, matched by id. An id with no
     * thumbnail is ignored.
     */
    public void onRosterUpdated(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        MXVideoThumbItem child = (MXVideoThumbItem) rosterViews.get(roster.getRosterId());
        if (child != null) {
            child.setRoster(roster);
            refreshView();
        }
    }


    public void onRosterRemoved(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        View child = rosterViews.get(roster.getRosterId());
        if (child != null) {
            // Shrinks the range by one thumbnail width, floored at 0. Example: a range of 100
            // minus a 150 px child becomes 0.
            maxScrollX -= child.getMeasuredWidth();
            if (maxScrollX < 0) {
                maxScrollX = 0;
            }
            rosterViews.remove(roster.getRosterId());
            if (itemChangedListener != null) {
                // Reported before removeViewInLayout, while the thumbnail is still attached, so
                // the listener can release what it holds for it.
                itemChangedListener.onItemHidden((MXVideoThumbItem) child);
            }
            removeViewInLayout(child);
            refreshView();
        }
    }

    /**
     * invalidate redraws the strip; requestLayout reruns onLayout, which repositions the children
     * and may report visibility.
     */
    private void refreshView() {
        invalidate();
        requestLayout();
    }

    /**
     * Shared by both constructors; resets the scroll state and builds the scroller and gesture
     * detector. gestureListener is a field initializer, so it is already set when this runs from a
     * constructor.
     */
    private synchronized void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        maxScrollX = 0;
        mItemsScroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Only records the position; no child is highlighted or scrolled into view.
     */
    @Override
    public void setSelection(int position) {
        Log.d(TAG, "setSelection position=" + position);
        selectedPosition = position;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public ListAdapter getAdapter() {
        return null;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
                                         int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A changed right edge means a resize, so the range is recomputed for the new width.
        if (lastLayoutRight != 0 && lastLayoutRight != right) {
            updateMaxScrollX();
        }
        lastLayoutRight = right;

        // computeScrollOffset advances the scroller to the current time. While a fling or scrollTo
        // runs, its position replaces any drag value in mNextX.
        if (mItemsScroller.computeScrollOffset()) {
            int scrollx = mItemsScroller.getCurrX();
            mNextX = scrollx;
        }

        // Clamping also stops the scroller, so a fling that runs past either end stops at the
        // edge. Example: with maxScrollX 400, an mNextX of 450 is laid out at 400.
        if (mNextX < 0) {
            mNextX = 0;
            forceStopScroll();
        }

        if (mNextX > maxScrollX) {
            mNextX = maxScrollX;
            forceStopScroll();
        }
        // dx is the opposite of the scroll change: moving from 100 to 160 gives dx -60, which
        // shifts every child 60 px left.
        int dx = mCurrentX - mNextX;
        Log.d(TAG, "onLayout currentX=" + mCurrentX + " mNextX=" + mNextX + " dx=" + dx);
        shiftChildren(dx);
        mCurrentX = mNextX;

        // Each animation frame is driven by posting another layout pass. Visibility is only
        // reported once the scroller has finished and no finger drags the strip.
        if (!mItemsScroller.isFinished()) {
            post(requestLayoutRunnable);
        } else if (!isScrolling) {
            Log.w(TAG, "onLayout scroll is finished");
            updateItemVisibility();
        }
    }

    /**
     * Also fires onScrollEnded, even when the layout was not caused by a scroll.
     */
    private void updateItemVisibility() {
        Log.d(TAG, "onScrollEnded mLeftViewIndex=" + mLeftViewIndex + " mRightViewIndex=" + mRightViewIndex + " adapter=" + rosters.size() + " viewCnt=" + getChildCount());
        isScrolling = false;
        if (thumbsListListener != null) {
            thumbsListListener.onScrollEnded();
        }
        // Every child is reported on each call, as either displayed or hidden, not only those
        // whose state changed.
        for (int i = 0; itemChangedListener != null && i < getChildCount(); i++) {
            MXVideoThumbItem item = (MXVideoThumbItem) getChildAt(i);

            // an item counts as displayed when more than half of it is inside the view
            int itemHalfWidth = item.getWidth() / 2;
            // Example: a 200 px item from -90 to 110 gives 110 - 100 = 10 > 0 and -90 + 100 = 10 <
            // width, so it counts as displayed. From -110 to 90 it gives -10 and is hidden.
            if (item.getRight() - itemHalfWidth > 0 && item.getLeft() + itemHalfWidth < getWidth()) {
                itemChangedListener.onItemDisplay(item);
            } else {
                itemChangedListener.onItemHidden(item);
            }
        }
    }

    private void addChildAt(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Positions past the current child count are ignored, and the view is never added; -1
        // adds it at the end. onRosterAdded keeps its position within the child count.
        if (viewPos <= getChildCount()) {
            addViewInLayout(child, viewPos, params, true);
            // AT_MOST against the strip's current size keeps each thumbnail no wider or taller
            // than the strip.
            child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        }
    }

    /**
     * Places every child, not only the visible ones, side by side from mDisplayOffset using
     * measured sizes, with top 0. Example: offset -120 with 200 px children puts their left edges
     * at -120, 80, 280.
     */
    private void shiftChildren(int dx) {
        if (getChildCount() > 0) {
            mDisplayOffset += dx;

            int left = mDisplayOffset;
            Log.d(TAG, "TAG mDisplayOffset=" + mDisplayOffset);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    /**
     * The scroller takes a distance, not a target: going from 100 to 300 starts a 200 px scroll.
     * onLayout clamps where it ends up.
     */
    public synchronized void scrollTo(int x) {
        mItemsScroller.startScroll(mNextX, 0, x - mNextX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super is never called, so all touches go to the gesture detector and none reach the
        // thumbnails themselves.
        boolean handled = gestureDetector.onTouchEvent(ev);
        // A drag ends when the finger lifts; the next layout then reports its end, or that of the
        // fling it started.
        if (isScrolling && (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            isScrolling = false;
            requestLayout();
        }
        return handled;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                              float velocityY) {
        synchronized (MXVideoThumbsListView.this) {
            // Velocity is negated because a leftward swipe, which has negative velocityX, must
            // raise the scroll position. The fling is bounded to 0..maxScrollX.
            mItemsScroller.fling(mNextX, 0, (int) -velocityX, 0, 0,
                    maxScrollX, 0, 0);
        }
        requestLayout();

        return true;
    }

    protected boolean onDown(MotionEvent e) {
        // A finger landing stops any running fling. Returning true claims the gesture, so its
        // later events keep arriving here.
        forceStopScroll();
        return true;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return MXVideoThumbsListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return MXVideoThumbsListView.this.onFling(e1, e2, velocityX,
                    velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            synchronized (MXVideoThumbsListView.this) {
                // distanceX is the previous x minus the current x, so dragging the finger 30 px
                // left raises mNextX by 30 and moves the content left.
                mNextX += (int) distanceX;
            }
            // onScrollStarted fires once per drag, because isScrolling stays true until the finger
            // lifts.
            if (!isScrolling) {
                isScrolling = true;
                if (thumbsListListener != null) {
                    thumbsListListener.onScrollStarted();
                }
            }
            requestLayout();
            return true;
        }

        /*
         * if clicked in some Item, then should run it's onItemClick() function.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            // Hit-tests the children's current layout bounds, which already include the scroll
            // offset. The first child that contains the point wins.
            for (int i = 0; i < getChildCount(); i += 1) {
                View child = getChildAt(i);
                int left = child.getLeft(); //mDisplayOffset 会影响偏移量
                int right = child.getRight(); //mDisplayOffset 会影响偏移量
                int top = child.getTop();
                int bottom = child.getBottom();
                viewRect.set(left, top, right, bottom);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (itemClickListener != null) {
                        // With mLeftViewIndex at -1, the position equals the child index: a tap on
                        // the third child reports 2. The selection changes only when a click
                        // listener is set.
                        int position = mLeftViewIndex + 1 + i;
                        itemClickListener.onItemClick(MXVideoThumbsListView.this, child, position, position);
                        selectedPosition = position;
                        requestLayout();
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean bRet = super.onDoubleTap(e);
            Log.d("HoritonztailList", "TTT onDoubleTap e=" + e);
            return bRet;
        }
    };

    /**
     * The scroller stops where it is. The layout pass requested when thumbsListListener is set
     * lets onLayout see the finished scroller and report onScrollEnded and visibility.
     */
    public void forceStopScroll() {
        mItemsScroller.forceFinished(true);
        if (thumbsListListener != null) {
            requestLayout();
        }
    }

}
