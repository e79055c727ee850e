package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpPresenterBase;

/**
 * Holds the picker's view for the map provider while it is attached.
 */
public class LocationPresenterImpl extends MvpPresenterBase<LocationView, Void> implements LocationPresenter {

    @Override
    public void initialize(Void data) {
    }

    @Override
    public LocationView getView() {
        // mView comes from the base class; this only exposes it.
        return mView;
    }
}
