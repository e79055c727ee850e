/*
 * Writes environment settings into the shared static fields of SDKConstant, choosing test or
 * production values by a flag. Callers get the single instance through getInstance, and only a
 * call to init applies the values.
 */
package com.obvivex.betalksdk;

import com.belrazo.binder.SDKConstant;

public class BTSDKConstant {
    private static BTSDKConstant INSTANCE = null;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static BTSDKConstant getInstance() {
        if (INSTANCE == null) {
            synchronized (BTSDKConstant.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BTSDKConstant();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A false flag overwrites the sandbox URL fields, while true overwrites the non-sandbox ones.
     * Both branches set the email domain and set cross-DC to false.
     */
    public void init(boolean bReleaseVersion) {
        if (!bReleaseVersion) {
            SDKConstant.SANDBOX_BOARD_DOMAIN_URL = "https://web.test.example";
            SDKConstant.SANDBOX_BOARD_DOMAIN_WSS = "wss://wss.test.example:443";
            SDKConstant.BELRAZO_BINDER_EMAIL_DOMAIN = "mail.test.example";
            SDKConstant.CROSSDC_ENABLED = false;
        } else {
            SDKConstant.BOARD_DOMAIN_URL = "https://web.prod.example";
            SDKConstant.BOARD_DOMAIN_WSS = "wss://wss.prod.example:443";
            SDKConstant.BELRAZO_BINDER_EMAIL_DOMAIN = "mail.prod.example";
            SDKConstant.CROSSDC_ENABLED = false;
        }
    }
}
