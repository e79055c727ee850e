/*
 * Loads, renames, deletes and reorders categories for the category manager screen through a
 * categories interactor. initialize must run before onViewCreate because it creates the interactor
 * that every call needs, and once cleanup nulls it all calls do nothing. Rename and delete show
 * progress and reload the whole list on success. A move trusts the fragment's local reorder and
 * reloads only on failure. Results reach the view only while one is attached.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryMgrPresenterImpl implements CategoryMgrPresenter {

    private final static Logger logger = LoggerFactory.getLogger(CategoryMgrPresenterImpl.class);
    private CategoryMgrView view;
    private UserCategoriesInteractor categoriesInteractor;

    @Override
    public void initialize(Void data) {
        logger.debug("initialize()");
        categoriesInteractor = new UserCategoriesInteractorImpl();
    }

    @Override
    public void onViewCreate(CategoryMgrView view) {
        logger.debug("onViewCreate()");
        this.view = view;
        loadCategories();
    }

    @Override
    public void onViewDestroy() {
        // Callbacks still arrive after this, but each one checks view and drops its result.
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (categoriesInteractor != null) {
            categoriesInteractor.cleanup();
            categoriesInteractor = null;
        }
    }

    private void loadCategories() {
        if (categoriesInteractor != null) {
            categoriesInteractor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
                @Override
                public void onCompleted(List<UserCategory> response) {
                    handleCategories(response);
                }

                // Team, org and default categories are left out, matching the categories the
                // fragment's menu refuses to edit.
                private void handleCategories(List<UserCategory> response) {
                    List<UserCategory> userCategories = new ArrayList<>();
                    for(UserCategory userCategory : response) {
                        if(userCategory.isTeam() || userCategory.isOrg() || userCategory.isDefault())
                            continue;
                        userCategories.add(userCategory);
                    }
                    if (view != null) {
                        view.setListItems(userCategories);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed load is only logged, and the list keeps what it showed before.
                    logger.error("retrieveCategories(), errorCode={}, message={}",errorCode, message);
                }
            });
        }
    }

    @Override
    public void renameCategory(UserCategory category, String name) {
        if (categoriesInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            categoriesInteractor.updateCategory(category, name, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("updateCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // The list is reloaded rather than patched, so the names shown come from the
                    // interactor's current data.
                    loadCategories();
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure the progress is hidden and the list keeps its old names.
                    logger.error("updateCategory(), errorCode={}, message={}",errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void deleteCategory(UserCategory category) {
        if (categoriesInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            categoriesInteractor.deleteCategory(category, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("deleteCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Reloading removes the deleted category from the list.
                    loadCategories();
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("deleteCategory(), errorCode={}, message={}",errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }


    @Override
    public void moveCategory(UserCategory category, UserCategory nextCategory) {
        if (categoriesInteractor != null) {
            // No progress is shown, because the fragment has already moved the row in its adapter.
            categoriesInteractor.moveCategory(category, nextCategory, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    // Success needs no refresh, since the local order already matches.
                    logger.info("moveCategory() success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("moveCategory(), errorCode={}, message={}", errorCode, message);
                    // Reloading on failure replaces the local drag order with the order the
                    // interactor returns.
                    loadCategories();
                }
            });
        }
    }
}
