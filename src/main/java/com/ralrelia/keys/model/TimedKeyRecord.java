/*
 * Key record whose expiry is a start time moved by validDate through CodeFormatter.offsetDate. Its
 * password is the SN code with the first character dropped and the rest reversed, and getType
 * always reports 3.
 */
package com.ralrelia.keys.model;

import com.ralrelia.qr.util.CodeFormatter;

import java.util.Date;

public class TimedKeyRecord extends KeyRecord {
    private final int keyType;

    public TimedKeyRecord(String key, KeyInfo keyInfo, long currentTime, int validDate) {
        super(key, keyInfo.getFid(), keyInfo.getType(),
                "LL" + keyInfo.getName(), TimedKeyRecord.reverseTail(keyInfo.getSnCode()), keyInfo.getMac(), keyInfo.getSnCode(),
                CodeFormatter.offsetDate(new Date(currentTime), validDate).getTime());
        keyType = 3;
        this.key = key;
    }

    // Reverses every character after the first one
    private static String reverseTail(String originalSNCode) {
        // For "7ABC" the loop inserts A, then B, then C at position 0, giving "CBA". A null SN
        // code throws NullPointerException.
        final StringBuffer sb = new StringBuffer();
        for (int i = 1; i < originalSNCode.length(); i++) {
            sb.insert(0, originalSNCode.substring(i, i + 1));
        }
        return sb.toString();
    }

    @Override
    public int getType() {
        return 3;
    }
}
