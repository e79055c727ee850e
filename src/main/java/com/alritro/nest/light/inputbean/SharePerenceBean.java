package com.alritro.nest.light.inputbean;

/**
 * JS sharePerence 参数: opt is set, get, remove or clear.
 */
public class SharePerenceBean {
    private String opt;
    private String key;
    /**
     * value matters only when opt is set.
     */
    private String value;

    public String getOpt() {
        return opt;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
