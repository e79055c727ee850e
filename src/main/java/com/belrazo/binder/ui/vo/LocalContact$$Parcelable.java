/*
 * Moves a LocalContact through an Android Parcel. After a -1 or 1 presence marker, it writes name,
 * invited flag, phone number and email. The Parcel constructor, used by CREATOR, reads those four
 * values back in that order into a new LocalContact. getParcel returns the contact, or null when
 * null was written.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class LocalContact$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.LocalContact> {

	private com.belrazo.binder.ui.vo.LocalContact contact;

	public LocalContact$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.LocalContact read;
		// Any value other than -1 is read as present.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readLocalContact(parcel);
		}
		contact = read;
	}

	public LocalContact$$Parcelable(com.belrazo.binder.ui.vo.LocalContact contact) {
		this.contact = contact;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (contact == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeLocalContact(contact, parcel, flags);
		}
	}

	private com.belrazo.binder.ui.vo.LocalContact readLocalContact(android.os.Parcel parcel) {
		// The four reads must keep the exact order of writeLocalContact. Only these four
		// properties cross the parcel, so any other state of the contact starts fresh on the
		// receiving side.
		com.belrazo.binder.ui.vo.LocalContact result = new com.belrazo.binder.ui.vo.LocalContact();
		result.setName(parcel.readString());
		// 1 means invited; 0, as written for false, and any other value read as false.
		result.setInvited(parcel.readInt() == 1 ? true : false);
		result.setPhoneNum(parcel.readString());
		result.setEmail(parcel.readString());
		return result;
	}

	private void writeLocalContact(com.belrazo.binder.ui.vo.LocalContact source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getName());
		parcel.writeInt(source.isInvited() ? 1 : 0);
		parcel.writeString(source.getPhoneNum());
		parcel.writeString(source.getEmail());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.LocalContact getParcel() {
		return contact;
	}

	public static final LocalContactCreator CREATOR = new LocalContactCreator();

	public static final class LocalContactCreator implements Parcelable.Creator<LocalContact$$Parcelable> {
		@Override
		public LocalContact$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new LocalContact$$Parcelable(parcel);
		}

		@Override
		public LocalContact$$Parcelable[] newArray(int size) {
			return new LocalContact$$Parcelable[size];
		}
	}
}
