package com.belrazo.sdk;

import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;

/**
 * The host app's switches of the chat and meet features: the UI customizer's configuration.
 */
public class MXChatCustomizer {

    /**
     * Hands back what the UI customizer holds; this class adds nothing of its own.
     */
    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        return MXUICustomizer.getCustomizeUIConfig();
    }
}
