package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserTeam;

import org.parceler.Parcel;

/**
 * The ids of a UserTeam.
 */
@Parcel(Parcel.Serialization.BEAN)
public class UserTeamVO extends EntityVO {
    public UserTeam toUserTeam() {
        return fill(new UserTeam());
    }
}
