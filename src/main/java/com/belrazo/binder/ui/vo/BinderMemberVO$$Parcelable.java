package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BinderMemberVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BinderMemberVO$$Parcelable extends EntityVOParcel<BinderMemberVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BinderMemberVO.
     */
    public static final Creator<BinderMemberVO$$Parcelable> CREATOR = creator(BinderMemberVO$$Parcelable::new, BinderMemberVO$$Parcelable[]::new);

    public BinderMemberVO$$Parcelable(Parcel parcel) {
        super(parcel, new BinderMemberVO());
    }

    public BinderMemberVO$$Parcelable(BinderMemberVO value) {
        super(value);
    }
}
