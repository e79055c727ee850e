/*
 * Keeps weak references to views in groups, so callers can later release the drawables of a whole
 * group in one call. Image views are grouped by class or by any key object, and other views by
 * key, each in a separate static map that is created on first registration. Recycling a group
 * clears each view's drawable (unbinding it for non-image views), empties the list and removes the
 * key.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageRecycler {
    private static Logger logger = LoggerFactory.getLogger(ImageRecycler.class);
    /**
     * WeakHashMap keys are held weakly, so a group disappears once nothing else references its
     * key.
     */
    private static Map<Class<?>, List<WeakReference<ImageView>>> imageViewsByClass;
    private static Map<Object, List<WeakReference<ImageView>>> imageViewsByKey;
    private static Map<Object, List<WeakReference<View>>> adapterViewsByKey;

    private ImageRecycler() {
    }

    public static void add(Class<?> clz, ImageView iv) {
        if (iv == null) return;
        if (imageViewsByClass == null) {
            imageViewsByClass = new WeakHashMap<Class<?>, List<WeakReference<ImageView>>>();
        }
        List<WeakReference<ImageView>> list = imageViewsByClass.get(clz);
        if (list == null) {
            list = new ArrayList<WeakReference<ImageView>>();
            imageViewsByClass.put(clz, list);
        }
        // Weak references let a registered view be collected even if its group is never recycled;
        // adding the same view twice stores it twice.
        list.add(new WeakReference<ImageView>(iv));
    }

    public static void addAdapterView(Object key, View v) {
        if (v == null) return;
        if (adapterViewsByKey == null) {
            adapterViewsByKey = new WeakHashMap<Object, List<WeakReference<View>>>();
        }
        List<WeakReference<View>> list = adapterViewsByKey.get(key);
        if (list == null) {
            list = new ArrayList<WeakReference<View>>();
            adapterViewsByKey.put(key, list);
        }
        list.add(new WeakReference<View>(v));
    }

    public static void recycleAdapterView(Object key) {
        if (adapterViewsByKey == null) return;
        List<WeakReference<View>> list = adapterViewsByKey.get(key);
        if (list == null) return;
        for (WeakReference<View> view : list) {
            // get() returns null for a view that was already collected, and that null is passed on
            // unchanged.
            AndroidUtils.unbindDrawables(view.get());
        }
        list.clear();
        // Removing the key means a later add under the same key starts a fresh list.
        adapterViewsByKey.remove(key);
    }

    /**
     * An argument whose static type is Class goes to the class-keyed overload instead, so the two
     * image maps are filled by different calls.
     */
    public static void add(Object key, ImageView iv) {
        if (iv == null) return;
        if (imageViewsByKey == null) {
            imageViewsByKey = new WeakHashMap<Object, List<WeakReference<ImageView>>>();
        }
        List<WeakReference<ImageView>> list = imageViewsByKey.get(key);
        if (list == null) {
            list = new ArrayList<WeakReference<ImageView>>();
            imageViewsByKey.put(key, list);
        }
        list.add(new WeakReference<ImageView>(iv));
    }

    public static void recycle(Class<?> key) {
        if (imageViewsByClass == null) return;
        List<WeakReference<ImageView>> list = imageViewsByClass.get(key);
        if (list == null) return;
        logger.debug("recycle() with key: " + key);
        for (WeakReference<ImageView> iv : list) {
            // A collected view yields null here, which recycle(ImageView) skips.
            recycle(iv.get());
        }
        list.clear();
        imageViewsByClass.remove(key);
    }

    /**
     * Overloads are chosen at compile time: a key statically typed as Class, ImageView or Bitmap
     * reaches the more specific method, never this map.
     */
    public static void recycle(Object key) {
        if (imageViewsByKey == null) return;
        List<WeakReference<ImageView>> list = imageViewsByKey.get(key);
        if (list == null) return;
        logger.debug("recycle() with key: " + key);
        for (WeakReference<ImageView> iv : list) {
            recycle(iv.get());
        }
        list.clear();
        imageViewsByKey.remove(key);
    }

    public static void recycle(ImageView iv) {
        if (iv != null) {
            // Only detaches the drawable from the view; any bitmap behind it is not recycled here.
            iv.setImageDrawable(null);
        }
    }

    public static void recycle(Bitmap bitmap) {
        // The isRecycled check keeps an already recycled bitmap from being recycled a second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
