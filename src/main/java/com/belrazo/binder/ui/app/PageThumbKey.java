package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Key;
import com.belrazo.binder.model.entity.BinderPage;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * The cache key of a page's thumbnail: the page's ids and the time it was last updated, so a
 * changed page gets a new thumbnail while an unchanged one reuses the cached picture.
 */
public final class PageThumbKey implements Key {
    private final String key;

    private PageThumbKey(String key) {
        this.key = key;
    }

    public static PageThumbKey obtain(BinderPage page) {
        // The key is "objectId/id/updatedTime". A page update changes the key, so the cache misses
        // and a new thumbnail is made.
        return new PageThumbKey(page.getObjectId() + "/" + page.getId() + "/" + page.getUpdatedTime());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk key hashes the same string that equals and hashCode compare, so memory and disk
        // lookups agree.
        messageDigest.update(key.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageThumbKey && key.equals(((PageThumbKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
