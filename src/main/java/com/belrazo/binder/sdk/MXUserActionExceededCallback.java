package com.belrazo.binder.sdk;

/**
 * {@link UserActionExceededCallback} with the hooks for scheduling and joining a meet.
 */
public interface MXUserActionExceededCallback extends UserActionExceededCallback {

    /**
     * maxDuration is the limit that the scheduled meet went over.
     */
    void onSessionDurationExceededWhenSchedule(long maxDuration);

    void onNumberOfMeetMemberExceededWhenJoinMeet(String binderID, long maxCount);
}
