package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * The EXTRA_ constants name keys that may appear in the extras bundle.
 */
public interface OpenChatEventListener {

    /**
     * Keys are literal strings; renaming one breaks readers that use the old key.
     */
    public static final String EXTRA_TARGET_BINDER_ID = "@BETALK_BINDER_TARGET_BINDER_ID@";

    public static final String EXTRA_TARGET_TODO_SEQUENCE = "@BETALK_BINDER_TARGET_TODO_SEQUENCE@";

    /**
     * The key string has no TARGET part, although the constant's name does, so readers must match
     * the string.
     */
    public static final String EXTRA_TARGET_FEED_SEQUENCE = "@BETALK_BINDER_FEED_SEQUENCE@";

    /**
     * Key of the view index to open at.
     */
    public static final String EXTRA_TARGET_VIEW_INDEX = "@BETALK_BINDER_TARGET_VIEW@";

    /**
     * Binder id and extras are forwarded from the SDK unchanged.
     */
    public void intentToOpenBinder(String binderId, Bundle extras);

}
