package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BizGroupUnitVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BizGroupUnitVO$$Parcelable extends EntityVOParcel<BizGroupUnitVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BizGroupUnitVO.
     */
    public static final Creator<BizGroupUnitVO$$Parcelable> CREATOR = creator(BizGroupUnitVO$$Parcelable::new, BizGroupUnitVO$$Parcelable[]::new);

    public BizGroupUnitVO$$Parcelable(Parcel parcel) {
        super(parcel, new BizGroupUnitVO());
    }

    public BizGroupUnitVO$$Parcelable(BizGroupUnitVO value) {
        super(value);
    }
}
