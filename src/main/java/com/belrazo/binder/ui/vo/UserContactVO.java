package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * The ids of a UserContact.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UserContactVO extends EntityVO {
}
