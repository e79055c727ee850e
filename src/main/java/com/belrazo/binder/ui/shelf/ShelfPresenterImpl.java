/*
 * Builds the shelf list for the shelf screen and keeps it in step with changes to binders and
 * categories. initialize must run first: it registers on the event bus and creates the binder and
 * category interactors whose callbacks land here. onViewCreate then runs a background task. The
 * task fetches categories to build shelfInfos (recent people, favorites, then one shelf per
 * category) and subscribes to binders, which addBindersToShelves sorts onto those shelves. Later
 * create, update and delete callbacks edit shelfInfos under its own lock and push the whole list
 * to the view. A category-selected bus event assigns the binder set by setTargetBinder to the
 * chosen category.
 */
package com.belrazo.binder.ui.shelf;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCategoryUtil;
import com.belrazo.binder.ui.vo.ShelfInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShelfPresenterImpl implements UserBindersInteractor.OnUserBinderCallback,
        UserCategoriesInteractor.OnUserCategoryCallback, ShelfPresenter {
    private final static Logger logger = LoggerFactory.getLogger(ShelfPresenterImpl.class);

    /**
     * Null until onViewCreate and again after onViewDestroy. Every callback checks it before
     * calling setItems or the progress methods.
     */
    private ShelfView view;
    private UserBindersInteractor bindersInteractor;
    private UserCategoriesInteractor categoriesInteractor;
    /**
     * Null until the category fetch returns, and most callbacks do nothing while it is null. Edits
     * are made while holding this list's own monitor.
     */
    private List<ShelfInfo> shelfInfos;

    /**
     * Set by the fragment before the category selector opens, and cleared once assignToCategory
     * finishes, whether it succeeds or fails.
     */
    private UserBinder targetBinder = null;

    /**
     * When false, categories that are teams or orgs get no shelf in handleCategories.
     */
    private boolean showTeamAndOrg = false;


    @Override
    public void initialize(Void data) {
        logger.debug("initialize()");
        // Registering makes onSubscribeEvent receive bus events, and cleanup unregisters.
        BusProvider.getInstance().register(this);

        bindersInteractor = new UserBindersInteractorImpl();
        bindersInteractor.setOnUserBinderCallback(this);

        categoriesInteractor = new UserCategoriesInteractorImpl();
        categoriesInteractor.init(this);
    }

    @Override
    public void onViewCreate(ShelfView view) {
        this.view = view;

        // The fetch and the subscription run off the main thread, and onPostExecute then hands
        // shelfInfos to the view on the main thread. If the category callback has not set
        // shelfInfos by then, nothing is shown here.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... args) {
                // Categories are requested before binders are subscribed, because binders are
                // placed only once shelfInfos exists.
                retrieveCategories();
                subscribeBinders();
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                applyResult(result);
            }

            protected void applyResult(Void result) {
                if (ShelfPresenterImpl.this.view != null && shelfInfos != null) {
                    ShelfPresenterImpl.this.view.setItems(shelfInfos);
                }
            }
        };
        // executeParallel runs the task on AsyncTask's thread-pool executor instead of the default
        // serial one.
        AsyncTaskCompat.executeParallel(task, new Void[]{});
    }

    @Override
    public void onViewDestroy() {
        // Only the view is dropped. The interactors and the bus registration stay until cleanup.
        view = null;
    }


    @Override
    public void cleanup() {
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            bindersInteractor = null;
        }

        if (categoriesInteractor != null) {
            categoriesInteractor.cleanup();
            categoriesInteractor = null;
        }

        targetBinder = null;

        // After this, category-selected events no longer reach this presenter.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        if (shelfInfos != null && binders != null) {
            // New binders are added to the existing shelves, and the full list, not just the
            // changes, is sent to the view.
            addBindersToShelves(binders);
            if (view != null) {
                view.setItems(shelfInfos);
            }
        }
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> binders) {
        if (shelfInfos != null && binders != null) {
            for (UserBinder binder : binders) {
                // Each binder is removed from every shelf and then placed again, so one whose
                // favorite flag or category changed ends up only on its current shelves.
                removeBinderFromShelves(binder);
            }
            addBindersToShelves(binders);
            if (view != null) {
                view.setItems(shelfInfos);
            }
        }
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        if (shelfInfos != null && binders != null) {
            for (UserBinder binder : binders) {
                removeBinderFromShelves(binder);
            }
            if (view != null) {
                view.setItems(shelfInfos);
            }
        }
    }

    private void addBinderToShelves(UserBinder binder) {
        if (shelfInfos != null) {
            boolean onRecentShelf = false;
            // Walks the shelves in list order. A binder can land on favorites and on one category
            // shelf, but a two-member conversation stops at the recent-people shelf. With shelves
            // [recent, favorite, catA], a favorite binder in catA that is not a conversation goes
            // onto favorite, then matches catA and stops.
            for (ShelfInfo info : shelfInfos) {

                if (binder.isFavorite() && info.getType() == ShelfInfo.SHELF_TYPE_FAVORITE) {
                    info.getShelfList().add(binder);
                }

                // A conversation with exactly 2 members goes on the type-5 shelf and is then kept
                // off category shelves, so it is not also put on a category shelf.
                if (binder.isConversation() && binder.getMemberCount() == 2
                        && info.getType() == ShelfInfo.SHELF_TYPE_RECENT_PEOPLE) {
                    info.getShelfList().add(binder);
                    onRecentShelf = true;
                    continue;
                }

                if (info.getType() == ShelfInfo.SHELF_TYPE_TEAM) {
                }

                if (info.getType() == ShelfInfo.SHELF_TYPE_ORG) {
                }

                if (!onRecentShelf && (info.getType() == ShelfInfo.SHELF_TYPE_USER_CATEGORY
                        || info.getType() == ShelfInfo.SHELF_TYPE_USER_DEFAULT_CATEGORY)) {
                    // The break means a binder joins at most one category shelf: the first whose
                    // shelf object matches its category.
                    if (UserCategoryUtil.isSameCategory(binder.getCategory(), info.getShelfObject())) {
                        info.getShelfList().add(binder);
                        break;
                    }
                }
            }
        }
    }

    private void removeBinderFromShelves(UserBinder binder) {
        synchronized (shelfInfos) {
            if (shelfInfos != null) {
                for (ShelfInfo info : shelfInfos) {
                    List<UserBinder> shelfList = info.getShelfList();
                    if (shelfList != null) {
                        // At most one matching entry is removed per shelf, but every shelf is
                        // searched, so a binder on favorites and on a category shelf leaves both.
                        Iterator<UserBinder> it = shelfList.iterator();
                        while (it.hasNext()) {
                            UserBinder i = it.next();
                            if (BinderUtil.isSameUserBinder(binder, i)) {
                                it.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUserCategoriesCreated(List<UserCategory> categories) {
        if (shelfInfos != null) {
            synchronized (shelfInfos) {
                // Each new category gets a shelf appended at the end of the list, and team and org
                // categories are not filtered here, unlike in handleCategories.
                for (UserCategory item : categories) {
                    ShelfInfo info = ShelfInfo.warp(item);
                    shelfInfos.add(info);
                }
                if (view != null) {
                    view.setItems(shelfInfos);
                }
            }
        }
    }

    @Override
    public void onUserCategoriesUpdated(List<UserCategory> categories) {
        if (shelfInfos != null) {
            // Category contents are not read again here; the current shelves are only pushed to
            // the view once more.
            if (view != null) {
                view.setItems(shelfInfos);
            }
        }
    }

    @Override
    public void onUserCategoriesDeleted(List<UserCategory> categories) {
        if (shelfInfos != null) {
            synchronized (shelfInfos) {
                List<UserBinder> binders = new ArrayList<UserBinder>();
                for (UserCategory item : categories) {
                    for (ShelfInfo info : shelfInfos) {
                        if (UserCategoryUtil.isSameCategory(item, info.getShelfObject())) {
                            binders.addAll(info.getShelfList());
                            // The loop stops right after remove, which avoids a
                            // ConcurrentModificationException from the iterator. When several
                            // categories are deleted, binders collects every matched shelf's
                            // list.
                            shelfInfos.remove(info);
                            break;
                        }
                    }
                }

                // binders of a deleted category move to the first shelf of type 0
                if (binders != null && !binders.isEmpty()) {
                    for (ShelfInfo info : shelfInfos) {
                        if (info.getType() == ShelfInfo.SHELF_TYPE_USER_DEFAULT_CATEGORY) {
                            info.getShelfList().addAll(binders);
                            break;
                        }
                    }
                }

                if (view != null) {
                    view.setItems(shelfInfos);
                }
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {

        switch (event.getId()) {
            case ActionEvent.ACTION_CATEGORY_SELECTED: {
                UserCategory category = (UserCategory) event.getSource();
                // All three must be present: a chosen category, the category interactor, and a
                // binder recorded by setTargetBinder.
                if (category != null && categoriesInteractor != null && targetBinder != null) {
                    if (view != null) {
                        view.showProgress();
                    }
                    // The progress shown above is hidden in both callbacks, and both clear
                    // targetBinder, so each assignment needs a new setTargetBinder. The shelves
                    // are not changed here.
                    categoriesInteractor.assignToCategory(targetBinder, category, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            if (view != null) {
                                view.hideProgress();
                            }
                            targetBinder = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("assignToCategory() errorCode {} message {}", errorCode, message);
                            if (view != null) {
                                view.hideProgress();
                            }

                            targetBinder = null;
                        }

                    });
                }
                break;
            }
        }
    }

    @Override
    public void setTargetBinder(UserBinder targetBinder) {
        this.targetBinder = targetBinder;
    }

    private void retrieveCategories() {
        // An error is only logged, and shelfInfos is left as it was.
        categoriesInteractor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> response) {
                handleCategories(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveCategories(), errorCode={}, message={}", errorCode, message);
            }

            public void handleCategories(List<UserCategory> response) {
                // A new list is built on each fetch, with recent people at index 0, favorites at
                // index 1, then category shelves in response order.
                shelfInfos = new ArrayList<ShelfInfo>();
                synchronized (shelfInfos) {
                    ShelfInfo recentInfo = ShelfInfo.warpRecentPeople();
                    shelfInfos.add(recentInfo);
                    ShelfInfo favoriteInfo = ShelfInfo.warpFavorite();
                    shelfInfos.add(favoriteInfo);
                    for (UserCategory item : response) {
                        // Because && binds before ||, this reads (neither team nor org) or
                        // showTeamAndOrg. For example, a team category is kept only when the flag
                        // is true.
                        if (!item.isTeam() && !item.isOrg() || showTeamAndOrg == true) {
                            ShelfInfo info = ShelfInfo.warp(item);
                            shelfInfos.add(info);
                        }
                    }
                }

            }

        });
    }

    private void subscribeBinders() {
        if (bindersInteractor != null) {
            bindersInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> response) {
                    handleBinders(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("retrieveBinders(), errorCode={}, message={}", errorCode, message);
                }

                public void handleBinders(Collection<UserBinder> response) {
                    if (shelfInfos != null) {
                        // The collection is copied into a list because addBindersToShelves takes a
                        // List. Binders that arrive before shelfInfos exists are dropped.
                        addBindersToShelves(new ArrayList<UserBinder>(response));
                    }
                }
            });
        }

    }


    private void addBindersToShelves(List<UserBinder> binders) {
        synchronized (shelfInfos) {
            // The placeholders go back at fixed indexes 0 and 1 before binders are placed, so
            // addBinderToShelves checks the recent-people shelf before any category shelf.
            if (!shelfInfos.contains(ShelfInfo.mockRecentPeople)) {
                shelfInfos.add(0, ShelfInfo.mockRecentPeople);
            }
            if (!shelfInfos.contains(ShelfInfo.mockFavoriteCategory)) {
                shelfInfos.add(1, ShelfInfo.mockFavoriteCategory);
            }
            for (UserBinder binder : binders) {
                addBinderToShelves(binder);
            }
            boolean isFavoriteEmpty = false;
            boolean isRecentPeopleEmpty = false;
            // Team and org shelves are refilled from the category interactor on every batch, not
            // from the binders passed in. The two special shelves are only checked for emptiness.
            for (ShelfInfo info : shelfInfos) {
                if (info.getType() == ShelfInfo.SHELF_TYPE_TEAM
                        || info.getType() == ShelfInfo.SHELF_TYPE_ORG) {
                    loadShelfBinders(info);
                } else if (info.getType() == ShelfInfo.SHELF_TYPE_FAVORITE) {
                    if (info.getShelfList().isEmpty()) {
                        isFavoriteEmpty = true;
                    }
                } else if (info.getType() == ShelfInfo.SHELF_TYPE_RECENT_PEOPLE) {
                    if (info.getShelfList().isEmpty()) {
                        isRecentPeopleEmpty = true;
                    }
                }
            }
            // An empty favorites or recent-people shelf is removed from the list, by the shared
            // placeholder instances on ShelfInfo; each batch first puts them back in their places.
            if (isFavoriteEmpty) {
                shelfInfos.remove(ShelfInfo.mockFavoriteCategory);
            }
            if (isRecentPeopleEmpty) {
                shelfInfos.remove(ShelfInfo.mockRecentPeople);
            }
        }
    }


    private void loadShelfBinders(final ShelfInfo info) {
        // Uses the category interactor, so this must not run after cleanup has set it to null.
        categoriesInteractor.retrieveBinders(info.getShelfObject(),
                new Interactor.Callback<List<UserBinder>>() {
                    @Override
                    public void onCompleted(List<UserBinder> response) {
                        handleBinders(response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("retrieveBinders(), errorCode={}, message={}", errorCode, message);
                    }

                    public void handleBinders(List<UserBinder> response) {
                        // Clearing and then adding replaces the shelf's contents with the response
                        // each time, and the view is not refreshed from here.
                        info.getShelfList().clear();
                        info.getShelfList().addAll(response);

                    }
                });
    }

}
