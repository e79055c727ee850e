package com.belrazo.binder.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the local file behind a content or file URI.
 */
public class FileUriParser {
    private FileUriParser() {
    }

    /**
     * The file's path, or null when the URI does not lead to a local file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Only providers that fill the DATA column yield a path, and any other scheme gives
            // null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    // The finally block also closes the cursor on the early return.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
