package org.xutils;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for xUtils 3's x (xUtils 3 is not served): its image manager hands on to Picasso,
 * which downloads the picture, caches it and shows it in the view (no URL shows nothing).
 */
public final class x {
    private static final ImageManager IMAGE = new ImageManager() {
        @Override
        public void bind(ImageView view, String url) {
            if (url == null || url.trim().isEmpty()) {
                view.setImageDrawable(null);
                return;
            }
            Picasso.with(view.getContext().getApplicationContext()).load(url).into(view);
        }
    };

    private x() {
    }

    public static ImageManager image() {
        return IMAGE;
    }
}
