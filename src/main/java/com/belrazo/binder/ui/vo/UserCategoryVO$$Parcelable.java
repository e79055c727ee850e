/*
 * Carries a UserCategoryVO through an Android Parcel. writeToParcel writes a presence flag and,
 * when an object is set, its item id and object id strings. The Parcel constructor reads them back
 * in the same order. Android rebuilds instances through CREATOR, and getParcel hands back the
 * wrapped object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserCategoryVO$$Parcelable
    implements Parcelable, ParcelWrapper<UserCategoryVO>
{

    /**
     * The wrapped object; it is null when a null was wrapped or when the parcel carried the -1
     * flag.
     */
    private UserCategoryVO categoryVO;
    public static final CategoryParcelCreator CREATOR = new CategoryParcelCreator();

    public UserCategoryVO$$Parcelable(Parcel parcel)
    {
        UserCategoryVO usercategoryvo = null;
        // A -1 flag means a null was written and nothing follows it; any other value means the two
        // strings come next.
        if(parcel.readInt() != -1)
            usercategoryvo = readFromParcel(parcel);
        categoryVO = usercategoryvo;
    }

    public UserCategoryVO$$Parcelable(UserCategoryVO usercategoryvo)
    {
        categoryVO = usercategoryvo;
    }

    private UserCategoryVO readFromParcel(Parcel parcel)
    {
        UserCategoryVO usercategoryvo = new UserCategoryVO();
        // Reads must follow the order writeFields uses, item id then object id, or the two fields
        // come back swapped.
        usercategoryvo.setItemId(parcel.readString());
        usercategoryvo.setObjectId(parcel.readString());
        return usercategoryvo;
    }

    private void writeFields(UserCategoryVO usercategoryvo, Parcel parcel, int i)
    {
        parcel.writeString(usercategoryvo.getItemId());
        parcel.writeString(usercategoryvo.getObjectId());
    }

    public int describeContents()
    {
        return 0;
    }

    public UserCategoryVO getParcel()
    {
        return categoryVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        if(categoryVO == null)
            parcel.writeInt(-1);
        else
        {
            parcel.writeInt(1);
            writeFields(categoryVO, parcel, i);
        }
    }


    public static final class CategoryParcelCreator
        implements Parcelable.Creator<UserCategoryVO$$Parcelable>
    {

        @Override
        public UserCategoryVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserCategoryVO$$Parcelable(parcel);
        }

        @Override
        public UserCategoryVO$$Parcelable[] newArray(int i)
        {
            return new UserCategoryVO$$Parcelable[i];
        }
    }

}
