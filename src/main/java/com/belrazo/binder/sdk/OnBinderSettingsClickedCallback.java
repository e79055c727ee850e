package com.belrazo.binder.sdk;

/**
 * Receives the id of the binder whose settings were clicked.
 */
public interface OnBinderSettingsClickedCallback {
    /**
     * The name starts with a capital, so implementations must match it exactly.
     */
    void OnBinderSettingsClicked(String binderId);
}
