package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 用户所在公司（租户）
 */
@Table(name = "COMPANY")
public class Company implements Serializable {
    /**
     * 序列化ID
     */
    @Transient
    private static final long serialVersionUID = 1L;
    @Id(column = "companyId")
    private String companyId;
    private String companyAlias;
    private String companyName;
    private String companyPhone;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyAlias() {
        return companyAlias;
    }

    public void setCompanyAlias(String companyAlias) {
        this.companyAlias = companyAlias;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }
}
