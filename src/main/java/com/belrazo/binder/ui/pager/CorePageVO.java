/*
 * Parcelable carrier for a page's id and objectId, written and read as two strings.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class CorePageVO implements Parcelable {

    /**
     * Used by Android to unparcel instances and to create typed arrays.
     */
    public static final Creator<CorePageVO> CREATOR = new Creator() {

        public CorePageVO createFromParcel(Parcel source) {
            return new CorePageVO(source);
        }

        public CorePageVO[] newArray(int size) {
            return new CorePageVO[size];
        }
    };

    private String id;
    private String objectId;

    public CorePageVO() {
    }

    /**
     * Reads id first, then objectId, matching the write order exactly; a mismatch would swap the
     * values.
     */
    protected CorePageVO(Parcel in) {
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
