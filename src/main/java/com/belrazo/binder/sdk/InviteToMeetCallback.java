package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Arguments arrive exactly as the underlying SDK reports them.
 */
public interface InviteToMeetCallback {

    /**
     * This callback will be triggered when the user invites others to a meet.
     *
     * @param meetId    meet id
     * @param url       meet url
     * @param extras    Bundle object with extra information.
     */
    public void onInviteToMeet(String meetId, String url, Bundle extras);

}
