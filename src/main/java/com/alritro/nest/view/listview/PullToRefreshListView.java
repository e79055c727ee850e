package com.alritro.nest.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.park.R;

/**
 * 下拉刷新、上拉加载列表. Its header row (list position 0) shows the refresh state; pulling
 * down at the top starts onRefresh. The footer row, shown when loading more is enabled, starts
 * onLoadMore when tapped or scrolled into view.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Header and footer are plain text rows from createRow. They are shown and hidden by
     * visibility and are never removed.
     */
    private final TextView mHeaderView;
    private final TextView mFooterView;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private String mRefreshTime = "";
    /**
     * Raw Y of the last ACTION_DOWN, or -1 when none is pending, so an UP without its DOWN never
     * refreshes.
     */
    private float mDownY = -1;
    /** pulling down at the top loads more, and the end of the list refreshes (lists read upward) */
    private boolean mFooterAndHeaderChanged;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = createRow(context);
        mHeaderView.setVisibility(View.GONE);
        // The header is not selectable, so selection skips it. It is added before any adapter,
        // which puts it at list position 0.
        addHeaderView(mHeaderView, null, false);
        mFooterView = createRow(context);
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list is its own scroll listener. A later setOnScrollListener call from outside
        // replaces it, and scrolling to the end then no longer loads.
        super.setOnScrollListener(this);
    }

    private static TextView createRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    @Override
    public void setAdapter(android.widget.ListAdapter adapter) {
        // The footer is added once, before the adapter is set, so the list wraps the adapter with
        // it. Setting another adapter does not add a second footer.
        if (getFooterViewsCount() == 0) {
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // A hidden footer cannot be tapped or scrolled to. startLoadMore also checks the flag.
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Swaps the two ends: the top loads older rows, the bottom refreshes, as in a chat list. */
    public void changeFooterAndHeader() {
        mFooterAndHeaderChanged = !mFooterAndHeaderChanged;
    }

    public void setRefreshTime(String time) {
        // Null is kept as "", so the header shows no second line.
        mRefreshTime = time == null ? "" : time;
    }

    /**
     * Call this after each refresh, since startRefresh ignores pulls while one is running.
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        mHeaderView.setVisibility(View.GONE);
    }

    /**
     * Call this after each load, since startLoadMore ignores calls while one is running.
     */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
    }

    private void startRefresh() {
        // Pulls made before stopRefresh start nothing, so one refresh runs at a time.
        if (mPullRefreshing || !mEnablePullRefresh) {
            return;
        }
        mPullRefreshing = true;
        mHeaderView.setText(getContext().getString(R.string.xlistview_header_hint_loading)
                + (mRefreshTime.length() > 0 ? "\n" + mRefreshTime : ""));
        mHeaderView.setVisibility(View.VISIBLE);
        if (mListener != null) {
            // With the ends swapped, a pull at the top asks for more rows instead of a refresh.
            if (mFooterAndHeaderChanged) {
                mListener.onLoadMore();
            } else {
                mListener.onRefresh();
            }
        }
    }

    private void startLoadMore() {
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        // The loading text stays until stopLoadMore restores the hint.
        mFooterView.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            if (mFooterAndHeaderChanged) {
                mListener.onRefresh();
            } else {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getRawY() - mDownY;
                // A refresh needs a recorded DOWN, position 0 (the header) on screen, and a pull
                // of more than 60dp. At density 2.0 that is more than 120px.
                if (mDownY >= 0 && getFirstVisiblePosition() == 0
                        && pulled > 60 * getResources().getDisplayMetrics().density) {
                    startRefresh();
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * totalItemCount counts the header and footer, so more than 2 means at least one adapter row.
     * firstVisibleItem > 0 keeps a list whose header is still on screen from loading.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer coming into view after real rows asks for the next page.
        if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount
                && firstVisibleItem > 0) {
            startLoadMore();
        }
    }
}
