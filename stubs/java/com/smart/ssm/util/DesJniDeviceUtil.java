package com.smart.ssm.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the door SDK's native DES helper (its library is not available here): plain Java
 * DES (ECB, PKCS5 padding) over a hex-encoded key, with this stand-in's own 8-byte key. The door
 * server stand-in (com.alritro.stubs.door) issues its keys with the same cipher. Called member only.
 */
public class DesJniDeviceUtil {
    static final byte[] DES_KEY = "LLdoorK8".getBytes(StandardCharsets.US_ASCII);

    /** Decodes a hex key; answers "" when it is no key of this cipher. */
    public static String decode(String code) {
        try {
            byte[] data = new byte[code.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
