package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * The screen that CategoryMgrPresenterImpl drives.
 */
public interface CategoryMgrView extends MvpView {
    /**
     * Shows these categories as the list's rows.
     */
    void setListItems(List<UserCategory> items);
}
