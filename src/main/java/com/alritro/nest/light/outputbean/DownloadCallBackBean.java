package com.alritro.nest.light.outputbean;

/**
 * 下载进度
 */
public class DownloadCallBackBean {
    private String url;
    private String fileToken;
    /**
     * Values come only from the constructor; there are no setters.
     */
    private float progress;

    public DownloadCallBackBean(String url, String fileToken, float progress) {
        this.url = url;
        this.fileToken = fileToken;
        this.progress = progress;
    }
}
