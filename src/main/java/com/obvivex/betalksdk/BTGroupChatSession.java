/*
 * Describes one group session, either a chat or a meet, with its ids, topic, cover, latest feed,
 * unread count, members, ownership, tags, mute state and category. Values arrive through the full
 * constructor or the protected setters, while tags, category and mute can also be changed through
 * public setters. The getters hand back the stored values as they are. The session type is an int
 * checked against the two constants, and toString gathers everything, including the tag string and
 * category, into one log line.
 */
package com.obvivex.betalksdk;

import java.util.List;
import java.util.Map;

public class BTGroupChatSession {


    /**
     * Session type codes compared by isAChat and isAMeet; the no-argument constructor leaves the
     * type at 0, which reads as a chat.
     */
    public static final int MX_SESSION_TYPE_CHAT = 0;
    public static final int MX_SESSION_TYPE_MEET = 1;

    protected String meetID;
    protected String sessionID;
    protected String topic;
    protected String coverImagePath;
    protected String lastFeedContent;
    protected long lastFeedTimeStamp;
    protected int unreadFeedCount;
    /**
     * Stored as the caller's list reference rather than a copy, so later changes the caller makes
     * show through getMembers; the same holds for boardTags.
     */
    protected List<BTGroupChatMember> members;
    protected boolean isOwner;
    protected Map<String, String> boardTags;
    protected boolean bMuted = false; //if the session is muted
    protected CategoryInfo categoryInfo;

    private int sessionType;
    private String hostName;

    public BTGroupChatSession() {
    }

    /**
     * Assigns each argument directly with no checks, so null lists, maps, category or strings are
     * kept as null.
     */
    public BTGroupChatSession(String sessionID, String meetID, String topic, String coverImagePath, String lastFeedContent, long lastFeedTimeStamp, int unreadFeedCount, List<BTGroupChatMember> members, boolean isOwner, Map<String, String> boardTags, boolean muted, CategoryInfo cateInfo, int sessionType, String hostName) {
        this.sessionID = sessionID;
        this.meetID = meetID;
        this.topic = topic;
        this.coverImagePath = coverImagePath;
        this.lastFeedContent = lastFeedContent;
        this.lastFeedTimeStamp = lastFeedTimeStamp;
        this.unreadFeedCount = unreadFeedCount;
        this.members = members;
        this.isOwner = isOwner;
        this.boardTags = boardTags;
        this.bMuted = muted;
        this.categoryInfo = cateInfo;
        this.sessionType = sessionType;
        this.hostName = hostName;
    }

    public String getMeetID() {
        return meetID;
    }

    protected void setMeetID(String meetID) {
        this.meetID = meetID;
    }

    public String getSessionID() {
        return sessionID;
    }

    protected void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getTopic() {
        return topic;
    }

    protected void setTopic(String topic) {
        this.topic = topic;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    protected void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public String getLastFeedContent() {
        return lastFeedContent;
    }

    protected void setLastFeedContent(String lastFeedContent) {
        this.lastFeedContent = lastFeedContent;
    }

    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    protected void setLastFeedTimeStamp(long lastFeedTimeStamp) {
        this.lastFeedTimeStamp = lastFeedTimeStamp;
    }

    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    protected void setUnreadFeedCount(int unreadFeedCount) {
        this.unreadFeedCount = unreadFeedCount;
    }

    public List<BTGroupChatMember> getMembers() {
        return members;
    }

    protected void setMembers(List<BTGroupChatMember> members) {
        this.members = members;
    }

    public boolean isOwner() {
        return isOwner;
    }

    protected void setOwner(boolean owner) {
        isOwner = owner;
    }

    protected void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * A type code other than 0 or 1 makes both this and isAChat false.
     */
    public boolean isAMeet() {
        return sessionType == MX_SESSION_TYPE_MEET;
    }

    public boolean isAChat() {
        return sessionType == MX_SESSION_TYPE_CHAT;
    }

    protected void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setBoardTags(Map<String, String> tags) {
        this.boardTags = tags;
    }

    public Map<String, String> getBoardTags() {
        return boardTags;
    }

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(CategoryInfo categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    /**
     * Always starts with the text empty and appends a slash-separated key:value pair for each
     * entry, in the map's iteration order. Tags a=1 and b=2 give empty/a:1/b:2, and a null or
     * empty map gives just empty.
     */
    public String getBoardTagString() {
        String tags = "empty";
        if (boardTags != null) {
            for (String key : boardTags.keySet()) {
                tags += "/" + key + ":" + boardTags.get(key);
            }
        }
        return tags;
    }

    public boolean isMuted() {
        return bMuted;
    }

    public void setMuted(boolean muted) {
        this.bMuted = muted;
    }

    /**
     * Labels the type by isAChat alone, so any code other than 0 prints as Meet; a null category
     * prints as null instead of a name and default flag.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(topic);
        sb.append(": [");
        sb.append("lastFeedContent = " + lastFeedContent + ", ");
        sb.append("unreadFeedCount = " + unreadFeedCount + ", ");
        sb.append("lastFeedTimeStamp = " + lastFeedTimeStamp + ", ");
        sb.append("sessionID = " + sessionID + ", ");
        sb.append("Session Type = " + (isAChat() ? "Chat" : "Meet") + ", ");
        sb.append("HostName = " + hostName );
        sb.append("BoardTags=" + getBoardTagString());
        sb.append("Category info = " + (categoryInfo == null ? "null" : "name:" + categoryInfo.getName() + "/isDefault:" + categoryInfo.isDefault()));
        sb.append("binder is " + (bMuted ? "muted" : "not muted"));
        sb.append("]");
        return sb.toString();
    }

    /**
     * Name and default flag for the session's category; the constructor sets both, replacing the
     * field defaults.
     */
    public static class CategoryInfo {
        private String name = "";
        private boolean isDefault = true;

        public CategoryInfo(String name, boolean isDefault) {
            this.name = name;
            this.isDefault = isDefault;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }
    }

}
