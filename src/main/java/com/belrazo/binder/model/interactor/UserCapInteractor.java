/*
 * Fetches and reads numeric capability values for the current user or a meeting owner, chosen by
 * the type constants.
 */
package com.belrazo.binder.model.interactor;

public interface UserCapInteractor extends Interactor {

    static final int USER_CAP_TYPE_MYSELF     = 0;
    static final int USER_CAP_TYPE_MEET_OWNER = 1;

    void fetchUserCap(Callback<Void> callback);

    void fetchSessionOwnerCap(String sessionKey, Callback<Void> callback);

    long getValue(int type, String key, long defValue);
}
