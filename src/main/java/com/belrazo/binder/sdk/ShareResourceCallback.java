package com.belrazo.binder.sdk;

/**
 * Exactly one of the two methods is forwarded for each share result.
 */
public interface ShareResourceCallback {
    void shareResource(String resUrl, String downloadUrl);

    void shareResourceFailed(int errorCode,String errormsg);
}
