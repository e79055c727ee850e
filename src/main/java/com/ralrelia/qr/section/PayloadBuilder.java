/*
 * Assembles the QR payload for a lock. The first key record gives the SN for the config section
 * and the base for the device-auth section, which encodes the remaining records. The header,
 * config, auth and extra contents are joined, padded with '0' to a multiple of 8 and encrypted
 * with the lock's key, and the key is appended to the result.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.Logger2;
import com.talvelio.ddkm.LKeeloq.LKeeloqUtils;
import com.ralrelia.keys.model.KeyRecord;
import com.ralrelia.keys.model.LockInfo;

import java.util.List;

public class PayloadBuilder {
    private HeaderSection header;
    private ConfigSection configSection;
    private DeviceAuthSection authSection;
    private ExtraSection extraSection;
    private ExpirySection expirySection;
    private String data;
    private String encryptedData;

    public PayloadBuilder(LockInfo lockInfo, List<KeyRecord> records){
        header = new HeaderSection(lockInfo.getHeaderData());
        // An empty list throws IndexOutOfBoundsException. remove changes the caller's list, so
        // afterwards it lacks this entry, and an unmodifiable list throws
        // UnsupportedOperationException.
        KeyRecord first = records.get(0);
        records.remove(first);
        configSection = new ConfigSection(lockInfo, first.getSnCode());
        authSection = new DeviceAuthSection(first.getSnCode(),records);
        extraSection = new ExtraSection(lockInfo.getFirstExtra(), lockInfo.getSecondExtra(), lockInfo.getThirdExtra());
        expirySection = new ExpirySection(lockInfo.getEncryptKey());

        StringBuilder builder = new StringBuilder();
        builder.append(header.getContent());
        builder.append(configSection.getContent());
        builder.append(authSection.getContent());
        builder.append(extraSection.getContent());

        //补齐8余数
        while (builder.toString().length()%8 != 0) {
            builder.append("0");
        }
        data = builder.toString();
        Logger2.log("data = " + data);

        //加密
        byte[] cipherText = new byte[1024];
        // data.length() is passed as the input length, which equals the byte count only for
        // single-byte characters. Only the first cipherLen bytes of the 1024-byte buffer are
        // turned back into text, using the default charset.
        int cipherLen = LKeeloqUtils.encrypt(data.getBytes(), data.length(), lockInfo.getEncryptKey().getBytes(), cipherText);
        String encode = new String(cipherText, 0, cipherLen);
        encryptedData = encode + lockInfo.getEncryptKey();
    }

    /**
     * Returns the value fixed in the constructor and logs it on each call.
     */
    public String getEncryptData(){
        Logger2.log("getEncryptData=" + encryptedData);
        return encryptedData;
    }
}
