/*
 * Describes an upload call to a fixed statistics file API, carrying an optional text action and an
 * optional file. The client reads getParams and getFileParams, so either field may be set alone.
 */
package com.tordara.analysis.net;

import com.alritro.meap.api.sdk.pojo.FileItem;
import com.alritro.meap.api.sdk.pojo.TextHashMap;
import com.alritro.meap.api.sdk.support.AbstractRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传
 */
public class AnalysticsRequest extends AbstractRequest<AnalysticsResponse> {
    /**
     * Sent as the text parameter "action", and only when non-null.
     */
    private String action;
    //附件参数
    private FileItem fileItem;

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    @Override
    public String getApi() {
        return "com.alritro.meap.api.statistic.open.IFileOpenApi.upload";
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Builds a fresh map per call: "action" when set, then all entries of the inherited udfParams.
     * With neither, the map is empty.
     */
    @Override
    public Map<String, String> getParams() {
        TextHashMap txtParams = new TextHashMap();
        if (action != null) {
            txtParams.put("action", (Object) action);
        }
        if (udfParams != null) {
            txtParams.putAll(udfParams);
        }
        return txtParams;
    }

    @Override
    public Class getResponseClass() {
        return AnalysticsResponse.class;
    }

    /**
     * The attachment goes under the key "file"; with no file an empty map is returned.
     */
    @Override
    public Map<String, FileItem> getFileParams() {
        Map<String, FileItem> params = new HashMap<String, FileItem>();
        if (fileItem != null) {
            params.put("file", fileItem);
        }
        return params;
    }

}
