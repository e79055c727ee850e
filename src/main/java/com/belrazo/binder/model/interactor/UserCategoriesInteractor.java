package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;

import java.util.List;

public interface UserCategoriesInteractor extends Interactor {

    /**
     * Stores the listener that receives later category changes; it has no effect on one-off
     * requests made through the retrieve, update, create, delete, assign or move methods.
     */
    public void init(OnUserCategoryCallback listener);

    /**
     * Subscribe category list, in the future if there is category changed, SDK will notify the
     * category object by calling callback method.
     *
     * @param callback The callback to indicate whether the operation is successful or not.
     */
    public void retrieveCategories(Callback<List<UserCategory>> callback);

    /**
     * Retrieves the binders of category.
     */
    void retrieveBinders(@NonNull UserCategory category, Callback<List<UserBinder>> callback);

    /**
     * Rename category name.
     *
     * @param category : The category re-name.
     * @param name     : The category new name
     */
    void updateCategory(@NonNull UserCategory category, @NonNull String name, Callback<Void> callback);

    /**
     * Create a new category with specified name.
     *
     * @param name : The category name
     */
    void createCategory(@NonNull String name, Callback<UserCategory> callback);

    /**
     * Deletes a category.
     */
    void deleteCategory(@NonNull UserCategory category, Callback<Void> callback);

    /**
     * Assigns binder to user category.
     */
    void assignToCategory(@NonNull UserBinder binder, @NonNull UserCategory category, Callback<Void> callback);

    /**
     * Assigns the binder to a specific position in user category binder list.
     */
    void assignToCategory(UserBinder binder, UserCategory category, UserBinder nextBoard, Callback<Void> callback);

    /**
     * Updates the position of user category in category list.
     */
    void moveCategory(@NonNull UserCategory category, UserCategory nextCategory, Callback<Void> callback);

    /**
     * Clear the object and make the model as empty.
     */
    public void cleanup();

    /**
     * Receives batched category changes pushed by the server after retrieveCategories; each list
     * passed in is non-empty.
     */
    interface OnUserCategoryCallback {

        /**
         * Called with categories the server reports as added; a category already known is passed
         * as the existing object.
         */
        void onUserCategoriesCreated(List<UserCategory> categories);

        /**
         * Called only for categories already known locally, after their binder count has been
         * refreshed.
         */
        void onUserCategoriesUpdated(List<UserCategory> categories);

        /**
         * Called with categories that were removed from the local cache; unknown ids are dropped
         * silently.
         */
        void onUserCategoriesDeleted(List<UserCategory> categories);
    }

}
