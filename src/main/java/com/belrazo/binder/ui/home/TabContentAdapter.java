package com.belrazo.binder.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The home screen's pages, in the order of its tab buttons: binders, meets, contacts, categories
 * and settings. Each page's fragment comes from the main tabs factory.
 */
public class TabContentAdapter extends FragmentPagerAdapter {
    /**
     * This order is the page order; position indexes this array, so it must match the tab buttons.
     */
    private static final int[] TABS = {HomePresenter.TAB_HOME, HomePresenter.TAB_MEET,
            HomePresenter.TAB_CONTACTS, HomePresenter.TAB_CATEGORIES, HomePresenter.TAB_SETTINGS};

    /**
     * Holds only the live fragments; destroyItem removes an entry, so it never holds more than the
     * pager keeps.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public TabContentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the fragment manager has no fragment for this page yet; a restored one
        // comes through instantiateItem instead.
        return ApplicationDelegate.getInstance().getMainTabsFactory().createTabFragment(TABS[position]);
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    /**
     * Also keeps the fragment the pager restores after a recreation, so getFragment finds it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment of the page at the position, or null when the pager has not made it.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
