/*
 * Declares the internal contract of the file-presenting component on top of the public
 * FilePresentingProvider. It offers ways to start sharing different kinds of content, hooks tied
 * to the sharing page fragment's lifetime, and listeners the component reports to. Each share
 * method reports its outcome asynchronously through an ApiCallback rather than a return value. Two
 * nested listener interfaces let the owner learn when presenting stops and receive
 * annotation-editing UI events such as context menus, text bubbles and signature editing, along
 * with the geometry and style values those events need.
 */
package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.util.List;
import java.util.Map;

public interface MxFilePresentingProvider extends FilePresentingProvider {

    /**
     * Receives the SharingPageFragment when it is created; the counterpart below receives the same
     * fragment at destruction, so any reference taken here has a matching point at which it can be
     * dropped.
     */
    void onSharingFragmentCreated(SharingPageFragment fragment);

    void onSharingFragmentDestroyed(SharingPageFragment fragment);

    /**
     * init and cleanup form a pair that brackets the provider's working lifetime.
     */
    void init();

    void cleanup();

    void shareDesktopFiles();

    /**
     * Video sharing takes its dimensions and duration as long values alongside the media and
     * thumbnail URLs; success or failure arrives only through the callback.
     */
    void shareVideoFile(String id, String title, long width, long height, String url, String thumbnailUrl, long duration, ApiCallback<Void> callback);

    void shareExistedFile(ApiCallback<Void> callback);

    void shareUrlFile(String url, String id, ApiCallback<Void> callback);

    void shareWebNote(String url, String note, ApiCallback<Void> callback);

    void shareWhiteBoard(long width, long height, String name, ApiCallback<Void> callback);

    /**
     * Map data arrives as strings and numbers, with showMarker typed long rather than boolean and
     * directions as a string-to-string map.
     */
    void shareGeoLocation(String polyline, String address, long zoomLevel, long showMarker,
                          String mapURL, Map<String, String> directions, ApiCallback<Void> callback);

    /**
     * Shares several BinderFile entries from one named binder in a single call.
     */
    void shareBinderFiles(final String binderName, final List<BinderFile> files, final ApiCallback<Void> callback);

    void startShareWithPage(BinderPage page, ApiCallback<Void> callback);

    ViewGroup getPresentingView();

    /**
     * Unlike the share methods, this callback carries a Boolean result.
     */
    void deleteCurrentPage(ApiCallback<Boolean> callback);

    boolean isSharingStarted();

    void setLifecycleListener(OnLifecycleEventListener listener);

    void setOnIFilePresentingEventListener(OnInternalFilePresentingEventListener listener);

    /**
     * Laser pointer updates are keyed by id; a move carries a timestamp and page number, while
     * clearing needs only the id.
     */
    void notifyLaserPointerMoved(String id, long timeStamp, long pageNumber);

    void notifyLaserPointerCleared(String id);

    interface OnLifecycleEventListener {
        /**
         * Called when file presenting is stopped.
         */
        void onFilePresentingStopped();
    }

    /**
     * Adds internal UI events to the public listener; every method except onSharingPageSwitched
     * passes the originating provider, so one listener can serve several providers.
     */
    interface OnInternalFilePresentingEventListener extends FilePresentingProvider.OnFilePresentingEventListener {
        void onHideSelectContextMenu(FilePresentingProvider fileShareProvider);

        void onSharingPageSwitched();

        /**
         * Carries the full text style for a bubble: size, alpha, nullable Integer colors for fill
         * and stroke, stroke width, rotation theta and typeface.
         */
        void onShowBubbleText(FilePresentingProvider fileShareProvider, String text, float textSize, float textAlpha,
                              Integer textColor, float strokeWidth, Integer strokeColor, float theta,
                              Typeface typeface);

        /**
         * Audio bubbles are passed as plain Object, so the receiver must know the concrete type in
         * order to use them.
         */
        void onEditAudioBubble(FilePresentingProvider fileShareProvider, Object bubble);

        void onCreateAudioBubble(FilePresentingProvider fileShareProvider, Object bubble);

        void onPickImage(FilePresentingProvider fileShareProvider);

        void onEditSignature(FilePresentingProvider fileShareProvider);

        void onShowBubblePlayIndicator(FilePresentingProvider fileShareProvider, boolean isPlay, RectF bubbleRect);

        void onShowTextStyleSelectView(FilePresentingProvider fileShareProvider);

        void onHideTextStyleSelectView(FilePresentingProvider fileShareProvider);

        /**
         * Passes the selection bounds and its current draw style; isImage separates image
         * selections from drawn shapes.
         */
        void onShowSelectContextMenu(FilePresentingProvider fileShareProvider, RectF rect, ShapeDrawStyle style, boolean isImage);
    }

}
