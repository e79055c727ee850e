/*
 * Client callback that BTChatCustomizer invokes with the id of the binder whose settings were
 * clicked.
 */
package com.obvivex.betalksdk.customization;

public interface BTOnBinderSettingsClickedCallback {
    void OnBinderSettingsClicked(String binderId);
}
