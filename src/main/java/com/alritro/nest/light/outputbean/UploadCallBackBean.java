package com.alritro.nest.light.outputbean;

/**
 * 上传进度
 */
public class UploadCallBackBean {
    private String filePath;
    private String fileName;
    /**
     * progress is a float, so fractional progress is kept.
     */
    private float progress;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
