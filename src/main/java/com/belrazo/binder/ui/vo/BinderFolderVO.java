package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

import org.parceler.Parcel;

/**
 * The ids of a BinderFolder.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderFolderVO extends EntityVO {
    public BinderFolder toBinderFolder() {
        // Each call builds a new BinderFolder from these ids.
        return fill(new BinderFolder());
    }
}
