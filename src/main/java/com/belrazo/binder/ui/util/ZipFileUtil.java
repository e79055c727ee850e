package com.belrazo.binder.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * 压缩某些文件的工具类.
 */
public class ZipFileUtil {

    private ZipFileUtil() {
    }

    /**
     * 多个文件压缩成一个标准zip压缩包(使用Apache Commons Compress 压缩).
     *
     * @param srcFiles
     *            需要压缩的文件列表
     * @param desZipFile
     *            目标zip文件
     */
    public static void compressFiles(final File[] srcFiles, final File desZipFile) {

        // A null or empty file list creates no archive at all.
        if (srcFiles != null && srcFiles.length > 0) {
            ZipArchiveOutputStream zos = null;
            try {
                zos = new ZipArchiveOutputStream(desZipFile);

                // ZIP64 records are written only when sizes or counts need them, so small archives
                // stay readable by older tools.
                zos.setUseZip64(Zip64Mode.AsNeeded);
                InputStream inStream = null;
                ZipArchiveEntry entry;
                for (File srcFile : srcFiles) {
                    // Null entries are skipped, not treated as errors.
                    if (srcFile != null) {
                        // Entries are stored by bare file name, so two sources with the same name
                        // produce duplicate entries.
                        entry = new ZipArchiveEntry(srcFile, srcFile.getName());
                        zos.putArchiveEntry(entry);
                        try {
                            inStream = new BufferedInputStream(new FileInputStream(srcFile));
                            int count;
                            final int BUFFER_SIZE = 1024 * 5;
                            byte[] buffer = new byte[BUFFER_SIZE];
                            while ((count = inStream.read(buffer)) != -1) {
                                zos.write(buffer, 0, count);
                            }
                            // Each entry must be closed before the next one is opened.
                            zos.closeArchiveEntry();
                        } catch (Exception e) {
                            // A read failure is rethrown so the outer handler stops the whole
                            // archive rather than writing a partial entry.
                            throw new RuntimeException(e);
                        } finally {
                            if (inStream != null)
                                inStream.close();
                        }
                    }
                }
                // Writes the central directory; without it the file is not a valid zip.
                zos.finish();

            } catch (Exception e) {
                // Failures are only logged, so callers get no signal and a partial file may
                // remain.
                e.printStackTrace();
            } finally {
                if (zos != null) {
                    try {
                        zos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
