package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the device's images, newest first, for the multi-image picker.
 */
public class CursorAsyncTaskLoader extends AsyncTaskLoader<Cursor> {

    public CursorAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Loads on every start; no cursor is kept, so each start queries again.
        forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        // Only _ID and DATA, the file path, are read, and the adapter uses DATA. The resolver may
        // return null.
        return getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
