package com.alritro.nest.mine.bean;

/**
 * 我的 entry (filerList.Filer): type, icon (file id) and name.
 */
public class MineBean {
    /**
     * icon is a file id string. The fields have setters only.
     */
    private int type;
    private String icon;
    private String name;

    public void setType(int type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
