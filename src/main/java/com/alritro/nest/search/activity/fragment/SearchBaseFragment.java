package com.alritro.nest.search.activity.fragment;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alritro.nest.BaseFragment;

/**
 * 搜索结果分页的基类：关键字变化时由搜索页调用 onChanged；下拉重新搜索、上拉加载下一页由各分页实现
 */
@SuppressWarnings("rawtypes")
public abstract class SearchBaseFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Does nothing by default; pages that react to a new keyword override it.
	 */
	public void onChanged(Context context, String keyword) {
	}
}
