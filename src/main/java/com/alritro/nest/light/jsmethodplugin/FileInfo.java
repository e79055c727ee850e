package com.alritro.nest.light.jsmethodplugin;

/**
 * JS getInfo 结果: a file's size in bytes and MIME type.
 */
public class FileInfo {
    /**
     * size is in bytes; type is a MIME type such as image/png.
     */
    public long size;
    public String type;

    public FileInfo(long size, String type) {
        this.size = size;
        this.type = type;
    }
}
