package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BinderFileVO for Parcel transport; a null value is written as a single -1.
 */
public class BinderFileVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFileVO> {

	private com.belrazo.binder.ui.vo.BinderFileVO value;

	public BinderFileVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderFileVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBinderFileVO(parcel);
		}
		value = read;
	}

	public BinderFileVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFileVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBinderFileVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBinderFileVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BinderFileVO readBinderFileVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderFileVO result = new com.belrazo.binder.ui.vo.BinderFileVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBinderFileVO; reordering would swap the two ids.
	 */
	private void writeBinderFileVO(com.belrazo.binder.ui.vo.BinderFileVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BinderFileVO getParcel() {
		return value;
	}

	public static final BinderFileVOCreator CREATOR = new BinderFileVOCreator();

	public static final class BinderFileVOCreator implements Parcelable.Creator<BinderFileVO$$Parcelable> {
		@Override
		public BinderFileVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BinderFileVO$$Parcelable(parcel);
		}

		@Override
		public BinderFileVO$$Parcelable[] newArray(int size) {
			return new BinderFileVO$$Parcelable[size];
		}
	}
}
