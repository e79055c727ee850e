package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * The ids of a BinderFile.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderFileVO extends EntityVO {
}
