package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * The ids of a BizGroupMember.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BizGroupMemberVO extends EntityVO {
}
