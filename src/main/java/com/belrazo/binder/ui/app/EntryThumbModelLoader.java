/*
 * Connects TransferGetThumbnailTask models to Glide as sources of InputStream data. Glide calls
 * the nested Factory's build to get a loader. For each request, buildLoadData pairs a cache key
 * made from the task with an EntryThumbFetcher that supplies the stream.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.InputStream;

public class EntryThumbModelLoader implements ModelLoader<TransferGetThumbnailTask, InputStream> {

    /**
     * Private, so instances come only from Factory.build.
     */
    private EntryThumbModelLoader() {
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(TransferGetThumbnailTask model, int width, int height, Options options) {
        // ObjectKey gives every load of the same model the same cache key, so a changed
        // thumbnail is not refetched while the old one is cached.
        return new LoadData<>(new ObjectKey(model), new EntryThumbFetcher(model));
    }

    @Override
    public boolean handles(TransferGetThumbnailTask model) {
        // Returns true without looking at the task, so every task of this type reaches
        // buildLoadData.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<TransferGetThumbnailTask, InputStream> {

        @Override
        public ModelLoader<TransferGetThumbnailTask, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The loader has no fields, so a fresh instance per build behaves the same as a shared
            // one.
            return new EntryThumbModelLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
