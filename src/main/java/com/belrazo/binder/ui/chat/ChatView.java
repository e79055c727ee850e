/*
 * Callbacks the chat screen implements so its presenter can drive it: list contents and per-feed
 * updates, results of download and share URL requests, the binder email address, copy results, a
 * loading footer, voice recording, the member list and the typing indicator.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ChatView extends MvpView {
    /**
     * Hands the view a whole list of feeds, while the notifyItems methods below each take their
     * own list of feeds.
     */
    public void setListItems(List<BinderFeed> list);

    public void addPageButtonClicked();

    public void refreshSendChatUI(boolean shouldShow);

    public void scrollToFeed(BinderFeed feed);

    void navigateToMeet(String meetId);

    /**
     * On success the view receives both the download URL and a sub path.
     */
    public void onRequestDownloadUrlSuccess(String downloadUrl, String subPath);

    public void onRequestDownloadUrlFailed(int error, String message);

    /**
     * Reports the view, thumbnail and download URLs of a shared resource.
     */
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String url, String thumbnailUrl, String downloadUrl);

    public void onResourceRequestPublicViewUrlFailed(int error, String message);

    /**
     * Reports the view, thumbnail and download URLs of a shared page.
     */
    public void onPageRequestPublicViewUrlSuccess(BinderFeed feed, String url, String thumbnailUrl, String downloadUrl);

    public void onPageRequestPublicViewUrlFailed(int error, String message);

    public void showBinderEmail(String email);

    public void onCopyFeedResourceSuccess(UserBinder binder, boolean isCurrentBinder);

    public void onCopyFeedResourceFailed();

    public void notifyListDataChanged();

    /**
     * Paired with removeLoadingFootView to show and hide the footer.
     */
    public void addLoadingFootView();

    public void removeLoadingFootView();

    public void startRecording(BinderFeed feed);

    public void refreshBinderMembers(List<BinderMember> membersList);

    /**
     * Shows that the given member is typing, along with the timestamp passed in.
     */
    public void updateTypingIndicator(BinderMember binderMember, long timestamp);

    public void updateListUI();

    public void notifyItemsDeleted(List<BinderFeed> feedList);

    public void notifyItemsUpdated(List<BinderFeed> feedList);

    public void notifyItemsAdded(List<BinderFeed> feedList);
}
