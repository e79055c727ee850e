package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BinderTodoVO for Parcel transport; a null value is written as a single -1.
 */
public class BinderTodoVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderTodoVO> {

	private com.belrazo.binder.ui.vo.BinderTodoVO value;

	public BinderTodoVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderTodoVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBinderTodoVO(parcel);
		}
		value = read;
	}

	public BinderTodoVO$$Parcelable(com.belrazo.binder.ui.vo.BinderTodoVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBinderTodoVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBinderTodoVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BinderTodoVO readBinderTodoVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderTodoVO result = new com.belrazo.binder.ui.vo.BinderTodoVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBinderTodoVO; reordering would swap the two ids.
	 */
	private void writeBinderTodoVO(com.belrazo.binder.ui.vo.BinderTodoVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BinderTodoVO getParcel() {
		return value;
	}

	public static final BinderTodoVOCreator CREATOR = new BinderTodoVOCreator();

	public static final class BinderTodoVOCreator implements Parcelable.Creator<BinderTodoVO$$Parcelable> {
		@Override
		public BinderTodoVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BinderTodoVO$$Parcelable(parcel);
		}

		@Override
		public BinderTodoVO$$Parcelable[] newArray(int size) {
			return new BinderTodoVO$$Parcelable[size];
		}
	}
}
