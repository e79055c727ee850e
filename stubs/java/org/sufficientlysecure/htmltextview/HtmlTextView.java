package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for html-textview's HtmlTextView (html-textview is not served; the app calls it under
 * shortened names): {@link #a(String, Html.ImageGetter)} shows HTML as styled text with tappable
 * links (the view's auto-link mask still applies); {@link c} is an image getter for
 * {@code <img src="name">} that draws the app's drawable of that name.
 */
public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the HTML text; images come from the getter. */
    public void a(String html, Html.ImageGetter imageGetter) {
        if (imageGetter instanceof c) {
            ((c) imageGetter).context = getContext();
        }
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Image getter for the app's drawables, by name; an unknown name shows no image. */
    public static class c implements Html.ImageGetter {
        Context context;

        @Override
        public Drawable getDrawable(String source) {
            if (context == null || source == null) {
                return null;
            }
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    }
}
