package com.alritro.nest.home.util;

/**
 * 去掉扩展名的文件名 (the file centre token of an uploaded picture).
 */
public class FileNameNoEx {

    public static String getFileNameNoEx(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // Cuts at the last dot: "a.b.jpg" gives "a.b". A name with no dot, null or "" comes
            // back unchanged.
            if (dot > -1 && dot < filename.length()) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
