package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import org.parceler.Parcel;

/**
 * The ids of a UserBinder.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UserBinderVO extends EntityVO {
    /**
     * Builds a new UserBinder that holds only the two ids carried here.
     */
    public UserBinder toUserBinder() {
        return fill(new UserBinder());
    }
}
