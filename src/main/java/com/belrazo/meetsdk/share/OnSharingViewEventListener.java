/*
 * Callbacks from a sharing page view to its host. SharingPageFragment relays page annotation
 * events here, such as the context menu, undo and redo state, image picking, signatures, audio
 * bubbles and the laser pointer. It also asks canSwitchPage when it builds its pager. When the
 * pager becomes empty, onPageSelected receives null.
 */
package com.belrazo.meetsdk.share;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public interface OnSharingViewEventListener {
    BinderPage getSharingPage();

    void onShowSelectContextMenu(RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect);

    void onHideSelectContextMenu();

    void onSetUndoEnabled(boolean isEnabled);

    void onSetRedoEnabled(boolean isEnabled);

    boolean canSwitchPage();

    void onPageSelected(BinderPage binderPage);

    void onPickImage();

    void onEditSignature();

    void onCreateAudioBubble(Object bubbleTagData);

    void onEditAudioBubble(Object bubbleTagData);

    void onShowBubblePlayIndicator(boolean isShow, RectF rectF);

    void onShowBubbleText(String text, float x, float y, Integer color, float fontSize, Integer fillColor, float fillFrame, Typeface typeface);

    void onShowTextStyleSelectView();

    void onHideTextStyleSelectView();

    void onLaserPointerMoved(String toObjectId, long px, long py);

    void onLaserPointerCleared(String toObjectId);
}
