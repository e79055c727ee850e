/*
 * Parcelable value holding two string ids, id and objectId. writeToParcel writes id then objectId,
 * and the Parcel constructor reads them back in that order.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class CoreFileVO implements Parcelable {

    /**
     * Lets Android rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CoreFileVO> CREATOR = new Parcelable.Creator() {

        public CoreFileVO createFromParcel(Parcel source) {
            return new CoreFileVO(source);
        }

        public CoreFileVO[] newArray(int size) {
            return new CoreFileVO[size];
        }
    };

    private String id;
    private String objectId;

    public CoreFileVO() {
    }

    /**
     * Must read in the same order writeToParcel writes; any new field goes in the same place in
     * both.
     */
    protected CoreFileVO(Parcel in) {
        id = in.readString();
        objectId = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(objectId);
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
