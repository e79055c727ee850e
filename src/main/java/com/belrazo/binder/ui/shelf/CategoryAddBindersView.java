/*
 * Screen contract for adding binders: it receives the filtered binder list and can be told to
 * close.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface CategoryAddBindersView extends MvpView {
    public void setItems(List<UserBinder> items);

    public void close();
}
