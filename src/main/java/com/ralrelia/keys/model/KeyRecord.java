/*
 * Base model for a stored key. The constructor fills every field, and subclasses fix the numeric
 * type through getType. The check methods either compare effectiveDate, an epoch-millisecond time,
 * with the current clock or inspect the SN code.
 */
package com.ralrelia.keys.model;

import android.text.TextUtils;

public abstract class KeyRecord {
    protected String key;
    protected String fid;
    /**
     * Every constructor call overwrites this initialiser. Because getType is abstract, this stored
     * value and the type a subclass reports can differ.
     */
    protected int type = 0;
    protected String name;
    protected String password;
    protected String mac;
    protected String snCode;
    protected long effectiveDate;

    public KeyRecord(String key, String fid, int type, String name, String password, String mac, String snCode,
                     long effectiveDate) {
        this.key = key;
        this.fid = fid;
        this.type = type;
        this.name = name;
        this.password = password;
        this.mac = mac;
        this.snCode = snCode;
        this.effectiveDate = effectiveDate;
    }

    public abstract int getType();

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getSnCode() {
        return snCode;
    }

    public String getKey() {
        return key;
    }

    /**
     * True only while the expiry is strictly in the future, so a record whose effectiveDate equals
     * the current millisecond already counts as invalid.
     */
    public boolean isValid(){
        return effectiveDate > System.currentTimeMillis();
    }

    /**
     * Ten days is 864,000,000 ms, which still fits in an int. After expiry the difference is
     * negative, so an expired record also reports true here.
     */
    public boolean isExpiringSoon(){
        //距到期不足十天
        return (effectiveDate - System.currentTimeMillis()) < 10*24*60*60*1000;
    }

    /**
     * A null or empty SN code fails. Otherwise the first character is read as one hex digit:
     * "8A3..." gives 8 and passes, while "3F..." gives 3 and fails. A first character outside 0-9
     * and A-F throws NumberFormatException.
     */
    public  boolean isSnCodeValid(){
        if(TextUtils.isEmpty(snCode))
            return false;
        else
            return Integer.parseInt(snCode.substring(0,1),16) >= 7;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("key:"+key);
        sb.append(",fid:"+fid);
        sb.append(",type:"+type);
        sb.append(",name:"+name);
        sb.append(",pwd:"+password);
        sb.append(",mac:"+mac);
        sb.append(",SNCode:"+snCode);
        sb.append(",effecDate:"+effectiveDate);
        return super.toString();
    }
}
