package com.belrazo.binder.model.interactor;

public interface BrandingInteractor {
    String SHOW_ADD_FILE = "Show_Add_File";
    /**
     * All 16 low bits set, covering every *_FEATURE bit from 1 << 0 through 1 << 14.
     */
    int ADD_PAGE_FROM_ALL_FEATURES = 0xFFFF;
    int ADD_PAGE_FROM_DESKTOP = 4;
    int ADD_PAGE_FROM_GALLERY = 1;
    int ADD_PAGE_FROM_CAMERA = 2;
    int ADD_PAGE_FROM_WEB_NOTE = 3;
    int ADD_PAGE_FROM_BINDER_PAGE = 5;
    int ADD_PAGE_FROM_BOX = 8;
    int ADD_PAGE_FROM_DROPBOX = 9;
    int ADD_PAGE_FROM_EVERNOTE = 10;
    int ADD_PAGE_FROM_GOOGLE_DRIVE = 11;
    int ADD_PAGE_FROM_WEB_DAV = 12;
    int ADD_PAGE_FROM_WEB_CLIP = 13;
    int ADD_PAGE_FROM_LOCATION = 14;

    /**
     * Plain values name a source. The matching *_FEATURE value is the bit 1 << source, for example
     * GALLERY 1 is 1 << 1. NEW_PAGE 0 maps to 1 << 0.
     */
    int ADD_PAGE_FROM_NEW_PAGE = 0;
    /**
     * DESKTOP is 4, so its bit is 1 << 4, not 1 << 3. 1 << 3 belongs to WEB_NOTE, which is 3.
     */
    int ADD_PAGE_FROM_DESKTOP_FEATURE = (1 << 4);
    int ADD_PAGE_FROM_GALLERY_FEATURE = (1 << 1);
    int ADD_PAGE_FROM_BINDER_PAGE_FEATURE = (1 << 5);

    int ADD_PAGE_FROM_CAMERA_FEATURE = (1 << 2);
    int ADD_PAGE_FROM_ICLOUD_DRIVE = 6;
    int ADD_PAGE_FROM_MORE = 7;
    int ADD_PAGE_FROM_NEW_PAGE_FEATURE = (1 << 0);
    int ADD_PAGE_FROM_ICLOUD_DRIVE_FEATURE = (1 << 6);
    int ADD_PAGE_FROM_MORE_FEATURE = (1 << 7);
    int ADD_PAGE_FROM_WEB_NOTE_FEATURE = (1 << 3);
    int ADD_PAGE_FROM_BOX_FEATURE = (1 << 8);
    int ADD_PAGE_FROM_DROPBOX_FEATURE = (1 << 9);
    int ADD_PAGE_FROM_EVERNOTE_FEATURE = (1 << 10);
    int ADD_PAGE_FROM_GOOGLE_DRIVE_FEATURE = (1 << 11);
    int ADD_PAGE_FROM_WEB_DAV_FEATURE = (1 << 12);
    int ADD_PAGE_FROM_WEB_CLIP_FEATURE = (1 << 13);
    int ADD_PAGE_FROM_LOCATION_FEATURE = (1 << 14);
    /**
     * Tag keys read through getTagValue.
     */
    String JSON_ANDROID_ADD_FILE_OPTIONS = "JSON_Android_Add_File_Options";
    String SHOW_SCHEDULE_MEET = "Show_Schedule_Meet";
    String SHOW_MEET_NOW = "Show_Meet_Now";
    String SHOW_PRESENCE_INDICATOR = "Show_Presence_Indicator";
    String SHOW_BINDER_NAME = "Show_Binder_Name";
    String SHOW_BINDER_EMAIL_ADDRESS = "Show_Binder_Email_Address";
    String SHOW_BINDER_OPTIONS = "Show_Binder_Options";
    String SHOW_NEW_BINDER = "Show_New_Binder";
    String ENABLE_MEET_TELEPHONY = "Enable_Meet_Telephony";
    String SHOW_MEET_SHARE_SCREEN = "Show_Meet_Share_Screen";
    String SHOW_MEET_VIDEO = "Show_Meet_Video";
    String DISABLE_AUTO_JOIN_MEET_AUDIO = "Disable_Auto_Join_Meet_Audio";
    String START_MEET_FROM_BINDER = "Start_Meet_From_Binder";
    String NOTE_WATERMARK_IMAGE = "Note_Watermark_Image";
    String SHOW_NOTE_WATERMARK = "Show_Note_Watermark";
    String SHOW_APP_REVIEW = "Show_App_Review";
    String SHOW_SEND_FEEDBACK = "Show_Send_Feedback";
    String SHOW_TODO = "Show_Todo";

    /**
     * Get an int value of tag by <key>, will return <defaultValue> if not exists
     * @param key the key of tags
     * @param defaultValue the default value returned if key does not exist
     * @return int value
     */
    int getTagValue(String key, int defaultValue);

    /**
     * Get a string value of tag by <key>, will return <defaultValue> if not exists
     * @param key the key of tags
     * @param defaultValue the default value returned if key does not exist
     * @return string value
     */
    String getTagValue(String key, String defaultValue);

    /**
     * @return true if current organization has branding
     */
    boolean hasBranding();

    void cleanup();

    String getBrandingBinderCoverPath();

    String getBrandingClipWaterMarkPath();
}
