/*
 * Glide data fetcher that turns a BinderPage into an InputStream. It asks the page to download its
 * thumbnail, opens the downloaded file, and passes the stream to Glide's callback. The stream
 * field links the download callback to cleanup, which must run after the data is used so the file
 * handle gets closed.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PageThumbFetcher implements DataFetcher<InputStream> {
    /**
     * When null, loadData returns without calling the callback at all.
     */
    private final BinderPage page;
    /**
     * Assigned in onComplete and closed in cleanup; stays null until a download completes.
     */
    private InputStream stream;


    public PageThumbFetcher(BinderPage model) {
        this.page = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        if (page != null) {
            page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onError(String resId, int errCode, String errMsg) {
                    if (callback != null) {
                        // Only the message reaches Glide; errCode is dropped.
                        callback.onLoadFailed(new GlideException(errMsg));
                    }
                }

                @Override
                public void onComplete(String resId, String path) {
                    // A null or empty path calls neither onDataReady nor onLoadFailed.
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            stream = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onDataReady(stream);
                        }
                    }
                }

                @Override
                public void onProgressUpdate(String resId, long downloaded, long total) {

                }
            });
        }
    }

    @Override
    public void cleanup() {
        // Glide calls cleanup once the fetched data has been used, which releases the
        // FileInputStream opened in onComplete.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Tells Glide the bytes come from a file on the device, which its disk cache strategy
        // takes into account.
        return DataSource.LOCAL;
    }
}
