package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 用户的上下级关系（json 为 HierarchyBean 的 JSON）
 */
@Table(name = "HIERARCHY")
public class Hierarchy implements Serializable {
    /**
     * 序列化ID
     */
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * One row per userNID. json holds a HierarchyBean as JSON.
     */
    @Id(column = "userNID")
    private String userNID;
    private String json;

    public String getJson() {
        return json;
    }
}
