package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BinderObjectVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BinderObjectVO$$Parcelable extends EntityVOParcel<BinderObjectVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BinderObjectVO.
     */
    public static final Creator<BinderObjectVO$$Parcelable> CREATOR = creator(BinderObjectVO$$Parcelable::new, BinderObjectVO$$Parcelable[]::new);

    public BinderObjectVO$$Parcelable(Parcel parcel) {
        super(parcel, new BinderObjectVO());
    }

    public BinderObjectVO$$Parcelable(BinderObjectVO value) {
        super(value);
    }
}
