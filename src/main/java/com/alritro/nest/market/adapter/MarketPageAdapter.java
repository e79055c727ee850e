package com.alritro.nest.market.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alritro.nest.market.bean.AppTypeBean;

import java.util.List;

/**
 * 应用市场分类页的ViewPager适配器，每个分类一页
 */
public class MarketPageAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;
	/**
	 * Titles are looked up in types by index, so types must hold at least as many entries as
	 * fragments, in the same order.
	 */
	private List<AppTypeBean> types;

	public MarketPageAdapter(FragmentManager fm, List<Fragment> fragments, List<AppTypeBean> types) {
		super(fm);
		this.fragments = fragments;
		this.types = types;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// The page count follows fragments only.
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return types.get(position).getCategoryName();
	}
}
