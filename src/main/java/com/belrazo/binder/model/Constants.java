/*
 * Groups the model's shared numeric and string codes into nested interfaces, one per kind of
 * value, plus a few top-level strings and the BinderState enum. Fields of an interface are
 * implicitly public, static and final, so each int or String here is a compile-time constant that
 * the compiler copies into the code that reads it; changing a value means rebuilding every class
 * that uses it. Several names repeat across groups with different values, so always qualify a name
 * by its group, as in Constants.MemberType.TEAM.
 */
package com.belrazo.binder.model;

public interface Constants {
    public static final String EMPTY_STRING = "";
    /**
     * Holds a charset name, not a Charset object, so it suits APIs that take a name; Java accepts
     * "UTF8" as an alias for UTF-8.
     */
    public static final String UTF8 = "UTF8";
    public static final String BELRAZO_BINDER_EMAIL_DOMAIN = "binder.example";
    
    /**
     * ORG and TEAM here are 0 and 10, while MemberType.ORG and MemberType.TEAM are 2 and 1, so a
     * value from one group must not be tested against the other.
     */
    interface UserGroupType {
        public static final int ORG = 0;
        public static final int TEAM = 10;
    }

    /**
     * The statuses step by 100, which leaves room to add a state between two of them without
     * renumbering.
     */
    interface UserContactStatus {
        public static final int CONTACT_NORMAL = 0;
        public static final int CONTACT_PENDING = 100;
        public static final int CONTACT_INVITED = 200;
        public static final int CONTACT_REGISTERED = 300;
        public static final int CONTACT_UNREGISTERED = 400;
        public static final int CONTACT_UNKNOWN = 500;
    }

    /**
     * Unlike most groups here, these run from 0 to 5 with no gaps, so the next free value after
     * BINDER_MEMBER is 6.
     */
    interface MemberType {
        public static final int CONTACT = 0;
        public static final int TEAM = 1;
        public static final int ORG = 2;
        public static final int ORG_MEMBER = 3;
        public static final int TEAM_MEMBER = 4;
        public static final int BINDER_MEMBER = 5;

    }

    /**
     * Values are consecutive from 0 in declaration order; treat them as labels and compare them
     * for equality, since nothing here ranks one state above another.
     */
    interface ConnectionStatus {
        public static final int NONE = 0;
        public static final int CONNECTED = 1;
        public static final int DISCONNECTED = 2;
        public static final int CONNECTING = 3;
    }

    /**
     * As an enum, each state's ordinal() and compareTo follow this declaration order, so
     * reordering or inserting constants changes those results; a variable of this type can hold
     * only one of these four constants or null.
     */
    enum BinderState {
        NONE, READY, UPTODATE, MEET_UPTODATE
    }

    /**
     * The values step by 10, and an int field left at Java's default of 0 reads as
     * PAGE_ELEMENT_TYPE_UNDEFINED.
     */
    interface BinderPageElementType {
        public static final int PAGE_ELEMENT_TYPE_UNDEFINED = 0;
        public static final int PAGE_ELEMENT_TYPE_ARROW = 10;
        public static final int PAGE_ELEMENT_TYPE_DOUBLE_ARROW = 20;
        public static final int PAGE_ELEMENT_TYPE_SIGNATURE = 30;
        public static final int PAGE_ELEMENT_TYPE_AUDIO_TAG = 40;
        public static final int PAGE_ELEMENT_TYPE_TEXT_TAG = 50;
    }

    /**
     * TEAM here is 20, not the 10 of UserGroupType.TEAM or the 1 of MemberType.TEAM.
     */
    interface UserCategoryType {
        public static final int DEFAULT = 0;
        public static final int REAL = 10;
        public static final int TEAM = 20;
        public static final int BUSINESS_ORG = 30;
    }

    /**
     * ENTRY_UNKNOWN is 0, so an int field that was never set reads as unknown rather than as a
     * file.
     */
    interface EntryType {
        public static final int ENTRY_UNKNOWN = 0;
        public static final int ENTRY_FILE = 10;
        public static final int ENTRY_FOLDER = 20;
        public static final int ENTRY_DRIVE = 30;
        public static final int ENTRY_BOARD = 40;
    }

    /**
     * Windows codes lie from 0 to 40 and Mac codes from 100 to 150, so a test such as value >= 100
     * && value < 200 picks out the Mac family; OS_TYPE_CLOUD at 300 falls in neither range.
     */
    interface UserOSType {
        public static final int OS_TYPE_WINDOWS_XP = 0;
        public static final int OS_TYPE_WINDOWS_VISTA = 10;
        public static final int OS_TYPE_WINDOWS_7 = 20;
        public static final int OS_TYPE_WINDOWS_8 = 30;
        public static final int OS_TYPE_WINDOWS = 40;
        public static final int OS_TYPE_MAC = 100;
        public static final int OS_TYPE_MAC_10_6 = 110;
        public static final int OS_TYPE_MAC_10_7 = 120;
        public static final int OS_TYPE_MAC_10_8 = 130;
        public static final int OS_TYPE_MAC_10_9 = 140;
        public static final int OS_TYPE_MAC_10_10 = 150;
        public static final int OS_TYPE_CLOUD = 300;
    }

    /**
     * These are strings, unlike most groups here, so compare them with equals() rather than ==.
     */
    interface UserOrgType {
        public static final String FREE = "belrazo-business-free";
        public static final String SINGLE = "belrazo-business-single";
        public static final String MONTHLY = "belrazo-business-pro-monthly";
        public static final String ANNUAL = "belrazo-business-pro-annual";
    }

    /**
     * The states are numeric strings, not ints: Integer.parseInt turns them into -1, 0 and 1, and
     * comparing them as text needs equals().
     */
    interface MeetAutoRecordingState {
        public static final String NONE = "-1";
        public static final String DISABLED = "0";
        public static final String ENABLED = "1";
    }

    /**
     * A higher value does not mean a later point in a session: SESSION_ENDED is 0, below
     * SESSION_SCHEDULED at 10.
     */
    interface SessionStatus {
        public static final int SESSION_ENDED = 0;
        public static final int SESSION_SCHEDULED = 10;
        public static final int SESSION_STARTED = 20;
    }

    /**
     * RECORDING_STOPPED is 0, so an unset int field reads as stopped; the other states climb in
     * steps of 10 up to RECORDING_SAVED at 40.
     */
    interface SessionRecordingStatus {
        public static final int RECORDING_STOPPED = 0;
        public static final int RECORDING_STARTED = 10;
        public static final int RECORDING_PAUSED = 20;
        public static final int RECORDING_RESUMED = 30;
        public static final int RECORDING_SAVED = 40;

    }

    /**
     * CONVERT_FAILED (40) and KEEP_UNCONVERTED (50) both sit above CONVERTED (30), so a test like
     * status >= BOARD_RESOURCE_STATUS_CONVERTED also matches those two.
     */
    interface BinderResourceStatus {
        public static final int BOARD_RESOURCE_STATUS_NONE = 0;
        public static final int BOARD_RESOURCE_STATUS_QUEUED = 10;
        public static final int BOARD_RESOURCE_STATUS_CONVERTING = 20;
        public static final int BOARD_RESOURCE_STATUS_CONVERTED = 30;
        public static final int BOARD_RESOURCE_STATUS_CONVERT_FAILED = 40;
        public static final int BOARD_RESOURCE_STATUS_KEEP_UNCONVERTED = 50;
    }

    /**
     * Values 10 and 20 are unused, and INVALID at 0 is what an int field holds before it is
     * assigned.
     */
    interface TeamMemberStatus {
        public static final int INVALID = 0;
        public static final int INVITED = 30;
        public static final int MEMBER = 40;
    }

    /**
     * BOARD_MEMBER is 0, so an int field left unset reads as a full member, not as an invite.
     */
    interface BinderMemberStatus {
        public static final int BOARD_MEMBER = 0;
        public static final int BOARD_INVITED = 10;
        public static final int BOARD_MEMBER_REQUESTED = 20;
        public static final int BOARD_VISITED = 30;
    }

    /**
     * Codes are grouped by hundreds, so value / 100 gives the block: FEED_TODO_ASSIGN is 604, and
     * 604 / 100 is 6, the To-Do block. The blocks are declared out of numeric order, with 7XX
     * after 8XX and 3XX near the end.
     */
    interface BinderFeedType {
        public static final int FEED_INVALID = 0;

        // Board feeds: 1XX
        public static final int FEED_BOARD_CREATE = 100;
        public static final int FEED_BOARD_NAME_CHANGE = 101;
        public static final int FEED_BOARD_COMMENT = 102;
        public static final int FEED_BOARD_VOICE_COMMENT = 103;

        // Page feeds: 2XX
        public static final int FEED_PAGES_CREATE = 200;
        public static final int FEED_PAGES_CREATE_WITH_ANNOTATION = 201;
        /**
         * Inside the page block the codes jump from 201 to 230, 240, 250, 260 and then 270 to 272,
         * so numbers within a block are not contiguous.
         */
        public static final int FEED_PAGES_ANNOTATION = 230;
        public static final int FEED_PAGES_UPDATE = 240;
        public static final int FEED_PAGES_DELETE = 250;
        public static final int FEED_PAGES_COMMENT = 260;
        public static final int FEED_PAGES_RENAME = 270;
        public static final int FEED_PAGES_RECYCLE = 271;
        public static final int FEED_PAGES_MOVE = 272;

        // Member feeds: 5XX
        public static final int FEED_RELATIONSHIP_JOIN = 500;
        public static final int FEED_RELATIONSHIP_LEAVE = 501;
        public static final int FEED_RELATIONSHIP_INVITE = 502;
        public static final int FEED_RELATIONSHIP_DECLINE = 503;
        public static final int FEED_RELATIONSHIP_CANCEL = 504;
        public static final int FEED_RELATIONSHIP_REMOVE = 505;
        public static final int FEED_RELATIONSHIP_CHANGE_ROLE = 506;

        // To-Do feeds: 6XX
        public static final int FEED_TODO_CREATE = 600;
        public static final int FEED_TODO_CREATE_WITH_RESOURCE = 601;
        public static final int FEED_TODO_UPDATE = 602;
        public static final int FEED_TODO_DELETE = 603;
        public static final int FEED_TODO_ASSIGN = 604;
        public static final int FEED_TODO_COMMENT = 605;
        public static final int FEED_TODO_ATTACHMENT = 606;
        public static final int FEED_TODO_DUE_DATE = 607;
        public static final int FEED_TODO_COMPLETE = 608;
        public static final int FEED_TODO_REOPEN = 609;
        public static final int FEED_TODO_DUE_DATE_ARRIVE = 610;

        // Session feeds: 8XX
        public static final int FEED_SESSION_SCHEDULE = 800;
        public static final int FEED_SESSION_RESCHEDULE = 801;
        public static final int FEED_SESSION_START = 802;
        public static final int FEED_SESSION_END = 803;
        public static final int FEED_SESSION_RECORDING_READY = 804;
        public static final int FEED_SESSION_CANCEL = 805;
        public static final int FEED_SESSION_RENAME = 806;

		// Folder feeds: 7XX
        public static final int FEED_FOLDER_CREATE = 700;
        public static final int FEED_FOLDER_RENAME = 701;
        public static final int FEED_FOLDER_RECYCLE = 702;
        public static final int FEED_FOLDER_DELETE = 703;
        
        // Email feeds: 3XX
        public static final int FEED_EMAIL_RECEIVE = 300;
        
        //Pin feed
        public static final int FEED_PIN = 900;
    }

    /**
     * Values rise in declaration order, from 0 to OWNER at 300, with UPLOAD_ONLY at 90 just below
     * READ at 100; so access >= BOARD_READ holds for READ, READ_WRITE and OWNER but not for
     * UPLOAD_ONLY.
     */
    interface BinderAccessType {
        public static final int BOARD_NO_ACCESS = 0;
        public static final int BOARD_UPLOAD_ONLY = 90;
        public static final int BOARD_READ = 100;
        public static final int BOARD_READ_WRITE = 200;
        public static final int BOARD_OWNER = 300;
    }

    /**
     * These run from 0 to 6 with no gaps, and INVALID at 0 is what an unset int field holds.
     */
    interface BinderFeedPageCreateType {
        public static final int FEED_PAGES_CREATE_INVALID = 0;
        public static final int FEED_PAGES_CREATE_ADD_PAGE = 1;
        public static final int FEED_PAGES_CREATE_IMAGE_TRANSFERING = 2;
        public static final int FEED_PAGES_CREATE_IMAGE_TRANSFERRED = 3;
        public static final int FEED_PAGES_CREATE_FILE_TRANSFERING = 4;
        public static final int FEED_PAGES_CREATE_FILE_TRANSFERRED = 5;
        public static final int FEED_PAGES_CREATE_FILE_CONVERT_FAILED = 6;
    }

    /**
     * Values are not declared in numeric order: IMAGE at 10 and PDF at 50 come near the end, and
     * ANY at 999 sits far from the rest, so scan the whole list before picking a new value.
     */
    interface BinderPageType {
        public static final int PAGE_TYPE_WHITEBOARD = 0;
        public static final int PAGE_TYPE_NOT_SUPPORTED = 1;
        public static final int PAGE_TYPE_WEB = 20;
        public static final int PAGE_TYPE_VIDEO = 30;
        public static final int PAGE_TYPE_AUDIO = 40;
        public static final int PAGE_TYPE_URL = 60;
        public static final int PAGE_TYPE_NOTE = 70;
        public static final int PAGE_TYPE_DESKTOPSHARE = 80;
        public static final int PAGE_TYPE_GEO = 90;
        public static final int PAGE_TYPE_PDF = 50;
        public static final int PAGE_TYPE_IMAGE = 10;
        public static final int PAGE_TYPE_ANY = 999;
    }
}
