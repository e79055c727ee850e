/*
 * Reports this WebView as a text editor so the input method will attach to it, and keeps the input
 * connection the WebView creates in a public field so other code can use it after the keyboard
 * connects.
 */
package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class MXWebView extends WebView {
    public BaseInputConnection inputConnection;

    public MXWebView(Context context) {
        super(context);
    }

    public MXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true tells the framework that this view accepts text input, so it asks for an
        // input connection.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The cast assumes the WebView returns a BaseInputConnection. The field is overwritten
        // each time a connection is created, so it holds only the latest one.
        inputConnection = (BaseInputConnection) super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }

}
