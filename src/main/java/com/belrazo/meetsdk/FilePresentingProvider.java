package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

/**
 * File presenting interface of a session.
 */
public interface FilePresentingProvider {

    interface OnFilePresentingEventListener {
        void onFileShareStarted(FilePresentingProvider provider);

        void onFileShareStopped(FilePresentingProvider provider);
    }

    /**
     * Shares a blank whiteboard of the given size instead of a file.
     */
    void shareWhiteBoard(long width, long height, ApiCallback<Void> callback);

    void shareFile(String filePath, ApiCallback<Void> callback);

    void joinShare(ApiCallback<Void> callback);

    void endShare(ApiCallback<Void> callback);

    void leaveShare(ApiCallback<Void> callback);

    /**
     * The host adds the returned fragment to show the shared page.
     */
    Fragment createSharingFragment();

    void setOnFilePresentingEventListener(OnFilePresentingEventListener listener);

    AnnotationToolProvider getAnnotationToolProvider();
}
