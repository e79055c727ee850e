package com.belrazo.binder.ui.meet.video;

/**
 * How the meet's video area is laid out: the normal full video view, or a small one beside a
 * presented page.
 */
public enum E_AVVideoWindowMode {
    kAVVideoWindowModeNormal,
    /**
     * The small video view beside a page being presented in the meet.
     */
    kAVVideoWindowModePresenting
}
