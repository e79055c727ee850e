package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BinderFolderVO for Parcel transport; a null value is written as a single -1.
 */
public class BinderFolderVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFolderVO> {

	private com.belrazo.binder.ui.vo.BinderFolderVO value;

	public BinderFolderVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderFolderVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBinderFolderVO(parcel);
		}
		value = read;
	}

	public BinderFolderVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFolderVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBinderFolderVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBinderFolderVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BinderFolderVO readBinderFolderVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderFolderVO result = new com.belrazo.binder.ui.vo.BinderFolderVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBinderFolderVO; reordering would swap the two ids.
	 */
	private void writeBinderFolderVO(com.belrazo.binder.ui.vo.BinderFolderVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BinderFolderVO getParcel() {
		return value;
	}

	public static final BinderFolderVOCreator CREATOR = new BinderFolderVOCreator();

	public static final class BinderFolderVOCreator implements Parcelable.Creator<BinderFolderVO$$Parcelable> {
		@Override
		public BinderFolderVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BinderFolderVO$$Parcelable(parcel);
		}

		@Override
		public BinderFolderVO$$Parcelable[] newArray(int size) {
			return new BinderFolderVO$$Parcelable[size];
		}
	}
}
