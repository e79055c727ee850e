package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupMember;

import org.parceler.Parcel;

/**
 * The ids of a BizGroupMember.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BizGroupMemberVO extends EntityVO {
    public BizGroupMember toBizGroupMember() {
        return fill(new BizGroupMember());
    }
}
