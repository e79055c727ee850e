package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * The Parcel form that the $$Parcelable wrappers of EntityVO's kinds share (Parcels finds each
 * wrapper by its kind's name): -1 for a null value, else 1, the item id and the object id.
 */
abstract class EntityVOParcel<T extends EntityVO> implements Parcelable, ParcelWrapper<T> {
    /**
     * May be null. A null value is written as the -1 marker and read back as null.
     */
    private final T value;

    EntityVOParcel(T value) {
        this.value = value;
    }

    /** Reads what writeToParcel wrote into the empty value given. */
    EntityVOParcel(Parcel parcel, T empty) {
        // The read order must match writeToParcel exactly: the marker, then the item id, then the
        // object id.
        if (parcel.readInt() == -1) {
            value = null;
        } else {
            // The ids go into the caller's empty instance, so the value keeps its concrete kind.
            empty.setItemId(parcel.readString());
            empty.setObjectId(parcel.readString());
            value = empty;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (value == null) {
            parcel.writeInt(-1);
        } else {
            // Any marker other than -1 means a value follows. 1 is written.
            parcel.writeInt(1);
            parcel.writeString(value.getItemId());
            parcel.writeString(value.getObjectId());
        }
    }

    @Override
    public int describeContents() {
        // The written content holds no file descriptors.
        return 0;
    }

    @Override
    public T getParcel() {
        return value;
    }

    /** A wrapper kind's CREATOR, from its Parcel constructor and its array. */
    static <W> Parcelable.Creator<W> creator(final Function<Parcel, W> read, final IntFunction<W[]> array) {
        // Both calls are delegated, so each wrapper kind supplies only its Parcel constructor and
        // its array constructor as functions.
        return new Parcelable.Creator<W>() {
            @Override
            public W createFromParcel(Parcel parcel) {
                return read.apply(parcel);
            }

            @Override
            public W[] newArray(int size) {
                return array.apply(size);
            }
        };
    }
}
