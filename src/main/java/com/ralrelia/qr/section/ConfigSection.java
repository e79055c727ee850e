/*
 * Builds the configuration segment of the QR payload as one string in content. It holds a flag
 * character from the three codes, the last 12 SN characters, then time, count, level, two
 * parameters and the service code, ended by "FFFF". The lock-info constructor delegates to the
 * main one with paramA fixed at 0.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.Logger2;
import com.ralrelia.keys.model.LockInfo;
import com.ralrelia.qr.util.CodeFormatter;
import com.ralrelia.qr.util.DeviceInfoHolder;

public class ConfigSection extends Section {

    private int lockState = 0;
    private String timeCode;
    private String countCode;
    private String levelCode;
    private String serviceCode;
    private String colorCode = "FFFFFF";
    private String paramA;
    private String paramB;
    private String serialNumber;
    private int codeA;
    private int codeB;
    private int sectionType = 1;
    private int codeC;
    private String suffix = "FFFF";//一个分区结束符

    public ConfigSection(int codeA, int codeB, int codeC, String serialNumber, long createDate, int validCount, int deviceLevel, int paramA, int paramB){
        this.codeA = codeA;
        this.codeB = codeB;
        this.codeC = codeC;
        this.serialNumber = serialNumber;
        // Dividing createDate by 60000 turns milliseconds into whole minutes before the value is
        // encoded with width argument 7.
        this.timeCode = CodeFormatter.toFixedCode(createDate/60000, 7);
        this.countCode = CodeFormatter.toFixedCode(validCount, 3);
        this.levelCode = CodeFormatter.toFixedCode(deviceLevel, 2);
        // The service code comes from the shared DeviceInfoHolder singleton, not from the
        // constructor arguments.
        this.serviceCode = CodeFormatter.toFixedCode(DeviceInfoHolder.getInstance().getServiceCode(), 11);
        this.paramA = CodeFormatter.toFixedCode(paramA, 1);
        this.paramB = CodeFormatter.toFixedCode(paramB, 1);
        // The leading "0" string makes the three ints join as text instead of being added. Each
        // code must be 0 or 1: codes 1,0,1 give "0101", which parses in base 2 as 5, and any other
        // digit throws NumberFormatException. The serial needs at least 12 characters, or
        // substring throws.
        content = CodeFormatter.toFixedCode(Integer.valueOf("0" + this.codeA + this.codeB + this.codeC, 2), 1) +
                this.serialNumber.substring(this.serialNumber.length()-12) + this.timeCode + this.countCode
                + this.levelCode + this.paramA +this.paramB + this.serviceCode + this.suffix;
        Logger2.log("ConfigSection.content=" + content);
        Logger2.log("ConfigSection.len=" + len);
        // len is set only after content is complete, so it holds the full segment length including
        // the terminator.
        len = content.length();
    }

    public ConfigSection(LockInfo lockInfo, String snCode){
        this(lockInfo.getCodeA(), lockInfo.getCodeB(), lockInfo.getCodeC(), snCode, lockInfo.getCreateDate(), lockInfo.getValidCount(), lockInfo.getDeviceLevel(), 0, lockInfo.getParamB());
    }
}
