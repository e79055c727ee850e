/*
 * Lets a UserObjectVO be passed through an Android Parcel by wrapping it. Writing puts an int
 * marker first, 1 for an object or -1 for null, followed for an object by its item id and object
 * id. Reading checks the marker and rebuilds a fresh object from those strings. The Parcel
 * constructor and writeToParcel must agree on this layout.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserObjectVO$$Parcelable
    implements Parcelable, ParcelWrapper<UserObjectVO>
{

    private UserObjectVO objectVO;
    public static final ObjectParcelCreator CREATOR = new ObjectParcelCreator();

    public UserObjectVO$$Parcelable(Parcel parcel)
    {
        UserObjectVO userobjectvo = null;
        // Any marker other than -1 is taken as present, so two strings must follow it in the
        // parcel.
        if(parcel.readInt() != -1)
            userobjectvo = readFromParcel(parcel);
        objectVO = userobjectvo;
    }

    public UserObjectVO$$Parcelable(UserObjectVO userobjectvo)
    {
        objectVO = userobjectvo;
    }

    private UserObjectVO readFromParcel(Parcel parcel)
    {
        // Builds a new instance and fills it through setters; a field written as a null string
        // comes back as null.
        UserObjectVO userobjectvo = new UserObjectVO();
        userobjectvo.setItemId(parcel.readString());
        userobjectvo.setObjectId(parcel.readString());
        return userobjectvo;
    }

    private void writeFields(UserObjectVO userobjectvo, Parcel parcel, int i)
    {
        parcel.writeString(userobjectvo.getItemId());
        parcel.writeString(userobjectvo.getObjectId());
    }

    public int describeContents()
    {
        return 0;
    }

    public UserObjectVO getParcel()
    {
        return objectVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        if(objectVO == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeFields(objectVO, parcel, i);
        }
    }


    public static final class ObjectParcelCreator
        implements Parcelable.Creator<UserObjectVO$$Parcelable>
    {

        @Override
        public UserObjectVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserObjectVO$$Parcelable(parcel);
        }

        @Override
        public UserObjectVO$$Parcelable[] newArray(int i)
        {
            return new UserObjectVO$$Parcelable[i];
        }
    }

}
