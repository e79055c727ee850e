package com.alritro.nest.home.bean;

import java.io.Serializable;

/**
 * 园区办公 entry: built in (resId set) or from the server (icon file name, resId -1).
 */
public class ParkOfficeBean implements Serializable {
    public String id;
    public String name;
    public String icon;
    /**
     * -1 means there is no built-in drawable, so the server's icon file is used.
     */
    public int resId = -1;
}
