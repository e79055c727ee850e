package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;
import java.util.List;

/**
 * The presenter of the screen that CategoryAddBindersFragment runs.
 */
public interface CategoryAddBindersPresenter extends MvpPresenter<CategoryAddBindersView, UserCategory> {
    /**
     * Called with the binders that were selected when Done is tapped.
     */
    void onCompleted(List<UserBinder> binders);

    /**
     * Name for a new category. It may be null.
     */
    void setTopic(String topic);
}
