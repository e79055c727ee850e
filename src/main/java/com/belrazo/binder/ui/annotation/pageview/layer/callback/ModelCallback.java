/*
 * Operations to create, update and delete stored elements by tag and id, and to resolve a resource
 * path asynchronously through a callback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public interface ModelCallback {
    void createElement(String elementTag, String elementId, int index, List<String> messages, List<String> urls);
    void updateElement(String elementTag, String uniqueId, List<String> messages, List<String> urls);
    void deleteElement(String uniqueId);
    void getResourcePath(String fileName, String ext, Interactor.Callback<String> callback);
}
