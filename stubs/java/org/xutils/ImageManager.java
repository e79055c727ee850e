package org.xutils;

import android.widget.ImageView;

/**
 * Stand-in for xUtils 3's image manager (library not served): the one member the door screens call.
 */
public interface ImageManager {
    void bind(ImageView view, String url);
}
