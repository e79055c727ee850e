package com.belrazo.binder.ui.vo;

import android.os.Parcel;

/**
 * Wraps a BinderTodoVO for Parcel transport: its item id and object id (see EntityVOParcel).
 */
public class BinderTodoVO$$Parcelable extends EntityVOParcel<BinderTodoVO> {
    /**
     * Android finds this field by the name CREATOR; the Parcel constructor restores into a fresh
     * BinderTodoVO.
     */
    public static final Creator<BinderTodoVO$$Parcelable> CREATOR = creator(BinderTodoVO$$Parcelable::new, BinderTodoVO$$Parcelable[]::new);

    public BinderTodoVO$$Parcelable(Parcel parcel) {
        super(parcel, new BinderTodoVO());
    }

    public BinderTodoVO$$Parcelable(BinderTodoVO value) {
        super(value);
    }
}
