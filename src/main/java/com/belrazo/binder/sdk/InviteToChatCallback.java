package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Implementations receive the binder id and extras exactly as reported by the underlying SDK.
 */
public interface InviteToChatCallback {

    /**
     * This callback will be triggered when the user invites others to a chat.
     *
     * @param binderId  binder id of a binder
     * @param extras    Bundle object with extra information.
     */
    public void onInviteToChat(String binderId, Bundle extras);

}
