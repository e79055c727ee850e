package com.ralrelia.keys.model;

/**门禁二维码的锁参数*/
public class LockInfo {
    private String headerData;
    /**
     * codeA to codeC stay 0 and the three extras stay empty strings, because no member changes
     * them after construction.
     */
    private int codeA;
    private int codeB;
    private int codeC;
    /**
     * Stamped in epoch milliseconds when the object is constructed.
     */
    private long createDate;
    private int validCount;
    private int deviceLevel;
    private int paramB;
    private String encryptKey;
    private String firstExtra = "";
    private String secondExtra = "";
    private String thirdExtra = "";

    /**
     * The constructor takes every value as given and does no range checks.
     */
    public LockInfo(String headerData, int validCount, int deviceLevel, int paramB, String encryptKey) {
        this.headerData = headerData;
        this.validCount = validCount;
        this.deviceLevel = deviceLevel;
        this.paramB = paramB;
        this.encryptKey = encryptKey;
        this.createDate = System.currentTimeMillis();
    }

    public String getHeaderData() {
        return headerData;
    }

    public int getCodeA() {
        return codeA;
    }

    public int getCodeB() {
        return codeB;
    }

    public int getCodeC() {
        return codeC;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getValidCount() {
        return validCount;
    }

    public int getDeviceLevel() {
        return deviceLevel;
    }

    public int getParamB() {
        return paramB;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public String getFirstExtra() {
        return firstExtra;
    }

    public String getSecondExtra() {
        return secondExtra;
    }

    public String getThirdExtra() {
        return thirdExtra;
    }
}
