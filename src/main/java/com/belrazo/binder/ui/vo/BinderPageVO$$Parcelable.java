package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BinderPageVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BinderPageVO$$Parcelable extends EntityVOParcel<BinderPageVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BinderPageVO.
     */
    public static final Creator<BinderPageVO$$Parcelable> CREATOR = creator(BinderPageVO$$Parcelable::new, BinderPageVO$$Parcelable[]::new);

    public BinderPageVO$$Parcelable(Parcel parcel) {
        super(parcel, new BinderPageVO());
    }

    public BinderPageVO$$Parcelable(BinderPageVO value) {
        super(value);
    }
}
