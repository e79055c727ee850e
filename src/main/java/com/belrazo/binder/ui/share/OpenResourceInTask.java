package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FilenameUtils;

/**
 * "Open in": downloads a file's original resource and offers it to the apps that open its type.
 */
public class OpenResourceInTask extends AsyncTask<Boolean, Void, String> {
    private final Activity activity;
    private final BinderResource resource;

    public OpenResourceInTask(Activity activity, BinderResource resource) {
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    protected String doInBackground(Boolean... params) {
        // A one-element array lets the listener hand the path back to this thread.
        final String[] path = {null};
        // Blocks this background thread until the download completes or fails.
        final CountDownLatch done = new CountDownLatch(1);
        resource.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String tag, long currentSize, long totalSize) {
            }

            @Override
            public void onError(String tag, int errorCode, String reason) {
                // An error leaves the path null, so nothing is opened.
                done.countDown();
            }

            @Override
            public void onComplete(String tag, String filePath) {
                path[0] = filePath;
                done.countDown();
            }
        });
        try {
            // Waits without a timeout until one of the two callbacks counts down.
            done.await();
        } catch (InterruptedException e) {
            // An interrupted wait opens nothing.
            return null;
        }
        return path[0];
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null && !isCancelled()) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    FilenameUtils.getExtension(resource.getName()).toLowerCase());
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
            activity.startActivity(Intent.createChooser(i, resource.getName()));
        }
    }
}
