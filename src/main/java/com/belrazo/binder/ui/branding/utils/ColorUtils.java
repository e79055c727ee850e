package com.belrazo.binder.ui.branding.utils;

import android.graphics.Color;

/**
 * Color arithmetic for branding colors.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Moves each channel of the color toward white by the given fraction (0 keeps it, 1 gives
     * white); alpha is kept.
     */
    public static int lighter(int color, float factor) {
        // Example: red 55 with factor 0.5 gives 55 + 200 * 0.5 = 155. The cast drops any fraction.
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * factor);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * factor);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}
