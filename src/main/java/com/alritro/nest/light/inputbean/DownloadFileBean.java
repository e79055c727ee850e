package com.alritro.nest.light.inputbean;

/**
 * JS downloadFile 参数: a URL or a file centre token, and the JS handler told of progress.
 */
public class DownloadFileBean {
    private String url;
    /**
     * Only one of url or fileToken is expected; the other may be null.
     */
    private String fileToken;
    private String dowloadCallBack;

    public String getUrl() {
        return url;
    }

    public String getFileToken() {
        return fileToken;
    }

    public String getDowloadCallBack() {
        return dowloadCallBack;
    }
}
