package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserContact;

import org.parceler.Parcel;

/**
 * The ids of a UserContact.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UserContactVO extends EntityVO {
    public UserContact toUserContact() {
        return fill(new UserContact());
    }
}
