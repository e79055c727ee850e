/*
 * Serializes a UserContactVO into an Android Parcel and restores it. A leading int marks whether
 * an object follows, and then its item id and object id are written as strings. The Parcel
 * constructor reads that int and, unless it is -1, rebuilds a new UserContactVO from the two
 * strings in the same order. CREATOR is what Android calls to recreate the wrapper.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserContactVO$$Parcelable
    implements Parcelable, ParcelWrapper<UserContactVO>
{

    private UserContactVO contactVO;
    public static final ContactParcelCreator CREATOR = new ContactParcelCreator();

    public UserContactVO$$Parcelable(Parcel parcel)
    {
        UserContactVO usercontactvo = null;
        if(parcel.readInt() != -1)
            usercontactvo = readFromParcel(parcel);
        contactVO = usercontactvo;
    }

    public UserContactVO$$Parcelable(UserContactVO usercontactvo)
    {
        contactVO = usercontactvo;
    }

    private UserContactVO readFromParcel(Parcel parcel)
    {
        UserContactVO usercontactvo = new UserContactVO();
        usercontactvo.setItemId(parcel.readString());
        usercontactvo.setObjectId(parcel.readString());
        return usercontactvo;
    }

    private void writeFields(UserContactVO usercontactvo, Parcel parcel, int i)
    {
        // The order of these writes fixes the order in which readFromParcel must read the strings
        // back.
        parcel.writeString(usercontactvo.getItemId());
        parcel.writeString(usercontactvo.getObjectId());
    }

    public int describeContents()
    {
        return 0;
    }

    public UserContactVO getParcel()
    {
        return contactVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // Null is encoded as the -1 marker alone, so the reading constructor yields a wrapper
        // whose getParcel returns null.
        if(contactVO == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeFields(contactVO, parcel, i);
        }
    }


    public static final class ContactParcelCreator
        implements Parcelable.Creator<UserContactVO$$Parcelable>
    {

        @Override
        public UserContactVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserContactVO$$Parcelable(parcel);
        }

        @Override
        public UserContactVO$$Parcelable[] newArray(int i)
        {
            return new UserContactVO$$Parcelable[i];
        }
    }

}
