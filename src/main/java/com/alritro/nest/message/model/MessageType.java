package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * A company message category, saved as new cmsType values arrive.
 */
@Table(name = "RMADMessageTypeModel")
public class MessageType implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * cmsTypeId is the primary key, so each category id holds one row with its cmsType label.
     */
    @Id(column = "cmsTypeId")
    private String cmsTypeId;
    @Column(column = "cmsType")
    private String cmsType;

    public void setCmsTypeId(String cmsTypeId) {
        this.cmsTypeId = cmsTypeId;
    }

    public void setCmsType(String cmsType) {
        this.cmsType = cmsType;
    }
}
