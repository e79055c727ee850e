package com.obvivex.betalksdk.customization;

import android.os.Bundle;

/**
 * Not registered by BTChatCustomizer, which has no setter for it.
 */
public interface BTOnLocationClickCallback {

    /**
     * The callback will be triggered when user click location message.
     * @param binderID
     * @param extras The extra bundle.
     */
    void onLocationClicked(String binderID, Bundle extras);
}
