package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BinderFeedVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BinderFeedVO$$Parcelable extends EntityVOParcel<BinderFeedVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BinderFeedVO.
     */
    public static final Creator<BinderFeedVO$$Parcelable> CREATOR = creator(BinderFeedVO$$Parcelable::new, BinderFeedVO$$Parcelable[]::new);

    public BinderFeedVO$$Parcelable(Parcel parcel) {
        super(parcel, new BinderFeedVO());
    }

    public BinderFeedVO$$Parcelable(BinderFeedVO value) {
        super(value);
    }
}
