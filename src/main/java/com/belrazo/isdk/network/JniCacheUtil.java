/*
 * Static helpers that return a Base64-encoded HMAC-SHA256 or HMAC-SHA1 signature of a base string
 * under a signing key, passing both arguments unchanged to CryptoUtil.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.util.CryptoUtil;

/**
 * Helper class used to communicate with native library.
 */
public class JniCacheUtil {

    public static String hmac_sha256_base64(String baseString, String signingKey){
        return CryptoUtil.hmac_sha256_base64(baseString, signingKey);

    }

    public static String hmac_sha1_base64(String baseString, String signingKey) {
        return CryptoUtil.hmac_sha1_base64(baseString, signingKey);
    }

}
