/*
 * Holds a meeting's topic, agenda, start, end and two option flags, and implements Parcelable by
 * hand. writeToParcel and the Parcel constructor, which CREATOR calls, must handle the six fields
 * in the same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo implements Parcelable {
	/**
	 * The no-argument constructor leaves every field null or false; callers fill it with setters.
	 */
	public MeetInfo(){}
	private String topic;
	private String agenda;
	private Date startDate;
	private Date endDate;
	private boolean addToCalendarEnabled;
	private boolean autoRecordingEnabled;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getAgenda() {
		return agenda;
	}

	public void setAgenda(String agenda) {
		this.agenda = agenda;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date date) {
		startDate = date;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date date) {
		endDate = date;
	}

	public boolean isAddToCalendarEnabled() {
		return addToCalendarEnabled;
	}

	public void setAddToCalendarEnabled(boolean addToCalendarEnabled) {
		this.addToCalendarEnabled = addToCalendarEnabled;
	}

	public boolean isAutoRecordingEnabled() {
		return autoRecordingEnabled;
	}

	public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
		this.autoRecordingEnabled = autoRecordingEnabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(topic);
		dest.writeString(agenda);
		// Dates travel as epoch milliseconds, so both must be non-null before writing, because
		// getTime is called on each.
		dest.writeLong(startDate.getTime());
		dest.writeLong(endDate.getTime());
		dest.writeInt(addToCalendarEnabled?1:0);
		dest.writeInt(autoRecordingEnabled?1:0);
	}

	public static final Parcelable.Creator<MeetInfo> CREATOR
			= new Parcelable.Creator<MeetInfo>() {
		public MeetInfo createFromParcel(Parcel in) {
			return new MeetInfo(in);
		}

		public MeetInfo[] newArray(int size) {
			return new MeetInfo[size];
		}
	};

	public MeetInfo(Parcel in) {
		topic = in.readString();
		agenda = in.readString();
		// A received Date is always a new object built from the millis, never null.
		startDate = new Date(in.readLong());
		endDate = new Date(in.readLong());
		// Booleans go out as 1 or 0; any nonzero int reads back as true.
		addToCalendarEnabled = in.readInt() != 0;
		autoRecordingEnabled = in.readInt() != 0;
	}


}
