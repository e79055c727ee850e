/*
 * Holds SDK-wide settings as public static fields that are not final, so any caller can reassign
 * them: sandbox and production HTTPS and WebSocket hosts on port 443, a mail domain,
 * GROUP_BOARD_UNREAD_SUFFIX, a keyword and the CROSSDC_ENABLED flag.
 */
package com.belrazo.binder;

public class SDKConstant {

    public static String SANDBOX_BOARD_DOMAIN_URL = "https://sandbox.belrazo.com";
    public static String SANDBOX_BOARD_DOMAIN_WSS = "wss://sandbox.belrazo.com:443";

    public static String BOARD_DOMAIN_URL = "https://www.belrazo.com";
    public static String BOARD_DOMAIN_WSS = "wss://wss.belrazo.com:443";

    public static String BELRAZO_BINDER_EMAIL_DOMAIN = "belrazo.me";

    public static String GROUP_BOARD_UNREAD_SUFFIX = "Board_";

    public static String KEYWORD_BELRAZO = "belrazo";

    public static boolean CROSSDC_ENABLED = true;

}
