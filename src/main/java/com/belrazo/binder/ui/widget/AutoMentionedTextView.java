/*
 * Autocomplete field for @-mentions, where filtering and replacement work only on the text from
 * the last '@'. performFiltering passes that tail to an optional listener and to the normal
 * filter. replaceText writes the chosen suggestion back after that '@' and keeps everything before
 * it.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AutoCompleteTextView;

public class AutoMentionedTextView extends AutoCompleteTextView {

    private OnAutoMentionedListener listener;

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    private void init() {
    }

    @Override
    protected void replaceText(CharSequence text) {
        Log.d("AutoMentionedTextView", " replaceText(), "+text);
        String t = super.getText().toString();
        // Example: with text "hi @jo" and suggestion " John ", index is 3, "hi " is kept and the
        // result is "hi @John " with a trailing space. With no '@', or with an empty suggestion,
        // the default replacement runs.
        int index = t.lastIndexOf('@');
        if (index != -1 && !TextUtils.isEmpty(text)) {
            t = t.substring(0, index);
            super.replaceText(String.format("%s@%s ", t, text.toString().trim()));
        } else {
            super.replaceText(text);
        }
    }

    /**
     * Filters on the text from the last '@' on and notifies the listener.
     * Nothing is filtered when the text has no '@'.
     *
     * @param text
     * @param keyCode
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.d("AutoMentionedTextView", "performFiltering(), text = "+text+", keyCode = "+keyCode);

        String t = text.toString();
        int index = t.lastIndexOf('@');
        if (index != -1) {
            // The substring keeps the '@' itself, so "hi @jo" gives the filter string "@jo".
            String filterString = t.substring(index);
            // The listener is optional and is told before the normal filtering starts.
            if (listener != null) listener.onPerformFiltering(filterString);
            super.performFiltering(filterString, keyCode);
        }
    }


    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence filter);
    }
}
