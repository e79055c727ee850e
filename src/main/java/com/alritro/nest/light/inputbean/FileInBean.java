package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * Plain public fields; fileSize is a long so sizes above 2^31 - 1 bytes (about 2 GB) fit.
 */
public class FileInBean implements Serializable {
    public String fileToken;
    public long fileSize;
    public String fileName;
}
