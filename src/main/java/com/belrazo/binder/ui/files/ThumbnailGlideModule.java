package com.belrazo.binder.ui.files;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.EntryThumbModelLoader;
import com.belrazo.binder.ui.app.PageThumbModelLoader;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.belrazo.binder.R;

import java.io.InputStream;

/**
 * Registers the thumbnail loaders with Glide (named in the manifest's meta-data), so that
 * Glide.with(...).load(page) fetches a binder page's thumbnail and load(task) a desktop file's,
 * and keeps Glide's request under its own tag id: the views it loads into carry their feed as
 * their tag (the chat's picture rows).
 */
public class ThumbnailGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Must be set before any Glide request, so Glide's tag doesn't overwrite the feed the
        // views carry as their tag.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend makes these loaders tried before any others registered for the same types.
        registry.prepend(BinderPage.class, InputStream.class, new PageThumbModelLoader.Factory());
        registry.prepend(TransferGetThumbnailTask.class, InputStream.class, new EntryThumbModelLoader.Factory());
    }
}
