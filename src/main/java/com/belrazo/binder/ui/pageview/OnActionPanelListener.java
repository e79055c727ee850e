/*
 * Callbacks the action panel fires when the user acts on a page, or when recording changes state.
 * Most take the clicked view so the receiver can anchor popups to it. isWebNote is a query the
 * panel asks instead of an event.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

public interface OnActionPanelListener {

    void onPageRecordClick(View v);

    void onStopRec(View anchor);

    void onStrokeSizeChanged(int strokeSize, int style);

    void onStrokeSizeWindowClosed();

    void onPageCommentsClick(View v);

    /**
     * The flag tells the receiver whether the laser pointer was turned on during an audio
     * recording.
     */
    void onLaserPointerClick(View v, boolean isFromAudioRecoding);

    void onColorPicked(int color);

    void onPageSelectedColorClick(View v);

    void onPageSelectedToolClick(View v);

    void onPageMoreClick(View anchor);

    void onPageDoneClick(View anchor);

    boolean isWebNote();

    void undo(View anchor);

    void redo(View anchor);

    void onPageTodoClick(View anchor);

    void onPageDeleteClick(View anchor);

    /**
     * The int identifies the annotation tool in use. Annotation start and stop are reported as a
     * pair.
     */
    void onAnnotationStarted(int tool);

    void onAnnotationStopped();

    void onWebPageEditStarted();

    void onPageAnnotationClick();

    void onAnnotationToolSelected(int tool);

    void onTitleBarClick(View anchor);

    /**
     * Fired from the panel's own pause and resume handling after it updates its buttons, not
     * directly from a click.
     */
    void onPauseRec();

    void onResumeRec();

    void onMoreToolsClick(View anchor);

    void onPageSnapClick(View view);

    void onPageCloseClick(View view);
}
