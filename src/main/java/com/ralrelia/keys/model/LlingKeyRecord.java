/*
 * Key record built from a KeyInfo plus a key, password, expiry and token supplied separately. The
 * name gets an "LLING" prefix, and getType always reports 2, while the base class still stores the
 * KeyInfo's own type.
 */
package com.ralrelia.keys.model;

import android.text.TextUtils;

public class LlingKeyRecord extends KeyRecord {
    private final int keyType;

    private String token;

    public LlingKeyRecord(KeyInfo keyInfo, String key, String password, long effectiveDate, String token) {
        super(key, keyInfo.getFid(), keyInfo.getType(), "LLING" + keyInfo.getName(),password, keyInfo.getMac(), keyInfo.getSnCode(), effectiveDate);
        keyType = 2;
        this.token = token;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Behaves exactly like the inherited check; the token plays no part in it.
     */
    @Override
    public boolean isValid() {
        return effectiveDate > System.currentTimeMillis();
    }

    @Override
    public boolean isExpiringSoon() {
        //距到期不足十天
        return (effectiveDate - System.currentTimeMillis()) < 10 * 24 * 60 * 60 * 1000;
    }

    @Override
    public boolean isSnCodeValid() {
        if (TextUtils.isEmpty(snCode))
            return false;
        else
            return Integer.parseInt(snCode.substring(0, 1), 16) >= 7;
    }
}
