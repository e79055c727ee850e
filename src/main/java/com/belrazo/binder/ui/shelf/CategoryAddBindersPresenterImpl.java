/*
 * Drives the add-binders screen: it loads all binders, filters them for the target category, and
 * later assigns the ticked ones either to that category or to a newly created one. initialize must
 * run before onViewCreate because it creates the interactors that loading and assignment need;
 * without them those paths do nothing or just close the view. Every callback checks view for null,
 * so results that arrive after onViewDestroy are dropped. setTopic switches onCompleted from
 * assigning to the given category to first creating a category with that name.
 */
package com.belrazo.binder.ui.shelf;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.util.UserCategoryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryAddBindersPresenterImpl implements CategoryAddBindersPresenter {
    private final static Logger logger = LoggerFactory.getLogger(CategoryAddBindersPresenterImpl.class);
    private CategoryAddBindersView view;
    private UserBindersInteractor bindersInteractor;
    private UserCategoriesInteractor categoriesInteractor;

    /**
     * Target category; null means the binders are being set to no category.
     */
    private UserCategory category = null;
    private String topic = null;

    /**
     * Counts the assignToCategory calls still waiting for a callback; when it reaches zero the
     * screen closes.
     */
    private int pendingCount = 0;

    @Override
    public void initialize(UserCategory data) {
        logger.debug("initialize()");
        this.category = data;
        bindersInteractor = new UserBindersInteractorImpl();
        categoriesInteractor = new UserCategoriesInteractorImpl();
    }

    @Override
    public void onViewCreate(CategoryAddBindersView view) {
        logger.debug("onViewCreate()");
        this.view = view;
        loadBinders();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // Nulling the interactors turns later loads and category creation into no-ops, and
        // setCategory then closes the view at once.
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            bindersInteractor = null;
        }
        if (categoriesInteractor != null) {
            categoriesInteractor.cleanup();
            categoriesInteractor = null;
        }
        category = null;
    }

    private void loadBinders() {
        if (bindersInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            bindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    filterAndShowBinders(new ArrayList(response));
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    private void filterAndShowBinders(List<UserBinder> response) {
        List<UserBinder> filteredBinders = new ArrayList<UserBinder>();
        for(UserBinder binder:response) {
            // exclude P2P chat
            if (binder.isConversation() && binder.getMemberCount() == 2)
                continue;
            UserCategory binderCategory = binder.getCategory();
            if (category != null) {
                // show all binders that is not in this category
                if (!UserCategoryUtil.isSameCategory(category, binderCategory)) {
                    filteredBinders.add(binder);
                }
            } else {
                // show all binders when set to no category
                filteredBinders.add(binder);
            }
        }
        if (view != null) {
            view.setItems(filteredBinders);
        }
    }

    @Override
    public void onCompleted(List<UserBinder> binders) {
        // A non-empty topic sends the chosen binders to a new category with that name. Otherwise
        // they go to the category given at initialize, which may be null.
        if (!TextUtils.isEmpty(topic)) {
            createCategoryAndAssign(topic, binders);
        } else {
            setCategory(category, binders);
        }
    }

    /**
     * A null or empty selection, or a missing interactor, closes the screen without sending
     * anything.
     */
    public void setCategory(UserCategory category, List<UserBinder> binders) {
        if(binders == null || binders.isEmpty()) {
            if (view != null) {
                view.close();
            }
            return;
        }

        if (categoriesInteractor == null) {
            if (view != null) {
                view.close();
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        // The counter is set before the loop so that each callback counts down from the full
        // total. For example, three binders start it at 3, and the third callback, whether it
        // succeeds or fails, brings it to 0 and calls done. Failures are only logged, so one
        // failed assignment still lets the screen close.
        pendingCount = binders.size();
        for (UserBinder binder:binders) {
            categoriesInteractor.assignToCategory(binder, category, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        done();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("Error Set Category errorCode {} message {}", errorCode, message);
                    pendingCount--;
                    if (pendingCount == 0) {
                        done();
                    }
                }
            });
        }
    }

    /**
     * setCategory's callbacks call this once every assignment has answered; it hides progress,
     * resets the counter and closes the view.
     */
    public void done(){
        if (view != null) {
            view.hideProgress();
        }
        pendingCount = 0;
        if (view != null) {
            view.close();
        }
    }

    @Override
    public void setTopic(String topic) {
        this.topic = topic;
    }


    private void createCategoryAndAssign(String topic, List<UserBinder> binders) {
        if (categoriesInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            // On success the new category goes to setCategory with the same binders, which shows
            // progress again for the assignments. On error the screen stays open with the progress
            // hidden.
            categoriesInteractor.createCategory(topic, new Interactor.Callback<UserCategory>() {
                @Override
                public void onCompleted(UserCategory response) {
                    logger.info("createCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    setCategory(response, binders);
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("createCategory(), errorCode={}, message={}",errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

}
