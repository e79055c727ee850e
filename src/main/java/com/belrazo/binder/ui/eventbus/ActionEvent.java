/*
 * Defines the integer ids for UI actions passed between screens, and the object that carries them.
 * A sender builds an ActionEvent with one of the ACTION_ ids and may attach a tag object or a
 * Bundle of arguments; receivers branch on getId() to decide what to do. The ids run from 101 to
 * 148, all derived from EVENT_BASE, and do not overlap the 501 to 503 range used by CoreEvent, so
 * the two kinds cannot be confused by number. Source and id are fixed at construction, while tag
 * and arguments can be set later and stay null until then.
 */
package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

public class ActionEvent {

    /**
     * Every action id is EVENT_BASE plus an offset, so changing this value shifts all 48 ids
     * together; for example ACTION_ADD_INVITEE is 100 + 2 = 102. New ids should go above 148 and
     * stay unique, since receivers tell events apart only by this number.
     */
    public static final int EVENT_BASE = 100;

    public static final int ACTION_SLIDING_MENU_BUTTON_CLICKED = EVENT_BASE + 1;
    public static final int ACTION_ADD_INVITEE = EVENT_BASE + 2;
    public static final int ACTION_REMOVE_INVITEE = EVENT_BASE + 3;
    public static final int ACTION_INVITEE_STATE_CHANGED = EVENT_BASE + 4;
    public static final int ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET = EVENT_BASE + 5;
    public static final int ACTION_GLOBAL_SEARCH = EVENT_BASE + 6;
    public static final int ACTION_COPY_RECORD_TO = EVENT_BASE + 7;
    public static final int ACTION_OPEN_TODO_DETAIL = EVENT_BASE + 8;
    public static final int ACTION_CLOSE_TODO_DETAIL = EVENT_BASE + 9;
    public static final int ACTION_TODO_COPY_MOVE = EVENT_BASE + 10;
    public static final int ACTION_BINDER_SELECTED = EVENT_BASE + 11;
    public static final int ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK = EVENT_BASE + 12;
    public static final int ACTION_TODO_ADD_ATTACHMENT = EVENT_BASE + 13;
    public static final int ACTION_COPY_CHAT_TO = EVENT_BASE + 14;
    public static final int ACTION_COPY_TODO_TO = EVENT_BASE + 15;
    public static final int ACTION_INVITEE_MEMBER_TO_BINDER = EVENT_BASE + 16;
    public static final int ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET = EVENT_BASE + 17;
    public static final int ACTION_COPY_PAGE_TO = EVENT_BASE + 18;
    public static final int ACTION_COPY_FEED_RESOURCE_TO = EVENT_BASE + 19;
    public static final int ACTION_ADD_BUTTON_CLICKED = EVENT_BASE + 20;
    public static final int ACTION_IMPORT_BINDER_PAGES = EVENT_BASE + 21;
    public static final int ACTION_ON_WEBCLIP_CREATED = EVENT_BASE + 22;
    public static final int ACTION_ON_UPLOAD_RESOURCE = EVENT_BASE + 23;
    public static final int ACTION_COPY_FILE_TO = EVENT_BASE + 24;
    public static final int ACTION_COPY_FILE_FROM_FILES_TO = EVENT_BASE + 25;
    public static final int ACTION_MOVE_FILE_FROM_FILES_TO = EVENT_BASE + 26;
    public static final int ACTION_BINDER_SEARCH = EVENT_BASE + 27;
    public static final int ACTION_SCROLL_TO_FEED = EVENT_BASE + 28;
    public static final int ACTION_SWITCH_TO_TODO = EVENT_BASE + 29;
    public static final int ACTION_CATEGORY_SELECTED = EVENT_BASE + 30;
    public static final int ACTION_CURRENT_CATEGORY_CHANGED = EVENT_BASE + 31;
    public static final int ACTION_DELETE_BINDER_SUCCESS = EVENT_BASE + 32;
    public static final int ACTION_MOVE_PAGE_FROM_FILES_TO = EVENT_BASE + 33;
    public static final int ACTION_COPY_PAGE_FROM_FILES_TO = EVENT_BASE + 34;
    public static final int ACTION_ON_BINDER_DELETED = EVENT_BASE + 35;
    public static final int ACTION_ON_RENAME_BINDER_SUCCESS = EVENT_BASE + 36;
    public static final int ACTION_INVITEE_MEMBER_TO_LIVE_MEET = EVENT_BASE + 37;
    public static final int ACTION_INVITEE_MEMBERS_TO_ORG = EVENT_BASE + 38;
    public static final int ACTION_LIVE_MEET_COPY_PAGE_TO = EVENT_BASE + 39;
    public static final int ACTION_LIVE_MEET_IMPORT_BINDER_PAGES = EVENT_BASE + 40;
    public static final int ACTION_SAVE_AND_SHARE_BELRAZO_CLIP = EVENT_BASE + 41;
    public static final int ACTION_SNAP_SCREEN_TO = EVENT_BASE + 42;
    public static final int ACTION_CREATE_NEW_TEAM_SUCCESS = EVENT_BASE + 43;
    public static final int ACTION_INVITEE_MEMBERS_TO_TEAM = EVENT_BASE + 44;
    public static final int ACTION_IMPORT_DESKTOP_FILE_SUCCESS = EVENT_BASE + 45;
    public static final int ACTION_MEET_STARTED = EVENT_BASE + 46;
    public static final int ACTION_MEET_ENDED = EVENT_BASE + 47;
    public static final int ACTION_UPDATE_UNREAD_MSG_BADGE = EVENT_BASE + 48;

    /**
     * Null when the event is built through the id-only or no-argument constructors.
     */
    private Object source;
    /**
     * The no-argument constructor leaves this at -1, which matches none of the ACTION_ ids.
     */
    private int eventId;
    /**
     * Optional single-object payload, null until setTag is called, so receivers must null-check it
     * before use.
     */
    private Object tag;

    /**
     * Optional keyed payload, also null until set; readers must check for null before pulling
     * values out of it.
     */
    private Bundle arguments;

    public ActionEvent() {
        this(null, -1);
    }

    public ActionEvent(int id) {
        this(null, id);
    }

    public ActionEvent(Object source, int id) {
        this.source = source;
        this.eventId = id;
    }

    public int getId() {
        return eventId;
    }

    public Object getSource() {
        return this.source;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
