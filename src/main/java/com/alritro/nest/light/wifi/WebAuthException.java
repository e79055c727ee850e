package com.alritro.nest.light.wifi;

/**
 * Carries only a numeric code, and the message is always empty, so callers read getCode.
 */
public class WebAuthException extends Exception {

    int code;

    public WebAuthException(int code) {
        super("");
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
