package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * The String and Bundle are passed through unchanged to the handler.
 */
public interface UserAvatarLongClickCallback {
    void onUserAvatarLongClicked(String uniqueId, Bundle bundle);
}
