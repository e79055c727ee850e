package com.alritro.meap.core.net.http.bigio.download;

import java.io.Serializable;

/**
 * 一条下载记录（断点续传用）
 */
public class NSMeapDownloadBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String url;
    private String fileName;
    /**
     * allSize and progress are int, so byte counts above Integer.MAX_VALUE (about 2 GiB) cannot be
     * held.
     */
    private int allSize;
    private int progress;
    private int rate;
    private int state;
    private String savePath;
    private String unZipPath;
    private long time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getAllSize() {
        return allSize;
    }

    public void setAllSize(int allSize) {
        this.allSize = allSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUnZipPath() {
        return unZipPath;
    }

    public void setUnZipPath(String unZipPath) {
        this.unZipPath = unZipPath;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
