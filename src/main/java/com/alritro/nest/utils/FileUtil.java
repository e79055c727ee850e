package com.alritro.nest.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /** Copies the stream into the file (closing both), making its folder. */
    public static void copyFile(InputStream in, File file) throws IOException {
        if (file.getParentFile() != null) {
            // If the folder can't be made, the FileOutputStream below throws instead.
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /** Deletes the file or the folder with all it holds. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file, so a file is deleted at once. Folders are emptied
        // first because delete fails on a non-empty one.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only the top entry's result is returned, but a child that stays behind keeps its folder,
        // so that also shows as false.
        return file.delete();
    }

    /** 扩展名 (without the dot; "" when there is none). */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz", and "name." gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
