package com.alritro.stubs.door;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (part of the door server): issues door keys in the two formats that the door SDK reads.
 * A timed key is the hex DES cipher (see com.smart.ssm.util.DesJniDeviceUtil) of
 * {SN, MD (issue time, seconds), ED (valid days)} + "," + a nonce; a Wi-Fi key is
 * {SN, wifiPassword, effecDate (ms), regcode} with each character shifted by a random key's
 * characters, followed by that key and its length as one hex digit.
 */
public final class DoorKeys {
    private static final byte[] DES_KEY = "LLdoorK8".getBytes(StandardCharsets.US_ASCII);
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private DoorKeys() {
    }

    public static String timedKey(String sn, long issuedSeconds, int validDays) {
        try {
            JSONObject json = new JSONObject();
            json.put("SN", sn);
            json.put("MD", issuedSeconds);
            json.put("ED", validDays);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
            byte[] data = cipher.doFinal((json + "," + RANDOM.nextInt(1000000)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String wifiKey(String sn, String wifiPassword, long effectiveDate, String regcode) {
        JSONObject json = new JSONObject();
        try {
            json.put("SN", sn);
            json.put("wifiPassword", wifiPassword);
            json.put("effecDate", String.valueOf(effectiveDate));
            json.put("regcode", regcode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String text = json.toString();
        int keyLength = 8 + RANDOM.nextInt(8);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < keyLength; i++) {
            key.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            out.append((char) (text.charAt(i) + key.charAt(i % keyLength)));
        }
        return out.append(key).append(Integer.toHexString(keyLength)).toString();
    }
}
