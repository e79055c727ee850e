package com.belrazo.binder.ui.search;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The screen that MentionsPresenterImpl drives.
 */
public interface MentionsView extends MvpView {
    /**
     * Feeds are grouped by date, and groups gives the order of the dates.
     */
    void setListItems(Map<Date, List<DecoratedFeed>> items, List<Date> groups);
}
