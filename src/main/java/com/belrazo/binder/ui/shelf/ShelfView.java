package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ShelfInfo;
import java.util.List;

/**
 * The screen that ShelfPresenterImpl drives.
 */
public interface ShelfView extends MvpView {
    /**
     * Shows these shelves as the screen's items.
     */
    void setItems(List<ShelfInfo> items);
}
