package com.cjj;

/**
 * Stand-in for MaterialRefreshLayout's listener (the library is not served): told when the user
 * pulls the list down to refresh, or up at its end to load more.
 */
public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
