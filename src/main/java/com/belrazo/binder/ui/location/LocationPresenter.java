package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter that the location picker and its map provider share; the provider reaches the
 * picker through the presenter's view.
 */
public interface LocationPresenter extends MvpPresenter<LocationView, Void> {
    /**
     * The picker view the map provider calls into.
     */
    LocationView getView();
}
