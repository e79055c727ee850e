package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BinderFileVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BinderFileVO$$Parcelable extends EntityVOParcel<BinderFileVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BinderFileVO.
     */
    public static final Creator<BinderFileVO$$Parcelable> CREATOR = creator(BinderFileVO$$Parcelable::new, BinderFileVO$$Parcelable[]::new);

    public BinderFileVO$$Parcelable(Parcel parcel) {
        super(parcel, new BinderFileVO());
    }

    public BinderFileVO$$Parcelable(BinderFileVO value) {
        super(value);
    }
}
