package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BinderFolderVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BinderFolderVO$$Parcelable extends EntityVOParcel<BinderFolderVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BinderFolderVO.
     */
    public static final Creator<BinderFolderVO$$Parcelable> CREATOR = creator(BinderFolderVO$$Parcelable::new, BinderFolderVO$$Parcelable[]::new);

    public BinderFolderVO$$Parcelable(Parcel parcel) {
        super(parcel, new BinderFolderVO());
    }

    public BinderFolderVO$$Parcelable(BinderFolderVO value) {
        super(value);
    }
}
