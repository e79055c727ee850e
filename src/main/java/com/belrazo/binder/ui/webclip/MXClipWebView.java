package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web clip browser's WebView. It tells its listener when the soft keyboard shows or hides,
 * seen as the visible window area shrinking by more than a quarter of the view's height.
 */
public class MXClipWebView extends WebView {

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChange(boolean isShown);
    }

    private OnKeyboardVisibilityListener listener;
    private boolean keyboardShown;

    public MXClipWebView(Context context) {
        super(context);
    }

    public MXClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXClipWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Rect visible = new Rect();
        // Fills visible with the part of the window that system UI, such as the keyboard, leaves
        // uncovered.
        getWindowVisibleDisplayFrame(visible);
        int rootHeight = getRootView().getHeight();
        // A root height of 0 counts as hidden. Example: a 2000 px root with a 1400 px visible
        // frame leaves 600 px covered, which is more than 500, so the keyboard counts as shown.
        boolean shown = rootHeight > 0 && rootHeight - visible.height() > rootHeight / 4;
        // Only changes are reported, not every resize, so the listener sees alternating shown and
        // hidden calls.
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                listener.onVisibilityChange(shown);
            }
        }
    }
}
