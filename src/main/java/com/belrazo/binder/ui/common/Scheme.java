package com.belrazo.binder.ui.common;

/**
 * URI schemes of local images: wrap turns a path into a URI string of the scheme.
 */
public enum Scheme {
    FILE("file"), ANDROID_RESOURCE("android.resource");

    private final String prefix;

    Scheme(String scheme) {
        prefix = scheme + "://";
    }

    public String wrap(String path) {
        return prefix + path;
    }
}
