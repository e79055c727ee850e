package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that FavoritesFragment runs.
 */
public interface FavoritesPresenter extends MvpPresenter<FavoritesView, EntityBase> {
    /**
     * Removes this feed from the user's favorites.
     */
    void unfavoriteFeed(BinderFeed feed);

    /**
     * Opens the binder at this feed.
     */
    void jumpToFeed(BinderFeed feed);
}
