package com.alritro.nest.light.inputbean;

/**
 * JS showUserInfoById 参数
 */
public class ShowUserInfoBean {
    /**
     * Null when the call gives no user id.
     */
    private String userID;

    public String getUserID() {
        return userID;
    }
}
