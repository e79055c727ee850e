/*
 * Carries invitee identifiers, in five string lists plus a map of string lists under orgIds, and
 * moves them between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: emails, userIds, teamIds, uniqueIds, facebookIds, then
 * orgIds. Adding a field means changing both in step, or every later field is read from the wrong
 * position.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteesVO implements Parcelable {

    public static String KEY = "InviteesVO";

    private List<String> emails;
    private List<String> userIds;
    private List<String> teamIds;
    private List<String> uniqueIds;
    private List<String> facebookIds;
    private Map<String, List<String>> orgIds;

    public InviteesVO() {

    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public List<String> getFacebookIds() {
        return facebookIds;
    }

    public void setFacebookIds(List<String> facebookIds) {
        this.facebookIds = facebookIds;
    }

    /**
     * The platform uses this to rebuild instances; each object it creates comes from the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public InviteesVO createFromParcel(Parcel source) {
            return new InviteesVO(source);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };

    /**
     * Each list starts empty and readStringList fills it in place with the values writeToParcel
     * wrote. orgIds is replaced by whatever readHashMap returns, so the empty map made above does
     * not survive.
     */
    public InviteesVO(Parcel parcel) {
        if (emails == null) {
            emails = new ArrayList<String>();
        }
        if (userIds == null) {
            userIds = new ArrayList<String>();
        }
        if (teamIds == null) {
            teamIds = new ArrayList<String>();
        }
        if (uniqueIds == null) {
            uniqueIds = new ArrayList<String>();
        }
        if (facebookIds == null) {
            facebookIds = new ArrayList<String>();
        }
        if (orgIds == null) {
            orgIds = new HashMap<String, List<String>>();
        }

        parcel.readStringList(emails);
        parcel.readStringList(userIds);
        parcel.readStringList(teamIds);
        parcel.readStringList(uniqueIds);
        parcel.readStringList(facebookIds);
        orgIds = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Map<String, List<String>> orgIds) {
        this.orgIds = orgIds;
    }

    /**
     * 0 means no file descriptors are marshalled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The call order here fixes the parcel layout. writeMap writes orgIds as a generic map, so its
     * values must be types Parcel can write, such as the string lists used here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.emails);
        dest.writeStringList(this.userIds);
        dest.writeStringList(this.teamIds);
        dest.writeStringList(this.uniqueIds);
        dest.writeStringList(this.facebookIds);
        dest.writeMap(orgIds);
    }

    @Override
    public String toString() {
        return "InviteesVO{" +
                "mEmails=" + emails +
                ", mUserIds=" + userIds +
                ", mTeamIds=" + teamIds +
                ", mUniqueIds=" + uniqueIds +
                ", mFacebookIds=" + facebookIds +
                '}';
    }
}
