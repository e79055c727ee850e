package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the picker's list in step with the user's categories and creates, renames or deletes a
 * category.
 */
public class CategoryPresenterImpl implements CategoryPresenter, UserCategoriesInteractor.OnUserCategoryCallback {
    private static final Logger logger = LoggerFactory.getLogger(CategoryPresenterImpl.class);
    private CategoryView view;
    private UserCategoriesInteractor interactor;

    @Override
    public void initialize(Void data) {
        interactor = new UserCategoriesInteractorImpl();
        // Registers this presenter for category changes, which are passed on to the view as they
        // come.
        interactor.init(this);
    }

    @Override
    public void onViewCreate(CategoryView view) {
        this.view = view;
        // Without initialize there is nothing to load, and the list stays empty.
        if (interactor == null) {
            return;
        }
        interactor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> response) {
                // The view may be destroyed before the categories arrive.
                if (CategoryPresenterImpl.this.view != null) {
                    CategoryPresenterImpl.this.view.setListItems(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed load is only logged, and the list stays as it was.
                logger.error("retrieveCategories(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onViewDestroy() {
        // The interactor is kept, so callbacks can still arrive later; each one checks the view.
        view = null;
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void createNewCategory(String name) {
        // Must come after initialize and before cleanup, while the interactor is set.
        interactor.createCategory(name, new Interactor.Callback<UserCategory>() {
            @Override
            public void onCompleted(UserCategory response) {
                if (view != null) {
                    view.onCategoryCreateSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.onCategoryCreateFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public void renameCategory(UserCategory category, String name) {
        // Success is not reported here, and a failure is only logged.
        interactor.updateCategory(category, name, logOnly("updateCategory"));
    }

    @Override
    public void deleteCategory(UserCategory category) {
        interactor.deleteCategory(category, logOnly("deleteCategory"));
    }

    /**
     * what names the call in the logged line.
     */
    private static Interactor.Callback<Void> logOnly(final String what) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("{}(), errorCode={}, message={}", what, errorCode, message);
            }
        };
    }

    @Override
    public void onUserCategoriesCreated(List<UserCategory> categories) {
        if (view != null) {
            view.notifyItemsAdded(categories);
        }
    }

    @Override
    public void onUserCategoriesUpdated(List<UserCategory> categories) {
        if (view != null) {
            view.notifyItemsUpdated(categories);
        }
    }

    @Override
    public void onUserCategoriesDeleted(List<UserCategory> categories) {
        if (view != null) {
            view.notifyItemsDeleted(categories);
        }
    }
}
