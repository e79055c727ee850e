package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

/**
 * Interface to control the page view
 */
public interface IPageControl {
    /**
     * Callbacks that page layers use to drive the surrounding UI: menus, bubbles, tools and
     * undo/redo state.
     */
    void hideTextStyleSelectView();

    void showTextStyleSelectView(TextTagData textData, float x, float y);

    void showBubblePlayIndicator(boolean isPlaying, RectF rectF);

    /**
     * color and backgroundColor are boxed Integers, so callers may pass null.
     */
    void showBubbleText(String text, float x, float y, Integer color, float fontSize, Integer backgroundColor, float backgroundAlpha, Typeface typeface);

    void createAudioBubble(BubbleTagData data);

    void editAudioBubble(BubbleTagData data);

    void pickImage();

    void editSignature();

    void hideSelectContextMenu();

    void showSelectContextMenu(RectF rectF, ShapeDrawStyle data, boolean isMultiSelected);

    void setShapeDrawTool(ShapeDrawStyle data);

    void setUndoEnabled(boolean enabled);

    /**
     * Undo and redo are toggled separately, so a caller must update each one after history
     * changes.
     */
    void setRedoEnabled(boolean enabled);

    /**
     * Get signature path
     *
     * @return String signature path string
     */
    String getSignaturePath();

    /**
     * Show selected stroke settings for applying
     */
    void showStrokeSettingButton(Integer strokeColor, float strokeWidth);

    /**
     * Show the pointer on Page
     *
     * @param pointerId The pointer id
     * @param x         The x point
     * @param y         The y point
     */
    void onLaserPointerMoved(String pointerId, long x, long y);

    /**
     * Remove the pointer from Page
     *
     * @param pointerId The pointer id
     */
    void onLaserPointerCleared(String pointerId);
}
