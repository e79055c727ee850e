/*
 * Packs a UserTeamVO into an Android Parcel and unpacks it again through the CREATOR. The layout
 * is an int flag followed, only when the wrapped object is non-null, by the item id and object id
 * strings. The Parcel constructor mirrors this layout and leaves teamVO null on a -1 flag.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserTeamVO$$Parcelable
    implements Parcelable, ParcelWrapper<UserTeamVO>
{

    private UserTeamVO teamVO;
    public static final TeamParcelCreator CREATOR = new TeamParcelCreator();

    public UserTeamVO$$Parcelable(Parcel parcel)
    {
        UserTeamVO userteamvo = null;
        if(parcel.readInt() != -1)
            userteamvo = readFromParcel(parcel);
        teamVO = userteamvo;
    }

    public UserTeamVO$$Parcelable(UserTeamVO userteamvo)
    {
        teamVO = userteamvo;
    }

    private UserTeamVO readFromParcel(Parcel parcel)
    {
        UserTeamVO userteamvo = new UserTeamVO();
        userteamvo.setItemId(parcel.readString());
        userteamvo.setObjectId(parcel.readString());
        return userteamvo;
    }

    private void writeFields(UserTeamVO userteamvo, Parcel parcel, int i)
    {
        parcel.writeString(userteamvo.getItemId());
        parcel.writeString(userteamvo.getObjectId());
    }

    public int describeContents()
    {
        return 0;
    }

    public UserTeamVO getParcel()
    {
        return teamVO;
    }

    /**
     * Writes 1 before the fields for a present object and a lone -1 for null. For a team with item
     * id a and object id b, the parcel holds 1, a, b.
     */
    public void writeToParcel(Parcel parcel, int i)
    {
        if(teamVO == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeFields(teamVO, parcel, i);
        }
    }


    /**
     * Android uses createFromParcel to rebuild a wrapper and newArray to size arrays of wrappers.
     */
    public static final class TeamParcelCreator
        implements Parcelable.Creator<UserTeamVO$$Parcelable>
    {

        @Override
        public UserTeamVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserTeamVO$$Parcelable(parcel);
        }

        @Override
        public UserTeamVO$$Parcelable[] newArray(int i)
        {
            return new UserTeamVO$$Parcelable[i];
        }
    }

}
