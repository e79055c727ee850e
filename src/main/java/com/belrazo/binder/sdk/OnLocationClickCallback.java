package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Not registered by ChatCustomizer, which has no setter for it.
 */
public interface OnLocationClickCallback {

    /**
     * The callback will be triggered when user click location message.
     * @param binderID
     * @param extras The extra bundle.
     */
    void onLocationClicked(String binderID, Bundle extras);
}
