package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter of the screen that MentionsFragment runs.
 */
public interface MentionsPresenter extends MvpPresenter<MentionsView, EntityBase> {

}
