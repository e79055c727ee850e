/*
 * Declares what a location delegate tied to LocationPresenter and LocationFragment through
 * UIDelegate must provide: keyword place search, animating to a place or to the current location,
 * taking a snapshot, handling item clicks from an auto-complete view, and pause and stop hooks
 * that receive the fragment.
 */
package com.belrazo.binder.ui.provider;

import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;

public interface LocationServiceProvider extends UIDelegate<LocationPresenter, LocationFragment> {
    public void searchPlaceByKeyWord(String keyword);

    public void animateTo(MXPlace place);

    public void getSnapshot();

    public void animateToCurrentLocation();

    public void OnItemClickAutoTextView(int position);

    public void onPause(LocationFragment locationFragment);

    public void onStop(LocationFragment locationFragment);

    public void notifyItemClick();
}
