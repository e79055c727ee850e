package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 3's entry class (library not served), only x.image().bind(view, url) that the
 * door screens call: downloads the image on a worker thread and sets it on the main thread.
 * (Written by the device part; the support part owns outside libraries: keep one copy.)
 */
public final class x {
    private static final ImageManager IMAGE = new ImageManager() {
        @Override
        public void bind(final ImageView view, final String url) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        InputStream in = conn.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        android.util.Log.w("x.image", "bind " + url + " failed: " + e);
                    }
                }
            }).start();
        }
    };

    private x() {
    }

    public static ImageManager image() {
        return IMAGE;
    }
}
