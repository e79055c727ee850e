package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A pull-to-refresh layout that also asks for more when its list is scrolled to the end, while
 * loading more is enabled and no load is running.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView listView;
    private OnLoadListener loadListener;
    private boolean loadMoreEnable = true;
    private boolean loading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildView(ListView listView) {
        this.listView = listView;
        // Replaces any scroll listener the list had.
        listView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last item is in view; an empty list never asks for more.
        if (loadMoreEnable && !loading && loadListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the call so further scroll events don't ask again; the caller must call
            // setLoading(false) when the load ends, or no more loads start.
            loading = true;
            loadListener.onLoad();
        }
    }
}
