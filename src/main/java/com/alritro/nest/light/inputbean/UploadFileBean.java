package com.alritro.nest.light.inputbean;

/**
 * JS uploadFile 参数: the file, its shown name and the JS handler told of progress.
 */
public class UploadFileBean {
    private String filePath;
    private String fileName;
    /**
     * uploadCallBack holds the name of the JS handler that receives progress reports.
     */
    private String uploadCallBack;

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUploadCallBack() {
        return uploadCallBack;
    }
}
