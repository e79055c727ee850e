package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

public interface BinderFeedsInteractor {
    void init(BinderObject entity, OnBinderFeedCallback callback);
    void retrieveAllFeeds(Interactor.Callback<Collection<BinderFeed>> callback);
    void createTodo(String message, String assignees, Interactor.Callback<BinderTodo> callback);
    void forwardTextMessage(String msg, String objectId, Interactor.Callback<Void> callback);
    void sendTextMessage(String message, String toUserIds, Interactor.Callback<Void> callback);

    BinderFeed createVoiceMessageFeed(String fileId);

    void sendVoiceMessage(BinderFeed feed, String filepath, long duration, String description, Interactor.Callback<Void> callback);

    /**
     * AbsFavoritesInteractor.unfavoriteFeed calls this with favorite set to false on a new
     * implementation instance.
     */
    void setFavorite(@NonNull BinderFeed feed, boolean favorite, final Interactor.Callback<Void> callback);

    void deleteFeed(@NonNull BinderFeed feed, boolean delete, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, String binderId, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, UserBinder binder, BinderFolder folder, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, UserBinder binder, Interactor.Callback<Void> callback);

    void cleanup();

    /**
     * Receives live feed changes grouped as created, updated and deleted lists.
     */
    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> addedList);
        void onBinderFeedsUpdated(List<BinderFeed> updatedList);
        void onBinderFeedsDeleted(List<BinderFeed> deletedList);
    }
}
