/*
 * Wraps the list view built by FileBrowserFragment in a swipe-to-refresh layout and returns that
 * layout as the fragment's view. The layout decides whether a downward pull is a refresh by asking
 * whether the list can still scroll up. The fragment registers itself as the refresh listener with
 * an empty onRefresh for subclasses to fill in, and setOnRefreshListener can replace it. The
 * accessors all use the layout created in onCreateView, so they are only usable after that call.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;

public abstract class SwipeRefreshFileBrowserFragment<T> extends FileBrowserFragment<T> implements SwipeRefreshLayout.OnRefreshListener {

    private class ScrollAwareRefreshLayout extends SwipeRefreshLayout {
        public ScrollAwareRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            ListView listView = getListView();
            if(listView.getVisibility() == View.VISIBLE) {
                // A visible list blocks the refresh gesture until it is scrolled to its very top;
                // a hidden list never blocks it.
                return listCanScrollUp(listView);
            } else {
                return false;
            }
        }
    }

    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = new ScrollAwareRefreshLayout(container.getContext());
        // The list fragment's view becomes the layout's only child and fills it.
        refreshLayout.addView(listFragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_purple);

        // Registers this fragment as the refresh listener, so a subclass's onRefresh runs unless
        // setOnRefreshListener later replaces it.
        refreshLayout.setOnRefreshListener(this);
        return refreshLayout;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void setColorSchemeResources(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        refreshLayout.setColorSchemeResources(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    private static boolean listCanScrollUp(ListView listView) {
        boolean canScrollUp;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Older platforms are checked by hand: an empty list cannot scroll. Otherwise the list
            // can scroll up if the first visible row is past position 0, or if row 0's top sits
            // above the top padding; for example, a top of -10 with padding 0 gives true.
            canScrollUp = listView.getChildCount() > 0 &&
                    (listView.getFirstVisiblePosition() > 0
                            || listView.getChildAt(0).getTop() < listView.getPaddingTop());

        } else {
            // A direction of -1 asks about scrolling toward the top.
            canScrollUp = ViewCompat.canScrollVertically(listView, -1);
        }
        return canScrollUp;
    }

    @Override
    public void onRefresh() {
        // do nothing, override this method
    }
}
