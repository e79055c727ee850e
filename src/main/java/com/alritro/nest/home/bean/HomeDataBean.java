package com.alritro.nest.home.bean;

/**
 * 首页列表项: type is one of HomeAdapter's TYPE_ constants, object its data.
 */
public class HomeDataBean {
    public int type;
    /**
     * The class of object depends on type, so check type before casting object.
     */
    public Object object;
}
