package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import org.parceler.Parcel;

/**
 * The ids of a BizGroupUnit.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BizGroupUnitVO extends EntityVO {
    /**
     * Builds a new BizGroupUnit that holds only the two ids carried here.
     */
    public BizGroupUnit toBizGroupUnit() {
        return fill(new BizGroupUnit());
    }
}
