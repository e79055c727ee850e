package com.belrazo.binder.ui.widget;

/**
 * A pager adapter that gives each page an indicator icon.
 */
public interface IconPagerAdapter {
    /**
     * index runs from 0 to getCount() - 1. The result is a drawable resource id.
     */
    int getIconResId(int index);

    int getCount();
}
