package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserCategory;

import org.parceler.Parcel;

/**
 * The ids of a UserCategory.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UserCategoryVO extends EntityVO {
    /**
     * Builds a new UserCategory that holds only the two ids carried here.
     */
    public UserCategory toUserCategory() {
        return fill(new UserCategory());
    }
}
