package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search field that reports each change of its text (an empty one too), and its clearing, to a listener.
 */
public class ClearableEditText extends EditText {

    public interface OnEventListener {
        void onTextChanged(String text);

        void onTextCleared();
    }

    private OnEventListener listener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Only afterTextChanged reports. The other two callbacks are left empty.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before a listener is set are not reported later.
                if (listener == null) {
                    return;
                }
                // onTextChanged always comes first, so when the field is emptied the listener gets
                // "" and then onTextCleared.
                listener.onTextChanged(s.toString());
                if (s.length() == 0) {
                    listener.onTextCleared();
                }
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }
}
