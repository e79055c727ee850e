/*
 * Loads the favorite feeds of either a binder or a user, passes them to a FavoritesView, then
 * formats row titles and routes taps. initialize chooses the interactor and the userFavorites flag
 * from the entity type, and that flag later picks the title format and where jumpToFeed goes.
 * onViewCreate stores the view and starts a background load. onViewDestroy clears the view so a
 * load that finishes late updates nothing, and cleanup releases the interactor.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoritesPresenterImpl implements FavoritesPresenter,
        PinFavoriteAdapter.OnPinFavoriteProvider {
    private static final Logger logger = LoggerFactory.getLogger(FavoritesPresenterImpl.class);
    private FavoritesView view;
    private FavoritesInteractor interactor;
    /**
     * True unless initialize received a BinderObject; it is set on each initialize and read by
     * getTitle and jumpToFeed.
     */
    private boolean userFavorites;

    @Override
    public void initialize(EntityBase data) {
        if (data instanceof BinderObject) {
            userFavorites = false;
            interactor = new BinderFavoritesInteractorImpl();
        } else {
            userFavorites = true;
            interactor = new UserFavoritesInteractorImpl();
        }
        // The second argument is null here; the feed list is fetched only through subscribe in
        // onViewCreate.
        interactor.init(data, null);
    }

    @Override
    public void cleanup() {
        // Guards against cleanup before initialize or a second cleanup; nulling the field also
        // makes later subscribe and unfavoriteFeed calls do nothing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(FavoritesView view) {
        this.view = view;
        // The task's feeds field is filled only by the subscribe callback and doInBackground
        // returns it as is, so the result is non-null only when the callback ran before subscribe
        // returned.
        AsyncTask<Void, Void, List<BinderFeed>> task = new AsyncTask<Void, Void, List<BinderFeed>>() {
            private List<BinderFeed> feeds;

            @Override
            protected List<BinderFeed> doInBackground(Void... params) {
                logger.info("doInBackground() begin");
                // interactor is null if cleanup ran first; then the task returns null and the view
                // is given a null list.
                if (interactor != null) {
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

                        }
                    });
                }
                logger.info("doInBackground() end");
                return feeds;
            }

            @Override
            protected void onPostExecute(List<BinderFeed> result) {
                updateListItems(result);
            }

            protected void updateListItems(List<BinderFeed> feeds) {
                // onPostExecute runs on the main thread; the view check skips the update if
                // onViewDestroy ran while the load was in progress.
                if (FavoritesPresenterImpl.this.view != null) {
                    FavoritesPresenterImpl.this.view.setListItems(feeds);
                    FavoritesPresenterImpl.this.view.hideProgress();
                }
            }

            @Override
            protected void onPreExecute() {
                if (FavoritesPresenterImpl.this.view != null) {
                    FavoritesPresenterImpl.this.view.showProgress();
                }
            }
        };
        // executeParallel runs the task on the shared thread pool rather than the serial executor,
        // so it does not queue behind other AsyncTasks.
        AsyncTaskCompat.executeParallel(task);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public String getTitle(Context context, DecoratedFeed feed) {
        String title = null;

        BinderFeed decoratedFeed = feed.getOriginalFeed();
        // User favorites show the actor first name and the display title. Binder favorites show
        // the actor first name and the time the feed was favorited, with date, year and time, plus
        // the hour-format flag from AndroidUtils.getSystemHourFormat.
        if (userFavorites) {
            title = String.format("%s  •  %s",
                    BinderFeedUtil.getActorFirstNameFromFeed(decoratedFeed),
                    BinderUtil.getDisplayTitle(decoratedFeed));
        } else {
            title = String.format("%s  •  %s",
                    BinderFeedUtil.getActorFirstNameFromFeed(decoratedFeed),
                    DateUtils.formatDateTime(context, decoratedFeed.getFavoriteTimestamp(),
                            DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(context)));
        }
        return title;
    }

    @Override
    public boolean hasThumbnail(DecoratedFeed feed) {
        return false;
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed) {
        // Does nothing after cleanup; the callback ignores both outcomes, so the shown list is not
        // refreshed from here.
        if (interactor != null) {
            interactor.unfavoriteFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleResponse(response);
                }

                public void handleResponse(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void jumpToFeed(BinderFeed feed) {
        // Without an attached view there is nowhere to navigate, so the call is dropped after the
        // warning.
        if (null == view) {
            logger.warn("jumpToFeed(), <mView> cannot be null!");
            return;
        }
        // User favorites open the feed's binder in the view. Binder favorites close the view and
        // post ACTION_SCROLL_TO_FEED on the event bus, carrying the feed for a subscriber to act
        // on.
        if (userFavorites) {
            view.openBinder(feed);
        } else {
            view.close();
            ActionEvent evt = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(evt);
        }
    }
}
