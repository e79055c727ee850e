package com.belrazo.isdk.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC signatures in Base64, for the native core's request signing.
 */
public class CryptoUtil {
    public static String hmac_sha256_base64(String baseString, String signingKey) {
        return hmac("HmacSHA256", baseString, signingKey);
    }

    public static String hmac_sha1_base64(String baseString, String signingKey) {
        return hmac("HmacSHA1", baseString, signingKey);
    }

    /**
     * Any failure, including a null argument, is logged and returns null, so callers must check
     * for null.
     */
    private static String hmac(String algorithm, String baseString, String signingKey) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(signingKey.getBytes("UTF-8"), algorithm));
            // NO_WRAP keeps the signature on one line, with no line breaks inside it.
            return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("CryptoUtil", "hmac failed: " + e);
            return null;
        }
    }
}
