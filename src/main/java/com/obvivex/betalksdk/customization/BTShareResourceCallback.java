/*
 * Client callback for resource sharing: it receives both URLs on success, or an error code and
 * message on failure.
 */
package com.obvivex.betalksdk.customization;

public interface BTShareResourceCallback {
    void shareResource(String resUrl, String downloadUrl);

    void shareResourceFailed(int errorCode,String errormsg);
}
