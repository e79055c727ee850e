package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.AppStoreServiceProvider;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.provider.LoginServiceProvider;

/**
 * This is Service Factory
 */
public interface PartnerServiceFactory {

    /**
     * Get the Google Contacts Service Provider
     */
    ContactServiceProvider getGoogleContactsProvider();

    /**
     * Get the Device Contacts Service Provider
     */
    ContactServiceProvider getDeviceContactsProvider();

    /**
     * Get the AppStore Service Provider
     */
    AppStoreServiceProvider getAppStoreProvider();

    /**
     * Get the CloudStorage Service Provider
     */
    CloudStorageServiceProvider getCloudStorageProvider();

    /**
     * Get the Login Service Provider
     */
    LoginServiceProvider getLoginProvider();
}
