/*
 * Extends text tag styling with bubble, voice and flip flags, a resource index, text, a voice path
 * and an id, and carries all of these through an Android Parcel. checkDataChangedWithOldData
 * compares the object with a previous version and sets four change flags. genNewID encodes the tag
 * kind, resource index and flip state into the id, and parseID reads them back from it.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class BubbleTagData extends TextTagData implements Parcelable {
    public static final String KEY = "BubbleTagData";

    public boolean mIsBubble = false;
    public boolean mIsVoice = false;
    public boolean mIsFlip = false;
    public int mResId;
    public int mResIndex = 0;

    public String mTextString;
    public String mVoicePath;
    public String mId;

    /**
     * All four flags start true, so an object that is never compared reports every part as
     * changed.
     */
    private boolean resChanged = true;
    private boolean flipChanged = true;
    private boolean textChanged = true;
    private boolean voiceChanged = true;

    public BubbleTagData(boolean isBubble) {
        this.mIsBubble = isBubble;
    }

    public boolean isResChanged() {
        return resChanged;
    }

    public boolean isFlipChanged() {
        return flipChanged;
    }

    public boolean isTextChanged() {
        return textChanged;
    }

    public boolean isVoiceChanged() {
        return voiceChanged;
    }

    /**
     * A null oldData leaves every flag as it was. The text and voice path comparisons treat null
     * as equal only to null.
     */
    public void checkDataChangedWithOldData(BubbleTagData oldData) {
        if (oldData != null) {
            if (oldData.mVoicePath != null) {
                voiceChanged = !oldData.mVoicePath.equals(mVoicePath);
            } else if (mVoicePath != null) {
                voiceChanged = true;
            } else {
                voiceChanged = false;
            }

            // For a bubble with the same index, a change of voice path from "a" to "b" still sets
            // resChanged to true. For a non-bubble with the same index, resChanged is false.
            if (oldData.mResIndex != this.mResIndex) {
                resChanged = true;
            } else {
                // a bubble's resource changes along with its recording
                if (mIsBubble) {
                    resChanged = voiceChanged;
                } else {
                    resChanged = false;
                }
            }

            if (oldData.mTextString != null) {
                textChanged = !oldData.mTextString.equals(mTextString);
            } else if (mTextString != null) {
                textChanged = true;
            } else {
                textChanged = false;
            }

            flipChanged = oldData.mIsFlip != this.mIsFlip;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Colors are written with writeValue because they are Integer objects, which keeps a null
     * color as null. The field order here must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.mIsBubble ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsVoice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFlip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFontBold ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsFontItalic ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mResId);
        dest.writeInt(this.mResIndex);
        dest.writeValue(this.mFontColor);
        dest.writeValue(this.mOutlineColor);
        dest.writeString(this.mTextString);
        dest.writeString(this.mVoicePath);
        dest.writeString(this.mId);
        dest.writeString(this.mFontName);
        dest.writeString(this.mAlign);
        dest.writeFloat(this.mFontSize);
    }

    /**
     * Both creation paths delegate to the Parcel constructor and to a plain array allocation.
     */
    public static final Parcelable.Creator<BubbleTagData> CREATOR = new Parcelable.Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return createArray(size);
        }

        public BubbleTagData readFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        public BubbleTagData[] createArray(int size) {
            return new BubbleTagData[size];
        }
    };

    @Override
    public String toString() {
        return "BubbleTagData{" +
                "mIsBubble=" + mIsBubble +
                ", mIsVoice=" + mIsVoice +
                ", mResId=" + mResId +
                ", mResIndex=" + mResIndex +
                ", mIsFlip=" + mIsFlip +
                ", mTextString='" + mTextString + '\'' +
                ", mVoicePath='" + mVoicePath + '\'' +
                ", mId='" + mId + '\'' +
                ", mFontName='" + mFontName + '\'' +
                ", mAlign='" + mAlign + '\'' +
                ", mIsFontBold=" + mIsFontBold +
                ", mIsFontItalic=" + mIsFontItalic +
                ", mOutlineColor=" + mOutlineColor +
                ", mFontColor=" + mFontColor +
                ", mFontSize=" + mFontSize +
                '}';
    }

    /**
     * Reads the fields in the same order as writeToParcel. readValue returns the Integer that was
     * written, or null. The change flags are not restored, so they start true.
     */
    public BubbleTagData(Parcel in) {
        this.mIsBubble = in.readByte() != 0;
        this.mIsVoice = in.readByte() != 0;
        this.mIsFlip = in.readByte() != 0;
        this.mIsFontBold = in.readByte() != 0;
        this.mIsFontItalic = in.readByte() != 0;
        this.mResId = in.readInt();
        this.mResIndex = in.readInt();
        this.mFontColor = (Integer) in.readValue(null);
        this.mOutlineColor = (Integer) in.readValue(null);
        this.mTextString = in.readString();
        this.mVoicePath = in.readString();
        this.mId = in.readString();
        this.mFontName = in.readString();
        this.mAlign = in.readString();
        this.mFontSize = in.readFloat();
    }

    /**
     * The id has the form kind_resIndex_flip_uuid. For example, a flipped voice tag at index 2
     * gives "audioTag_2_1_<uuid>". Bubbles always write 0 for flip. A random UUID uses hyphens
     * rather than underscores, so the split in parseID sees the UUID as the last part.
     */
    public void genNewID() {
        if (!mIsBubble) {
            mId = String.format("%s_%d_%d_%s",
                mIsVoice ? "audioTag" : "textTag",
                mResIndex,
                mIsFlip ? 1 : 0,
                UUID.randomUUID());
        } else {
            mId = String.format("%s_%d_%d_%s",
                "audioBubble",
                mResIndex,
                0,
                UUID.randomUUID());
        }
    }

    /**
     * Does nothing when mId is null. The prefix "textTag" leaves both mIsBubble and mIsVoice
     * false. A bubble id restores mIsFlip as false because its third part is "0".
     */
    public void parseID() {
        if (mId != null) {
            String ids[] = mId.split("_");
            mIsBubble = ids[0].equals("audioBubble");
            mIsVoice = ids[0].equals("audioTag");
            mResIndex = Integer.parseInt(ids[1]);
            mIsFlip = ids[2].equals("1");
        }
    }
}
