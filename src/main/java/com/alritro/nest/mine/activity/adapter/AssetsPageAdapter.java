package com.alritro.nest.mine.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alritro.nest.mine.activity.fragment.AssetsBaseFragment;

import java.util.List;

/**
 * 资产页: one page per assets fragment, titled by the fragment's "type" argument.
 */
public class AssetsPageAdapter extends FragmentPagerAdapter {

    private final List<AssetsBaseFragment> fragments;

    public AssetsPageAdapter(FragmentManager fm, List<AssetsBaseFragment> fragments) {
        super(fm);
        // The list is kept by reference, not copied, so later changes to it change the pages.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each fragment must have arguments with a "type" string. If getArguments() is null, this
        // throws NullPointerException.
        return fragments.get(position).getArguments().getString("type");
    }
}
