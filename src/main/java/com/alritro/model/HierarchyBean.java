package com.alritro.model;

import java.util.List;

import java.io.Serializable;

/**
 * 上下级关系（Hierarchy.json 的内容）：上级、同级和下级的用户 id
 */
public class HierarchyBean implements Serializable {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;
    private String leader;
    /**
     * These lists are null, not empty, until set, and the getters return the stored list itself.
     */
    private List<String> sibling;
    private List<String> subordinates;

    public String getLeader() {
        return leader;
    }

    public List<String> getSibling() {
        return sibling;
    }

    public List<String> getSubordinates() {
        return subordinates;
    }
}
