/*
 * Shared UI constants: intent-extra and argument keys, request, action and menu ids, image and
 * grid sizes, colors, log formats and short string codes. Every field of an interface is
 * implicitly public static final. Each key or id only works if the code that writes it and the
 * code that reads it use the same value. String and int fields set from constant expressions are
 * inlined at compile time into every class that reads them, so changing a value means rebuilding
 * those readers too. Array fields are single shared instances whose elements any caller can
 * overwrite, and every reader sees that change.
 */
package com.belrazo.binder.ui.common;

import android.graphics.Color;

public interface AppDefs {
    // Intent extra keys
    String EXTRA_CATEGORY_SEQUENCE = "categorySequence";
    /**
     * Extras are looked up by exact string match, so changing a key's text breaks every intent or
     * bundle built with the old text.
     */
    String EXTRA_SELECTED_CATEGORY_SEQUENCE = "selectedCategorySequence";
    String EXTRA_DOWNLOAD_LINK = "downloadLink";
    String EXTRA_RECORD_NAME = "recordName";
    String EXTRA_EDIT_TAG = "editmode";
    String EXTRA_START_TIME = "startTime";
    /**
     * These keys wrap their text in @ signs, unlike the plain keys around them. The stored key is
     * the whole string, signs included.
     */
    String EXTRA_SOURCE_MODULE = "@pageview_activity@";
    String EXTRA_PAGEVIEW_INIT_PAGEINDEX = "@pageview_init_page_index@";
    String EXTRA_PAGEVIEW_THUMB_STATE = "@pageview_thumb_view_state@";
    String EXTRA_PAGEVIEW_IS_EDITING = "@pageview_annot_is_editing@";
    String EXTRA_PAGEVIEW_COLOR_INDEX = "@pageview_annot_color_index@";
    String EXTRA_PAGEVIEW_TOOL_INDEX = "@pageview_annot_tool_index@";
    String EXTRA_PAGEVIEW_ADD_PAGE_CHECKED = "@pageview_addpage_checked@";
    String EXTRA_PAGEVIEW_POSITION_DELETE = "@pageview_page_delete_index@";
    String EXTRA_MAINACTIVITY_CONVERSATION_ID = "@mainactivity_conversation_id@";
    String EXTRA_AUTO_EDIT_WEBDOC = "autoEditWebDoc";
    String EXTRA_AUDIO_ON = "audio_on";
    String EXTRA_AUTO_ENABLE_ANNOTATION = "autoEnableAnno";
    String EXTRA_INVITED_MEMBERS = "extra_invited_members";
    String EXTRA_PATH = "path";
    String ARG_INVITEE_VO = "invitee_vo";
    String EXTRA_DATA = "data";
    String EXTRA_DATA_URL = "extra_data_url";
    String EXTRA_WIDTH = "video_width";
    String EXTRA_HEIGHT = "video_height";
    String EXTRA_DURATION = "duration";
    String EXTRA_XEAGENT_CALLER = "src";
    String EXTRA_AUTO_ENABLE_COMMENT = "autoEnableComment";

    String EXTRA_PAGE_TEMPLATE_TYPE = "pageTemplateType";
    String EXTRA_PANEL_ID = "panel_id";
    String EXTRA_IS_APP_ACTIVE = "isAppActive";
    /**
     * Two keys in this block carry a package-style prefix. The prefix is part of the key and must
     * match on both ends.
     */
    String EXTRA_OPEN_IN_FILE_PATH = "com.belrazo.binder.open_in_file_path";
    String EXTRA_IS_PUSH_NOTIFICATION = "is_notification";
    String EXTRA_VIDEO_ON = "video_on";
    String EXTRA_BINDER_THUMBNAIL_PATH = "current_binder_thumbnail_path";
    String EXTRA_FLOATING_ORIENTATION = "floating_orientation";
    String EXTRA_SCREEN_BMP_PATH = "screen_bmp_path";
    String EXTRA_SCREEN_BMP_THUMB_PATH = "screen_bmp_thumb_path";
    String EXTRA_SOURCE_BOARD_ID = "sourceBoardId";
    String EXTRA_AUTO_LAUNCH = "auto_launch";
    String EXTRA_OPEN_IN_BIDNER = "extra_open_in_binder";
    String EXTRA_SHARE_RECEIVED_URIS = "com.belrazo.binder.share_received_uris";
    String EXTRA_AUTO_RECORDING = "startRecording";
    String EXTRA_EMAIL_VERIFY_FROM = "extra_email_verify_from";

    String EXTRA_NOTE_SDK = "caller_note_sdk";
    String EXTRA_ANNOTATION_SDK = "caller_annotation_sdk";
    String EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER = "show_invite_contacts_for_first_user";

    String K_PREF_GOOGLE_CONTACTS_SHOWN = "pref_google_contact_shown";

    int TIMELINE_MENU_GROUP_ID = 16;
    /**
     * Avatar sizes double at each step: 50, 100, 200.
     */
    int USER_AVATAR_SML_SIZE = 50;
    int USER_AVATAR_MID_SIZE = 100;
    int USER_AVATAR_LAG_SIZE = 200;
    /**
     * The user-avatar and page-thumbnail arrays below repeat the same 320 by 280 bound. Each is
     * its own array object, so editing one leaves the others unchanged.
     */
    int[] MAX_IMG_SIZE_BINDER_COVER = new int[]{320, 280}; // {w, h}
    // dimension of binder thumbnail(icon)
    int THUMBNAIL_WIDTH = 380;
    int THUMBNAIL_HEIGHT = 336;

    int PAGE_THUMB_LARGE = 196;

    int[] MAX_IMG_SIZE_USER_AVATAR = new int[]{320, 280}; // {w, h}
    int[] MAX_IMG_SIZE_PAGE_THUMBNAIL = new int[]{320, 280}; // {w, h}
    int[] MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE = new int[]{280, 280}; // {w, h}

    /**
     * Equals both entries of MAX_IMG_SIZE_PAGE (1024), but the values are separate literals.
     * Editing one does not change the other.
     */
    int PAGEIMG_MAX_SIZE = 1024;
    /**
     * Height over width for page thumbnails: 233 / 196 = 1.1887755, the large size below, and 138
     * × 1.1887755 = 164.05103, the small size.
     */
    final float PAGE_SIZE_RATIO = 1.1887755f;
    int[] MAX_IMG_SIZE_PAGE = new int[]{1024, 1024}; // {w, h}

    /**
     * The height is the width times PAGE_SIZE_RATIO, written out as a literal, so changing the
     * ratio does not update it.
     */
    float[] PAGE_THUMBNAIL_SMALL_SIZE = new float[]{138, 164.05103f};

    /**
     * Width reuses PAGE_THUMB_LARGE (196) while 233 is a literal. 196 × PAGE_SIZE_RATIO ≈ 233.0,
     * so the pair holds that ratio only while both stay as they are.
     */
    float[] PAGE_THUMBNAIL_LARGE_SIZE = new float[]{PAGE_THUMB_LARGE, 233};

    /**
     * Cell sizes are {width, height} pairs, with separate phone and tablet entries, e.g. binder
     * cells 139 × 183 against 185 × 242.
     */
    float[] BINDER_GRID_VIEW_CELL_SIZE_PHONE = new float[]{139, 183};
    float[] BINDER_GRID_VIEW_CELL_SIZE_TABLET = new float[]{185, 242};
    float[] MEET_GRID_VIEW_CELL_SIZE_PHONE = new float[]{140, 140};
    float[] MEET_GRID_VIEW_CELL_SIZE_TABLET = new float[]{180, 180};
    float[] AVATAR_GRID_VIEW_CELL_SIZE = new float[]{92, 92};
    float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_PHONE = new float[]{92, 96};
    float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_TABLET = new float[]{98, 110};

    // the image quality for pages
    int PAGE_IMG_QUALITY = 85;

    // the image quality for thumbnails
    int THUMB_IMG_QUALITY = 90;

    int MSG_BASE = 1010;
    /**
     * Offsets from MSG_BASE give the three message codes 1011, 1012 and 1013.
     */
    int MSG_PROCESS_BITMAP = MSG_BASE + 1;
    int MSG_PROCESS_BITMAP_COMPLETED = MSG_BASE + 2;
    int MSG_RECORD_COMPLETED = MSG_BASE + 3;

    int REQUEST_CODE_BASE = 100;
    int REQUEST_CODE_GET_CLICKED_ITEM = 1;
    /**
     * Permission codes are REQUEST_CODE_BASE plus 1 to 19, i.e. 101 to 119. The next one would be
     * offset 20, giving 120.
     */
    int REQUEST_CODE_CHOOSE_PHOTO = REQUEST_CODE_BASE + 1;
    int REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER = REQUEST_CODE_BASE + 2;
    int REQUEST_CODE_CHOOSE_FROM_TEMPLATES = REQUEST_CODE_BASE + 3;
    int REQUEST_CODE_RECORD_AUDIO_PERMISSION = REQUEST_CODE_BASE + 4;
    int REQUEST_CODE_TAKE_PHOTO_PERMISSION = REQUEST_CODE_BASE + 5;
    int REQUEST_CODE_TAKE_VIDEO_PERMISSION = REQUEST_CODE_BASE + 6;
    int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = REQUEST_CODE_BASE + 7;
    int REQUEST_CODE_READ_CONTACTS_PERMISSION = REQUEST_CODE_BASE + 8;
    int REQUEST_CODE_OVERLAY_PERMISSION = REQUEST_CODE_BASE + 9;
    int REQUEST_CODE_CAMERA_PERMISSION = REQUEST_CODE_BASE + 10;
    int REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION = REQUEST_CODE_BASE + 11;
    int REQUEST_CODE_WRITE_CALENDAR_PERMISSION = REQUEST_CODE_BASE + 12;
    int REQUEST_CODE_READ_CALENDAR_PERMISSION = REQUEST_CODE_BASE + 13;
    int REQUEST_CODE_READ_CALL_PHONE_PERMISSION = REQUEST_CODE_BASE + 14;
    int REQUEST_CODE_PICK_VIDEO_PERMISSION = REQUEST_CODE_BASE + 15;
    int REQUEST_CODE_READ_PHONE_STATE_PERMISSION = REQUEST_CODE_BASE + 16;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_CHAT = REQUEST_CODE_BASE + 17;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_FILES = REQUEST_CODE_BASE + 18;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_PAGE_VIEW = REQUEST_CODE_BASE + 19;
    /**
     * Picker and camera codes are plain literals from 1 to 10, declared out of numeric order and
     * outside the 101+ range.
     */
    int REQUEST_CODE_CROP_FROM_CAMERA = 4;
    int REQUEST_CODE_TAKE_PHOTO = 3;
    int REQUEST_CODE_PICK_PHOTO = 2;
    int REQUEST_CODE_PICK_VIDEOS = 5;
    int REQUEST_CODE_TAKE_VIDEO = 6;
    int REQUEST_CODE_PICK_PHOTOS = 7;
    int REQUEST_CODE_INSERT_PICTURE = 8;
    int REQUEST_CODE_OPEN_IN = 9;
    int REQUEST_CODE_LOCATION = 10;
    /**
     * Web-note codes form their own block: 300, 301 and 302.
     */
    int REQUEST_CODE_CHOOSE_WEB_NOTE = 300;
    int REQUEST_CODE_WEB_CLIP = REQUEST_CODE_CHOOSE_WEB_NOTE + 1;
    int REQUEST_CODE_EDIT_WEB_NOTE = REQUEST_CODE_CHOOSE_WEB_NOTE + 2;
    int ACTIVITY_REQ_CODE_ACTION_ID_DESKTOPS = 10;
    /**
     * Derived as 10 + 90 = 100.
     */
    int ACTIVITY_REQ_CODE_CHOOSE_BINDER_COVER = ACTIVITY_REQ_CODE_ACTION_ID_DESKTOPS + 90;

    /* add the request code for annotation */
    int ANNOTATION_REQUEST_CODE_BASE = 200;
    /**
     * Annotation codes come out as 201, 202 and 203.
     */
    int ANNOTATION_PICK_IMAGE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 1;
    int ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 2;
    int ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 3;

    int ACTION_ID_BASE = 100;
    /**
     * Copy, move and share ids are small literals (0, 1, 3, 4) below ACTION_ID_BASE.
     */
    int ACTION_ID_COPY_TO = 0;
    int ACTION_ID_MOVE_TO = 1;
    int ACTION_ID_DOCUMENT_SHARE = 3;
    int ACTION_ID_SCREEN_SHARE = 4;
    /**
     * File-sharing ids derive from ACTION_ID_DOCUMENT_SHARE, not ACTION_ID_BASE: 3 + 102 = 105 and
     * 3 + 101 = 104. They sit between the camera ids 101–103 and the ids 106–111 below.
     */
    int ACTION_ID_ADD_FILE = ACTION_ID_DOCUMENT_SHARE + 102;
    int ACTION_ID_STOP_FILE_SHARING = ACTION_ID_DOCUMENT_SHARE + 101;
    int ACTION_ID_FRAONT_CAMERA = ACTION_ID_BASE + 1;
    int ACTION_ID_BACK_CAMERA = ACTION_ID_BASE + 2;
    int ACTION_ID_CLOSE_CAMERA = ACTION_ID_BASE + 3;
    int ACTION_ID_STOP_SCREEN_SHARING = ACTION_ID_BASE + 6;
    int ACTION_ID_UNMUTE = ACTION_ID_BASE + 7;
    int ACTION_ID_MUTE = ACTION_ID_BASE + 8;
    int ACTION_ID_MUTE_ALL = ACTION_ID_BASE + 9;
    int ACTION_ID_LEAVE_AUDIO = ACTION_ID_BASE + 10;
    int ACTION_ID_JOIN_AUDIO = ACTION_ID_BASE + 11;

    String ARG_ACTION_ID = "action_id";
    String ARG_ACTION_MODULE = "action_module";
    String ARG_TODO_ID = "todo_id";
    String ARG_BINDER_ID = "binder_id";
    String ARG_BOARD_ID = "board_id";
    /**
     * Unlike the other argument keys here, this value carries a package-style prefix.
     */
    String TODO_ASSIGNEE_TEAM = "com.belrazo.binder.todo_assignee_team";
    String ARG_IS_PAGE_GROUP = "is_page_group";
    String ARG_INITIAL_TOPIC = "initial_topic";
    String ARG_NEW_BINDER_TYPE = "new_binder_type";
    String ARG_EMAIL_PUBLIC_LINK_TYPE = "email_public_link_type";
    String ARG_EMAIL_PUBLIC_LINK_URL = "email_public_link_url";
    String ARG_PAGE_CHOICE_MODE = "page_choice_mode";
    String ARG_INPUT_BINDER_TOPIC = "input_binder_topic";
    String ARG_DOWNLOAD_FOLDER = "downloads";
    String DOWNLOAD_ID = "download_id";
    String ARG_TODO_OBJECT_ID = "todo_object_id";
    String ARG_PAGE_UUID = "page_uuid";
    String ARG_UPLOAD_REQUEST_FROM = "REQUEST_FROM";
    String ARG_INVITE_ADD_EXISTING_MEMBERS_BY_BINDER_OBJECT_VO = "invite_add_existing_members_by_binder_object_vo";
    String ARG_INVITEES = "invitees";
    String ARG_TEXT_INPUT = "textInput";
    String ARG_TEAM_AME = "team_name";
    String ARG_PUBLIC_LINK = "public_link";
    String ARG_ORG_MEMBER_ONLY = "org_member_only";
    String KEYWORD_BELRAZO = "belrazo";
    String ARG_MAP_PLACE = "place";

    String ARG_BIZFRAGMENT_IS_IN_TAB = "arg_bizfragment_is_in_tab";
    String ARG_JUMP_TO_TAB = "arg_jump_to_tab";
    String ARG_INVITE_TYPE = "invite_type";
    String ARG_FLATTENED = "flattened";
    String ARG_START_DIRECT_MESSAGE = "start_direct_message";
    String ARG_EDITABLE = "editable";
    String ARG_BINDER_OPTIONS_SRC = "binder_option_src";

    /**
     * Invite types run consecutively from 0 to 15, with 0 meaning none. A new type would take 16.
     */
    int INVITE_TYPE_NONE = 0;
    int INVITE_TYPE_CREATE_BINDER = 1;
    int INVITE_TYPE_CREATE_CHAT = 2;
    int INVITE_TYPE_START_ADHOC_MEET = 3;
    int INVITE_TYPE_BINDER = 4;
    int INVITE_TYPE_JOIN_MEET = 5;
    int INVITE_TYPE_NEW_CONTACT = 6;
    int INVITE_TYPE_SCHEDULE_MEET = 7;
    int INVITE_TYPE_CREATE_ADHOC_MEET = 8;
    int INVITE_TYPE_SHARE_PUBLIC_LINK = 9;
    int INVITE_TYPE_GROUP_CHAT = 10;
    int INVITE_TYPE_FIRST_USER = 11;
    int INVITE_TYPE_TEAM_MEMBERS = 12;
    int INVITE_TYPE_TEAM_GROUP_CREATE = 13;
    int INVITE_TYPE_TEAM_GROUP_INVITE = 14;
    int INVITE_TYPE_CREATE_ORG = 15;

    /**
     * New-binder types are 0, 1 and 2.
     */
    int NEW_BINDER_TYPE_PROJECT = 0;
    int NEW_BINDER_TYPE_TEAM = 1;
    int NEW_BINDER_TYPE_CHAT = 2;

    /**
     * Email-verify origins are 101 and 102, not zero-based like the invite types.
     */
    int TYPE_EMAIL_VERIFY_FROM_JOIN_ORG = 101;
    int TYPE_EMAIL_VERIFY_FROM_SIGN_UP = 102;

    /**
     * An Android menu item carries its group id and item id as separate values, so a group id here
     * may equal an item id below without conflict.
     */
    int CATEGORY_MGR_MENU_GROUP_ID_ACTION = 14;
    int SEARCH_MENU_GROUP_ID_ACTION = 10;
    int TODO_LIST_MENU_GROUP_ID_TODO_ACTION = 8;
    int TEAM_MENU_GROUP_ID_ACTION = 9;
    int MEET_INFO_MENU_GROUP_ID_ACTION = 11; // Menu group id of "MeetInfo" menu
    int SELECT_CATEGORY_MENU_GROUP_ID_ACTION = 12;
    int SHELF_ITEM_MENU_GROUP_ID = 15;

    int PAGES_MENU_GROUP_ID_SHARE = 5;
    int CHAT_MENU_GROUP_ID_SHARE = 4;
    int CONVERSATION_MENU_GROUP_ID_BASE = 0;
    /**
     * BASE plus offsets 1, 2, 6 and 7. With BASE at 0, the offsets equal the resulting ids.
     */
    int CONVERSATION_MENU_GROUP_ID_CHAT = CONVERSATION_MENU_GROUP_ID_BASE + 1;
    int CONVERSATION_MENU_GROUP_ID_TODO_DETAIL = CONVERSATION_MENU_GROUP_ID_BASE + 2;
    int CONVERSATION_MENU_GROUP_ID_FEED_ACTION = CONVERSATION_MENU_GROUP_ID_BASE + 6;
    int CONVERSATION_MENU_GROUP_ID_TODO_ACTION = CONVERSATION_MENU_GROUP_ID_BASE + 7;
    int MENU_PAGE_GROUP = 10; // Menu group id of page group menu
    int MENU_ID_UNGROUP = 1; // "ungroup" menu
    int MENU_ID_RENAME = 0; // "Rename" menu
    int MENU_ID_SHARE = 2; // "share" menu

    /**
     * Share item ids cover 1 to 10, each value used once, though declared out of order.
     */
    int SHARE_MENU_ID_COPY = 1; // "copy" menu
    int SHARE_MENU_ID_EMAIL = 3; // "email" menu
    int SHARE_MENU_ID_PUBLIC_LINK = 5; // "public link" menu
    int SHARE_MENU_ID_PAGES_LINK = 6; // "pages link" menu
    int SHARE_MENU_ID_ORIGINAL_FILE_LINK = 7; // "original file link" menu
    int SHARE_MENU_ID_MAIL_LINK = 4; // "mail link" menu
    int SHARE_MENU_ID_EMAIL_BELRAZO_CLIP = 8; // "email belrazo clip" menu
    int SHARE_MENU_ID_COPY_BELRAZO_CLIP_LINK = 9; // "copy belrazo clip link" menu
    int SHARE_MENU_ID_SAVE_TO_ALBUM = 2; // "save to album" menu
    int SHARE_MENU_ID_OPEN_IN = 10; // "open in" menu

    int MENU_GROUP_PARTICIPANT_LIST = 13;
    /**
     * Participant item ids cover 0 to 7, each used once.
     */
    int MENU_ID_MUTE = 0; // Participant info "Mute" menu item
    int MENU_ID_CHANGE_TO_PRESENTER = 1; // Participant info "Change To Presenter" menu item
    int MENU_ID_MUTE_ALL = 2; // Participant info "Mute All" menu item
    int MENU_ID_LEAVE_AUDIO = 3; // Participant info "Leave Audio" menu item
    int MENU_ID_JOIN_AUDIO = 4; // Participant info "Join Audio" menu item
    int MENU_ID_UNMUTE = 5; // Participant info "Unmute" menu item
    int MENU_ID_INVITE_AGAIN = 6; // PARTICIPANT info "Invite AGAIN" menu item
    int MENU_ID_CHANGE_TO_HOST = 7; // Participant info "Change To Host" menu item

    int MEET_MENU_ID_REMOVE = 0;
    int MEET_MENU_ID_PROFILE = 1;
    int CREATE_BINDER_MENU_ID_REMOVE = 0;

    int PAGE_TEMPLATE_SKETCH = 0;
    int PAGE_TEMPLATE_QUICK_NOTES = 1;

    /**
     * The -1 sentinel lies below the real panel ids 0, 1 and 2, so a check for a value of at least
     * 0 tells a real panel from none.
     */
    int PANEL_ID_MEET_INVALID = -1;
    int PANEL_ID_MEET_CONTROL = 0;
    int PANEL_ID_LIVE_SHARING = 1;
    int PANEL_ID_VIDEO_PANEL = 2;

    /**
     * Upload-origin tokens are upper-case strings and must be compared with equals, not ==.
     */
    String UPLOAD_FROM_CHAT = "CHAT";
    String UPLOAD_FROM_FILES = "FILES";
    String UPLOAD_FROM_MEET = "MEET";
    String UPLOAD_FROM_PAGE_VIEW = "PAGE_VIEW";
    String UPLOAD_FROM_LIVE_SHARE = "LIVE_SHARE";
    String UPLOAD_FROM_TODO = "TODO";


    String TITLE = "title";
    String ADDRESS = "address";
    String LAT = "lat";
    String LNG = "lng";
    String GEO_LOCATION = "geo_location";
    String LOCATION = "location";

    /**
     * The nested interface keeps the two module ids in their own namespace. Its fields are also
     * implicitly public static final.
     */
    interface ModuleName {
        int PAGE_VIEW = 0;
        int LIVE_MEET_PAGE_VIEW = 1;
    }

    /**
     * 30 × 60 × 1000 = 1,800,000 is computed in int arithmetic and only then widened to long. A
     * span past about 24.8 days written the same way would overflow before widening unless a
     * factor is made long.
     */
    long JBH_AHEAD_TIME = 30 * 60 * 1000; // 30 minutes, in millis

    /**
     * In an interface these modifiers change nothing; the fields mean the same as the unmodified
     * ones above.
     */
    public static final String SEARCH_RESULT_TAB = "search_result_tab";
    public static final String GLOBAL_SEARCH_FROM = "global_search_from";

    String MEET_LOG_PLATFORM = "Android";

    /**
     * One %s placeholder means String.format needs exactly one argument: format(MEET_LOG_FORMAT,
     * "joined") gives "[Meet] joined". Leaving it out throws MissingFormatArgumentException.
     */
    String MEET_LOG_FORMAT = "[Meet] %s";

    /**
     * Same single placeholder, with a second bracketed tag before it.
     */
    String NATIVE_MEET_LOG_FORMAT = "[Meet][Native] %s";

    /**
     * Color.rgb packs the channels with alpha 0xFF, so white is 0xFFFFFFFF (-1 as an int) and
     * orange is 0xFFFFA500. Being method calls, these are not compile-time constants and are set
     * when the interface is initialized.
     */
    int COLOR_WHITE = Color.rgb(0xFF, 0xFF, 0xFF);
    int COLOR_ORANGE = Color.rgb(0xFF, 0xA5, 0x00);
    // ARGB
    int[] GROUP_PAGE_COLORS = new int[]{
            0xff004499,
            0xff425900,
            0xff660000,
            0xff630063,
            0xff7a5100
    };

    /**
     * Each short code in these blocks holds exactly the text of its field name.
     */
    public static final String BFA = "BFA";
    public static final String BPA = "BPA";
    public static final String BDA = "BDA";
    public static final String BLA = "BLA";
    public static final String BJA = "BJA";
    public static final String BVA = "BVA";
    public static final String BNA = "BNA";
    public static final String LSA = "LSA";
    public static final String BCA = "BCA";
    public static final String BIA = "BIA";
    public static final String BMA = "BMA";
    public static final String TAA = "TAA";
    public static final String TRPA = "TRPA";
    public static final String TUPA = "TUPA";
    public static final String TATA = "TATA";
    public static final String TCMA = "TCMA";
    public static final String TCPA = "TCPA";
    public static final String TRMA = "TRMA";
    public static final String TASA = "TASA";
    public static final String TIA = "TIA";
    public static final String TDLA = "TDLA";
    public static final String TDAA = "TDAA";
    public static final String TDDA = "TDDA";
    public static final String CLA = "CLA";
    public static final String CIA = "CIA";
    public static final String MIA = "MIA";

    public static final String BFDA = "BFDA";
    public static final String BAA = "BAA";
    public static final String PAA = "PAA";
    public static final String TAM = "TAM";
    public static final String TIM = "TIM";
    public static final String CJM = "CJM";
    public static final String CLM = "CLM";
    public static final String MIM = "MIM";

    public static final String BFM = "BFM";
    public static final String BPM = "BPM";
    public static final String BDM = "BDM";
    public static final String BLM = "BLM";
    public static final String BJM = "BJM";
    public static final String BVM = "BVM";
    public static final String BNM = "BNM";
    public static final String BCM = "BCM";
    public static final String BIM = "BIM";
    public static final String BMM = "BMM";
    public static final String BAM = "BAM";
    public static final String BEA = "BEA";
    public static final String BEM = "BEM";
    public static final String PA = "PA";
    public static final String PAM = "PAM";
    public static final String TCRA = "TCRA";

    public static final String BFDM = "BFDM";
    public static final String CDA = "CDA";
    public static final String CDM = "CDM";
    public static final String CJA = "CJA";
    public static final String PDA = "PDA";
    public static final String MDA = "MDA";
    public static final String MAA = "MAA";
    public static final String MAM = "MAM";
    public static final String PCA = "PCA";
    public static final String MCA = "MCA";
    public static final String MVA = "MVA";
    public static final String MVM = "MVM";
    public static final String MDM = "MDM";
    public static final String PDM = "PDM";
    public static final String PCM = "PCM";
    public static final String MCM = "MCM";

    /**
     * Font values are relative paths under a fonts folder, with no leading slash.
     */
    public static final String RegFont = "fonts/ProximaNova-Reg.otf";
    public static final String RegItFont = "fonts/ProximaNova-RegIt.otf";
    public static final String BoldFont = "fonts/ProximaNova-Bold.otf";

    /**
     * Application states are 0 for active, 1 for inactive and 2 for background.
     */
    int UIApplicationStateActive = 0;
    int UIApplicationStateInactive = 1;
    int UIApplicationStateBackground = 2;

    /**
     * A plain string key. Changing its text leaves values stored under the old text unreachable.
     */
    public static final String PREF_JOIN_AUDIO_AUTO = "join_audio_auto";
    public static final String BELRAZO_ADMINISTRATOR_EMAIL = "upgrade@company.example";

    public static final String TAG_MEMBER_PROFILE_FRAGMENT = "memberProfile";

    String USER_AGENT_APP = "Belrazo Android";
    String USER_AGENT_SDK = "Belrazo SDK";

    /**
     * Same pattern as the short codes above: each value equals its field name.
     */
    public static final String MUA = "MUA";
    public static final String MUM = "MUM";

    /**
     * Each value equals its field name. Renaming a field while keeping its string leaves the
     * stored key unchanged.
     */
    public static final String KEY_MEET_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";
    public static final String KEY_MEET_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    public static final String KEY_SIGNATURE_PATH = "KEY_SIGNATURE_PATH";
}
