package com.alritro.nest.search.activity.adapter;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alritro.nest.search.activity.fragment.SearchBaseFragment;

import java.util.List;

/**
 * 搜索结果分类页（联系人、消息、文档…）的ViewPager适配器
 */
public class SearchPageAdapter extends FragmentPagerAdapter {
    private List<SearchBaseFragment> fragments;
    private Resources resources;
    /**
     * String resource ids for the tab titles, one per fragment at the same index; it must be at
     * least as long as fragments.
     */
    private int[] types;

    public SearchPageAdapter(FragmentManager fm, List<SearchBaseFragment> fragments, Resources resources, int[] types) {
        super(fm);
        this.fragments = fragments;
        this.resources = resources;
        this.types = types;
    }

    @Override
    public SearchBaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list shows no pages rather than failing.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return resources.getString(types[position]);
    }
}
