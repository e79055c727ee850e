/*
 * Small file helpers: copying a file, and comparing the byte count of one file or of several files
 * against a 2 MiB threshold. When a single file is over the threshold, an alert is shown. Sizes
 * come from FileInputStream.available(), and a missing file counts as 0 bytes.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MXFileUtil {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes. It is public and non-final, so changing it affects every
     * later check.
     */
    public static  int THESHOLD_LARGE_FILE =  2 * 1024 * 1024;

    /**
     * Does nothing when the source does not exist; copy failures are only printed.
     */
    public static void copyFile(String from, String to){
        File fromFile = new File(from);
        if (fromFile.exists()) {
            File toFile = new File(to);
            try {
                FileUtils.copyFile(fromFile, toFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void checkLargeFileToAlert(String path,Context context, String message) {
        File file = new File(path);
        if(file.exists()){
            try {
                FileInputStream fis = new FileInputStream(file);
                // Only a size strictly above the threshold shows the alert. The alert has no
                // listener, so its button just closes it.
                if(fis.available() > THESHOLD_LARGE_FILE){
                    MXAlertDialog.showAlert(context, message, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sizes are summed before the comparison. For example, two 1.5 MiB files total 3 MiB and
     * return true, though neither is large on its own.
     */
    public static boolean isFilesSizeLarger(List<String> pathList){
        int size = 0;
        for(String path :pathList){
            size += getFileSize(path);
        }
        return size > THESHOLD_LARGE_FILE;
    }

    public static int getFileSize(String path){
        int size = 0;
        File file = new File(path);
        if(file.exists()){
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // available() gives the bytes readable without blocking, used here as the file
                // length. The method returns 0 for a missing file or on an error.
                size = fis.available();
                fis.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
        }
        return size;
    }
}
