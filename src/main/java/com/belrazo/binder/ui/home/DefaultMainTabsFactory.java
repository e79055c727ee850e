package com.belrazo.binder.ui.home;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.app.MainTabsFactory;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.contacts.TabContactsFragment;
import com.belrazo.binder.ui.settings.TabSettingsFragment;
import com.belrazo.binder.ui.shelf.ShelfFragment;

/**
 * The home tabs: binders, meets, contacts, categories and settings.
 */
public class DefaultMainTabsFactory implements MainTabsFactory {
    @Override
    public Fragment createTabFragment(int tabId) {
        // A new fragment on each call; the factory keeps none.
        switch (tabId) {
            case HomePresenter.TAB_HOME:
                return BindersFragment.newInstance();
            case HomePresenter.TAB_MEET:
                return CalendarFragment.newInstance();
            case HomePresenter.TAB_CONTACTS:
                return TabContactsFragment.newInstance();
            case HomePresenter.TAB_CATEGORIES:
                return ShelfFragment.newInstance();
            case HomePresenter.TAB_SETTINGS:
                return TabSettingsFragment.newInstance();
            default:
                // An unknown tab id gets no fragment, so callers must handle null.
                return null;
        }
    }
}
