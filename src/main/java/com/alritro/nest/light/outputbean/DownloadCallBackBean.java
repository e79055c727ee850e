package com.alritro.nest.light.outputbean;

/**
 * 下载进度
 */
public class DownloadCallBackBean {
    private String url;
    private String fileToken;
    private float progress;

    public DownloadCallBackBean(String url, String fileToken, float progress) {
        this.url = url;
        this.fileToken = fileToken;
        this.progress = progress;
    }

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

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
