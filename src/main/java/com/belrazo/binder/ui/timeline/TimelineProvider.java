package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * The texts of a timeline row, which the timeline adapter asks its presenter for.
 */
public interface TimelineProvider {
    String getTitle(UserBinder binder);

    String getLastContent(UserBinder binder);

    /**
     * The time that a timeline row shows for the binder.
     */
    long getTimestamp(UserBinder binder);

    String getDefaultMeetTopic(UserBinder binder);
}
