package com.belrazo.binder.ui.util;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File types by extension: the MIME type, and whether a file is a picture or a document the
 * server turns into pages.
 */
public class MimeUtil {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> PAGE_RESOURCES = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "txt", "rtf", "html", "htm", "key", "pages", "numbers");

    private MimeUtil() {
    }

    /**
     * The text after the last dot, or "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // "a.tar.gz" gives "gz", "file." gives "", and ".bashrc" gives "bashrc".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    private static String extensionOf(String nameOrExtension) {
        // A string with no dot is taken as the extension itself, so "PNG" and "a.PNG" both give
        // "png". Locale.US avoids locale case rules such as the Turkish dotless i.
        String ext = nameOrExtension.indexOf('.') >= 0 ? getExtension(nameOrExtension) : nameOrExtension;
        return ext.toLowerCase(Locale.US);
    }

    public static String getMimeType(String fileName) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(fileName));
        // Unknown extensions fall back to the generic binary type.
        return type != null ? type : "application/octet-stream";
    }

    public static boolean isImageFile(String nameOrExtension) {
        // A null name is neither a picture nor a page resource.
        return nameOrExtension != null && IMAGES.contains(extensionOf(nameOrExtension));
    }

    public static boolean isSupportFiletypeInBelrazoPageResource(String nameOrExtension) {
        return nameOrExtension != null && PAGE_RESOURCES.contains(extensionOf(nameOrExtension));
    }
}
