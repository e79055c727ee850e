package com.alritro.nest.light.inputbean;

/**
 * JS openAPIRequest 的附件: the request parameter it goes under, and the file.
 */
public class OpenApiFile {
    public String fileName;
    /**
     * Public fields with no defaults: each stays null until it is set.
     */
    public String filePath;
    public String fileParamName;
}
