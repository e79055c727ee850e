package org.xutils;

import android.widget.ImageView;

/**
 * Stand-in for xUtils 3's ImageManager (xUtils 3 is not served): shows a picture from a URL in an
 * image view.
 */
public interface ImageManager {
    void bind(ImageView view, String url);
}
