package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserObject;

import org.parceler.Parcel;

/**
 * The ids of a UserObject.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UserObjectVO extends EntityVO {
    /**
     * Builds a new UserObject that holds only the two ids carried here.
     */
    public UserObject toUserObject() {
        return fill(new UserObject());
    }
}
