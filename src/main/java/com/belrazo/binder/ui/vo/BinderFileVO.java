package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;

import org.parceler.Parcel;

/**
 * The ids of a BinderFile.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderFileVO extends EntityVO {
    public BinderFile toBinderFile() {
        return fill(new BinderFile());
    }
}
