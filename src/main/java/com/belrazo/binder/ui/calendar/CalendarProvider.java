package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderObject;

/**
 * What a meet row asks its presenter: the host's name.
 */
public interface CalendarProvider {
    /**
     * Returns the display name of the meet's owner.
     */
    String getUserName(BinderObject meet);
}
