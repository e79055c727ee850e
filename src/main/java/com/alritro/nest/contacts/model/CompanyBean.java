package com.alritro.nest.contacts.model;

import java.io.Serializable;

/**
 * 企业（租户）：id、名称、地址、简介和logo的文件token；字段按同名的返回值填充
 */
public class CompanyBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * There are no setters. The fields are filled from same-named response values, so renaming one
     * breaks that match.
     */
    private String id;
    private String tenantName;
    private String tenantAddress;
    private String tenantDesc;
    private String logoToken;

    public String getId() {
        return id;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getTenantAddress() {
        return tenantAddress;
    }

    public String getTenantDesc() {
        return tenantDesc;
    }

    public String getLogoToken() {
        return logoToken;
    }
}
