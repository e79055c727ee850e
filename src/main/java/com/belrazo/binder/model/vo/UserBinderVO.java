package com.belrazo.binder.model.vo;

/**
 * What a new binder is created from: its topic.
 */
public class UserBinderVO {
    /**
     * Public and unchecked: a null or empty topic is not rejected here.
     */
    public String mTopic;
}
