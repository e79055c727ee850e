/*
 * Loads the mention feeds of a binder or a user, groups them by calendar day and hands the grouped
 * data to a MentionsView. initialize picks the interactor from the entity type and registers this
 * object for mention callbacks. onViewCreate starts a background task that fetches, groups and
 * sorts, then delivers on the main thread if the view is still attached. onViewDestroy drops the
 * view and cleanup releases the interactor.
 */
package com.belrazo.binder.ui.search;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MentionsPresenterImpl implements MentionsInteractor.OnMentionFeedCallback, MentionsPresenter {
    private static final Logger logger = LoggerFactory
            .getLogger(MentionsPresenterImpl.class);
    private MentionsView view;
    private MentionsInteractor interactor;

    @Override
    public void initialize(EntityBase data) {
        // A BinderObject gets binder mentions; anything else, including null, gets user mentions.
        if (data instanceof BinderObject) {
            interactor = new BinderMentionsInteractorImpl();
        } else {
            interactor = new UserMentionsInteractorImpl();
        }
        interactor.init(data, this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(MentionsView view) {
        this.view = view;
        // Each task owns its own map and date list, so a second onViewCreate builds fresh data
        // rather than adding to the first.
        AsyncTask<Void, Void, List<DecoratedFeed>> task = new AsyncTask<Void, Void, List<DecoratedFeed>>() {
            private List<BinderFeed> feeds;
            // Comparing rhs to lhs reverses the natural order, so the latest day comes first.
            private final Comparator<Date> dateComparator = new Comparator<Date>() {
                @Override
                public int compare(Date lhs, Date rhs) {
                    return rhs.compareTo(lhs);
                }
            };
            // Sorts newest first: timestamps 200 and 100 order as 200, 100, because a larger lhs
            // returns -1. Equal timestamps return 0 and keep their order, since Collections.sort
            // is stable.
            private final Comparator<DecoratedFeed> feedComparator = new Comparator<DecoratedFeed>() {
                @Override
                public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {
                    BinderFeed feed1 = lhs.getOriginalFeed();
                    BinderFeed feed2 = rhs.getOriginalFeed();
                    long timestamp1 = feed1.getTimestamp();
                    long timestamp2 = feed2.getTimestamp();
                    if (timestamp1 > timestamp2) {
                        return -1;
                    } else if (timestamp1 < timestamp2) {
                        return 1;
                    }
                    return 0;
                }
            };
            private Map<Date, List<DecoratedFeed>> feedsByDate = new HashMap<>();
            private List<Date> dates = new ArrayList<>();

            @Override
            protected List<DecoratedFeed> doInBackground(Void... params) {
                logger.info("doInBackground() begin");
                if (interactor != null) {
                    // feeds is set only by onCompleted; the grouping below uses whatever it holds
                    // when subscribe returns.
                    interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                        @Override
                        public void onCompleted(List<BinderFeed> response) {
                            storeResponse(response);
                        }

                        public void storeResponse(List<BinderFeed> response) {
                            feeds = response;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("errorCode={}, message={}", errorCode, message);
                        }
                    });
                }
                logger.info("doInBackground() end");
                List<DecoratedFeed> feedList = DecoratedFeed.wrap(feeds);
                // Caching is turned on for each feed only while grouping and sorting read
                // timestamps, and is turned off again before returning.
                for (DecoratedFeed feed : feedList) {
                    BinderFeed binderFeed = feed.getOriginalFeed();
                    binderFeed.setCacheEnabled(true);
                }
                groupFeedsByDate(feedList);
                // Days are sorted newest first, then each day's feeds newest first, all off the
                // main thread before onPostExecute runs.
                Collections.sort(dates, dateComparator);
                Collection<List<DecoratedFeed>> values = feedsByDate.values();
                for (List<DecoratedFeed> v : values) {
                    Collections.sort(v, feedComparator);
                }
                for (DecoratedFeed feed : feedList) {
                    BinderFeed binderFeed = feed.getOriginalFeed();
                    binderFeed.setCacheEnabled(false);
                }
                return feedList;
            }

            @Override
            protected void onPostExecute(List<DecoratedFeed> result) {
                updateListItems(result);
            }

            protected void updateListItems(List<DecoratedFeed> feeds) {
                if (MentionsPresenterImpl.this.view != null) {
                    // Hands over the task's map and list, not the returned flat list; the adapter
                    // keeps these same objects.
                    MentionsPresenterImpl.this.view.setListItems(feedsByDate, dates);
                    MentionsPresenterImpl.this.view.hideProgress();
                }
            }

            @Override
            protected void onPreExecute() {
                if (MentionsPresenterImpl.this.view != null) {
                    MentionsPresenterImpl.this.view.showProgress();
                }
            }

            private void groupFeedsByDate(List<DecoratedFeed> feedList) {
                if (feedList == null) {
                    logger.warn("prepareData(), no feeds!!");
                    return;
                }
                //fill dates and feedsByDate
                for (DecoratedFeed feed : feedList) {
                    BinderFeed originalFeed = feed.getOriginalFeed();
                    long ts = originalFeed.getTimestamp();
                    // Truncating to Calendar.DATE with commons-lang DateUtils drops the time of
                    // day in the default time zone, so feeds at 09:00 and 18:30 on one day share a
                    // single midnight key.
                    Date key = DateUtils.truncate(new Date(ts), Calendar.DATE);
                    // The contains check keeps each day once, in first-seen order until the later
                    // sort.
                    if (!dates.contains(key)) {
                        dates.add(key);
                    }
                    List<DecoratedFeed> children = feedsByDate.get(key);
                    if (children == null) {
                        children = new ArrayList<>();
                        feedsByDate.put(key, children);
                    }
                    children.add(feed);
                }
            }
        };
        AsyncTaskCompat.executeParallel(task);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {

    }
}
