package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The message input: an auto-mentioning text field in which emoji are typed as text.
 */
public class EmojiconAutoMentionedTextView extends AutoMentionedTextView {
    /**
     * Both constructors only pass through. All behavior comes from AutoMentionedTextView.
     */
    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
