package com.belrazo.binder.sdk;

/**
 * Callbacks reporting limits hit by the user; the long arguments carry the limit that was
 * exceeded.
 */
public interface UserActionExceededCallback {
    void onStorageExceeded();

    void onChatHistoryExceeded(long dayLimit);

    /**
     * type names the kind of file that went over maxSize.
     */
    void onSizeOfFileExceeded(String type, long maxSize);

    void onNumberOfMeetMemberExceeded(long maxSize);

    /**
     * Carries no limit, unlike the other member-count callbacks.
     */
    void onNumberOfChatMemberExceeded();

    /**
     * time and expiredTime are passed through as given; their unit is set by the caller.
     */
    void onMeetExpired(String topic, long time);

    void onMeetWillExpired(String topic, long time, long expiredTime);
}
