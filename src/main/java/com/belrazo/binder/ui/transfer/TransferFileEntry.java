package com.belrazo.binder.ui.transfer;

/**
 * One entry of a remote folder listing: a drive, folder or file, with the source's own object for
 * it in mOriginalEntry.
 */
public class TransferFileEntry {

    public enum FileEntryType {
        ENTRY_DRIVE,
        ENTRY_FOLDER,
        ENTRY_FILE
    }

    public FileEntryType mType;
    public String mFileName;
    public String mPath;
    public boolean mIsDir;
    public String mModified;
    public long mSize;
    public String mMimeType;
    public boolean mHasThumbnail;
    public boolean mRequestThumbnail;
    public String mThumbnail;
    public boolean mIsSupportingDownload;
    public Object mOriginalEntry;

    /**
     * Reads only mIsDir, not mType, so the two must be set to agree.
     */
    public boolean isDir() {
        return mIsDir;
    }
}
