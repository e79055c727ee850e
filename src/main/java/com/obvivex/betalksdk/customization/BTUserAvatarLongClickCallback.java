/*
 * Single-method callback taking a user's unique id and a Bundle of extras.
 */
package com.obvivex.betalksdk.customization;

import android.os.Bundle;

public interface BTUserAvatarLongClickCallback {
    void onUserAvatarLongClicked(String uniqueId, Bundle bundle);
}
