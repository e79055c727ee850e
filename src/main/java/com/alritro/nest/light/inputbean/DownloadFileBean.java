package com.alritro.nest.light.inputbean;

/**
 * JS downloadFile 参数: a URL or a file centre token, and the JS handler told of progress.
 */
public class DownloadFileBean {
    private String url;
    private String fileToken;
    private String dowloadCallBack;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileToken() {
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public String getDowloadCallBack() {
        return dowloadCallBack;
    }

    public void setDowloadCallBack(String dowloadCallBack) {
        this.dowloadCallBack = dowloadCallBack;
    }
}
