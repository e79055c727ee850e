package com.alritro.nest.light.outputbean;

/**
 * 下载结果
 */
public class DownloadOutBean {
    private String filePath;

    /**
     * filePath is where the downloaded file ended up.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
