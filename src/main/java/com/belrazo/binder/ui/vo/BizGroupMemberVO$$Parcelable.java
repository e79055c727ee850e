package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BizGroupMemberVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BizGroupMemberVO$$Parcelable extends EntityVOParcel<BizGroupMemberVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BizGroupMemberVO.
     */
    public static final Creator<BizGroupMemberVO$$Parcelable> CREATOR = creator(BizGroupMemberVO$$Parcelable::new, BizGroupMemberVO$$Parcelable[]::new);

    public BizGroupMemberVO$$Parcelable(Parcel parcel) {
        super(parcel, new BizGroupMemberVO());
    }

    public BizGroupMemberVO$$Parcelable(BizGroupMemberVO value) {
        super(value);
    }
}
