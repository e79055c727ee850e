package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Called to open a user's profile, with the same String and Bundle pairing as the avatar callback.
 */
public interface UserProfileCallback {
    void openUserProfile(String uniqueId, Bundle bundle);
}
