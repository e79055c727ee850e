/*
 * Turns the responses to one SDK request into download callbacks: a success gives the file path
 * read from the response, a pending response gives byte progress, and any other code gives an
 * error. The constructor fixes the property name, whose key picks the path out of the response's
 * "properties" data, and the listener that every callback goes to; a null listener means responses
 * are read and dropped.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

public class DownloadAdapter implements MxBinderSdk.OnResponseListener {

    private final String propertyName;
    private final EntityBase.OnDownloadListener downloadListener;

    public DownloadAdapter(String propertyName, EntityBase.OnDownloadListener downloadListener) {
        this.propertyName = propertyName;
        this.downloadListener = downloadListener;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        // Any code other than SUCCESS or PENDING goes to the error branch, which passes the
        // response's own error code and description through.
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            // Stays null when the response has no data or no "properties" entry, and onComplete is
            // still called with it.
            String path = null;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                JsonResponseData propertyDatas = datas.dataWithKey("properties");
                if (propertyDatas != null) {
                    path = propertyDatas.stringValueWithKey(propertyName);
                }
            }
            if (downloadListener != null) {
                downloadListener.onComplete(requestId, path);
            }
        } else if (code == JsonResponse.ResponseCodeType.PENDING) {
            // Both stay 0 when the response has no data, so the listener then sees 0 of 0 bytes.
            long totalBytes = 0;
            long bytes = 0;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                totalBytes = datas.longValueWithKey("total_bytes");
                bytes = datas.longValueWithKey("bytes");
            }
            if (downloadListener != null) {
                downloadListener.onProgressUpdate(requestId, bytes, totalBytes);
            }
        } else {
            if (downloadListener != null) {
                downloadListener.onError(requestId, response.getErrorCode(),
                        response.getErrorDescription());
            }
        }
    }
}
