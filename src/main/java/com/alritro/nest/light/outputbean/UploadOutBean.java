package com.alritro.nest.light.outputbean;

/**
 * 上传结果
 */
public class UploadOutBean {
    private String filePath;
    /**
     * fileToken names the uploaded file in the file centre; filePath is the local file it came
     * from.
     */
    private String fileToken;
    private long fileSize;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
