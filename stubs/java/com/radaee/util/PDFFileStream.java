package com.radaee.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the radaee PDF library's file stream (the library is native and not served): it
 * opens a local file for reading. Only the members that the app calls.
 */
public class PDFFileStream {
    private RandomAccessFile file;

    public boolean open(String path) {
        close();
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        try {
            file = new RandomAccessFile(path, "r");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }

    /** The whole file, or null when it is not open. */
    public byte[] readAll() {
        if (file == null) {
            return null;
        }
        try {
            byte[] data = new byte[(int) file.length()];
            file.seek(0);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
