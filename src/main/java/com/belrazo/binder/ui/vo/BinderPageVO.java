package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

import org.parceler.Parcel;

/**
 * The ids of a BinderPage.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderPageVO extends EntityVO {
    public BinderPage toBinderPage() {
        return fill(new BinderPage());
    }
}
