package com.belrazo.binder.ui.util;

/**
 * Makes a string safe to use as a file name.
 */
public class FileNameCleaner {
    private static final String ILLEGAL = "\"*/:<>?\\|";

    private FileNameCleaner() {
    }

    /**
     * Drops control characters and the characters file systems refuse in names.
     */
    public static String cleanFileName(String name) {
        StringBuilder cleaned = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Keeps characters from 32 (space) up, except the nine in ILLEGAL: "a/b:c?" becomes
            // "abc". The result may be empty, and a null name throws.
            if (c >= 32 && ILLEGAL.indexOf(c) < 0) {
                cleaned.append(c);
            }
        }
        return cleaned.toString();
    }
}
