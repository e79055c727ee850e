package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * The screen that FavoritesPresenterImpl drives.
 */
public interface FavoritesView extends MvpView {
    void close();

    void openBinder(BinderFeed feed);

    /**
     * Shows these favorite feeds as the list's rows.
     */
    void setListItems(List<BinderFeed> favorites);
}
