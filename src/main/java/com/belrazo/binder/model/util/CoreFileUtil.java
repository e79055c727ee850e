package com.belrazo.binder.model.util;

import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the model: files handed to the SDK are copied into its resource folder first.
 */
public class CoreFileUtil {

    private CoreFileUtil() {
    }

    /**
     * Copies the file into the directory, keeping its name; returns the copy, or null when the
     * file can't be copied.
     */
    public static File copyFileToDirectory(String filePath, String directory) {
        File dir = new File(directory);
        try {
            FileUtils.copyFileToDirectory(new File(filePath), dir);
        } catch (IOException e) {
            Log.e("CoreFileUtil", "copyFileToDirectory failed: " + e);
            // Callers must check for null, since a failed copy is only logged here.
            return null;
        }
        // The copy keeps the source's file name, so it is found under the directory.
        return new File(dir, new File(filePath).getName());
    }
}
