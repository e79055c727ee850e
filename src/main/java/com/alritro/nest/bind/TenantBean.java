package com.alritro.nest.bind;

import java.io.Serializable;

/**
 * 租户 (SysTenant): status "1" is a tenant that can be bound.
 */
public class TenantBean implements Serializable {
    /**
     * tenantId is the value bindTenantDevice sends to bind this device.
     */
    private String tenantId;
    private String tenantName;
    private String tenantContact;
    /**
     * Kept as a string. Compare it with "1" using equals.
     */
    private String status;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantContact() {
        return tenantContact;
    }

    public void setTenantContact(String tenantContact) {
        this.tenantContact = tenantContact;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
