package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

/**
 * The binder chooser: lists the user's binders and reports on a binder created from it.
 */
public interface SelectBinderView extends MvpView {
    void updateBinders(Collection<UserBinder> binders);

    /**
     * Gets the binder that createBinder made.
     */
    void onNewBinderCreateSuccess(UserBinder binder);

    /**
     * Gets the failure's code and text as given.
     */
    void onNewBinderCreateFailed(int errCode, String errString);
}
