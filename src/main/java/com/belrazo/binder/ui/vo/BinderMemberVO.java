package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

import org.parceler.Parcel;

/**
 * The ids of a BinderMember.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderMemberVO extends EntityVO {
    public BinderMember toBinderMember() {
        // Each call builds a new BinderMember from these ids.
        return fill(new BinderMember());
    }
}
