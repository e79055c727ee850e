package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * The ids of a BinderPage.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderPageVO extends EntityVO {
}
