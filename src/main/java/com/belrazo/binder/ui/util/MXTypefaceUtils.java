package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Loads the bold font from assets on each call.
 */
public class MXTypefaceUtils {

    /**
     * apply bold font to text view
     * @param context
     * @param textView
     */
    public static void applyBoldFont(Context context, TextView textView) {
        Typeface boldface= TypefaceUtils.load(context.getAssets(), "fonts/ProximaNova-Bold.otf");
        // Typeface.BOLD is passed as the style so the view treats the text as bold as well.
        textView.setTypeface(boldface, Typeface.BOLD);
    }
}
