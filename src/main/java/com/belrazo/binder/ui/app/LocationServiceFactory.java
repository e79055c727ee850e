package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Gives the map service that picks a location to share.
 */
public interface LocationServiceFactory {
    /**
     * Returns the provider used to pick a location to share.
     */
    LocationServiceProvider getLocationProvider();
}
