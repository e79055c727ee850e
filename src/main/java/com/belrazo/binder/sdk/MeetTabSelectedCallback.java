package com.belrazo.binder.sdk;

/**
 * The swipe listener given on selection is a wrapper built fresh for each call, and may be null.
 */
public interface MeetTabSelectedCallback {

    /**
     * This callback will be triggered when "Meet" tab is selected
     * @param binderID The unique ID of a binder
     * @param listener listener to forward swipe events to.
     */
    void onMeetTabSelectedCallback(String binderID, OnSwipeActionListener listener);

    /**
     * This callback will be triggered when "Meet" tab is un selected
     * @param binderID The unique ID of a binder
     */
    void onMeetTabUnSelectedCallback(String binderID);
}
