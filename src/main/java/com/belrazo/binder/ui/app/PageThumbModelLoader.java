/*
 * Connects BinderPage models to Glide in the same way. The Factory builds a loader, and the loader
 * pairs each page's cache key with a PageThumbFetcher that downloads and opens the thumbnail file.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.model.entity.BinderPage;

import java.io.InputStream;

public class PageThumbModelLoader implements ModelLoader<BinderPage, InputStream> {

    /**
     * Private, so instances come only from Factory.build.
     */
    private PageThumbModelLoader() {
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(BinderPage model, int width, int height, Options options) {
        // ObjectKey makes the cache key depend on the page model, so each page keeps its own
        // cached thumbnail.
        return new LoadData<>(new ObjectKey(model), new PageThumbFetcher(model));
    }

    @Override
    public boolean handles(BinderPage model) {
        // Every BinderPage is accepted without a check.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {

        @Override
        public ModelLoader<BinderPage, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each call yields a new, stateless loader.
            return new PageThumbModelLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
