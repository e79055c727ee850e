/*
 * Adapts a thumbnail transfer task to Glide's DataFetcher: loadData() runs the task and, on
 * success, opens the returned file path as the stream Glide decodes. On failure it reports the
 * task's error message as a GlideException. The opened stream is kept in a field so cleanup(),
 * which Glide calls once it is done with the data, can close it.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the DataFetcher interface, fetching a thumbnail input stream through a TransferGetThumbnailTask
 */
public class EntryThumbFetcher implements DataFetcher<InputStream> {
    private final TransferGetThumbnailTask task;
    /**
     * Set by the success callback and closed in cleanup(); it stays null until a non-empty file
     * path arrives.
     */
    private InputStream inputStream;

    public EntryThumbFetcher(TransferGetThumbnailTask task) {
        this.task = task;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        if (task != null) {
            task.execute(new TransferGetThumbnailTask.OnGetThumbnailTaskListener() {

                @Override
                public void onGetThumbnailSuccess(final String filePath) {
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            inputStream = new FileInputStream(filePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onDataReady(inputStream);
                        }
                    }
                }

                @Override
                public void onGetThumbnailFailed(String entryId, int errCode, String errMessage) {
                    if (callback != null) {
                        // Only the message reaches Glide; the entry id and error code from the
                        // task are dropped.
                        callback.onLoadFailed(new GlideException(errMessage));
                    }
                }

            });
        }

    }

    @Override
    public void cleanup() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the bytes come from a file on the device, which feeds into its caching
        // decisions.
        return DataSource.LOCAL;
    }
}
