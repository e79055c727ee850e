package com.alritro.nest.login.model;

/**
 * 用户安全策略 (UserSecurityStrategy): passwordStrategy is high, middle or low.
 */
public class UserSecurityStrategyBean {
    /**
     * Kept as the response gives it. UserSecurityStrategyJson leaves it null when the response has
     * no such value.
     */
    private String passwordStrategy;
    private String code;
    private String agencyCode;

    public String getPasswordStrategy() {
        return passwordStrategy;
    }

    public void setPasswordStrategy(String passwordStrategy) {
        this.passwordStrategy = passwordStrategy;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }
}
