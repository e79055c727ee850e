package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BinderObjectVO for Parcel transport; a null value is written as a single -1.
 */
public class BinderObjectVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderObjectVO> {

	private com.belrazo.binder.ui.vo.BinderObjectVO value;

	public BinderObjectVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderObjectVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBinderObjectVO(parcel);
		}
		value = read;
	}

	public BinderObjectVO$$Parcelable(com.belrazo.binder.ui.vo.BinderObjectVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBinderObjectVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBinderObjectVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BinderObjectVO readBinderObjectVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderObjectVO result = new com.belrazo.binder.ui.vo.BinderObjectVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBinderObjectVO; reordering would swap the two ids.
	 */
	private void writeBinderObjectVO(com.belrazo.binder.ui.vo.BinderObjectVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BinderObjectVO getParcel() {
		return value;
	}

	public static final BinderObjectVOCreator CREATOR = new BinderObjectVOCreator();

	public static final class BinderObjectVOCreator implements Parcelable.Creator<BinderObjectVO$$Parcelable> {
		@Override
		public BinderObjectVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BinderObjectVO$$Parcelable(parcel);
		}

		@Override
		public BinderObjectVO$$Parcelable[] newArray(int size) {
			return new BinderObjectVO$$Parcelable[size];
		}
	}
}
