package com.alritro.nest.home.bean;

import java.util.List;

/**
 * 首页分区: a title with its upper and lower tile grids.
 */
public class ParkServiceBean {
    public String title;
    /**
     * Both grids hold the same tile type. Either one stays null until it is set.
     */
    public List<ParkServiceTopBean> topBeens;
    public List<ParkServiceTopBean> bottomBeens;
}
