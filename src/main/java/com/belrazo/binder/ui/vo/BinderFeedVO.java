package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

import org.parceler.Parcel;

/**
 * The ids of a BinderFeed.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderFeedVO extends EntityVO {
    public BinderFeed toBinderFeed() {
        // Each call builds a new BinderFeed from these ids.
        return fill(new BinderFeed());
    }
}
