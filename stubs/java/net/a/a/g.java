package net.a.a;

import java.io.File;

/**
 * Stand-in for the file explorer library's file info (an obfuscated library, not served): one
 * file or folder of the explorer; {@link #b} is its path.
 */
public class g {
    /** The file's name. */
    public final String a;
    /** The file's absolute path. */
    public final String b;
    /** Whether it is a folder. */
    public final boolean c;

    public g(File file) {
        this.a = file.getName();
        this.b = file.getAbsolutePath();
        this.c = file.isDirectory();
    }
}
