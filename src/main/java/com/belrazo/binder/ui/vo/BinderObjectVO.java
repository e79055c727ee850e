package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderObject;

import org.parceler.Parcel;

/**
 * The ids of a BinderObject.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderObjectVO extends EntityVO {
    public BinderObject toBinderObject() {
        // Each call builds a new BinderObject from these ids.
        return fill(new BinderObject());
    }
}
