/*
 * Contract for the presenter behind the chat screen, bound to a ChatView with a UserBinder as its
 * model through MvpPresenter. It groups the actions the screen can request: sharing and public
 * view URLs, download URLs for resources or pages, to-do and URL file creation, comments and voice
 * messages, feed deletion and favorites, typing indication and meets. ChatView declares success
 * and failure callbacks named after several of these requests.
 */
package com.belrazo.binder.ui.chat;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {

    boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl);

    boolean handleShareResourceFailed(int error, String message);

    /*****************
     * Chat list item action (Begin)
     *********************/
    boolean handleUserProfile(BinderMember member);

    /*****************
     * Chat list item action (End)
     *********************/

    boolean handleAddButtonClick();

    void clearUnreadMessages();

    /**
     * Download URL for a single resource; the overload below covers a list of pages.
     */
    void requestDownloadUrl(String url, BinderResource resource);

    /**
     * isOriginal is true when a single page's original background or vector is requested rather
     * than an annotated PDF.
     */
    void requestDownloadUrl(String url, List<BinderPage> pages, boolean isOriginal);

    /**
     * Public view URL for a page feed, whereas fetchPublicViewUrlForShare takes the resource to
     * share explicitly.
     */
    void requestPagePublicViewUrlForShare(BinderFeed feed);

    void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource);

    void requestBinderEmailAddress();

    void createUrlFile(String url, BinderFolder folder, String name);

    void createTodo(String title, String assignees);

    void updateDescription(String description);

    void createBinderTodoWithMessage(String msg);

    void setCopiedFeed(BinderFeed feed);

    void setCopiedPages(List<BinderPage> pages);

    /**
     * Only the text is sent; mediaPath, mediaLength and clientUuid are not used.
     */
    void createCommentOffline(String text, String mediaPath, long mediaLength, String clientUuid);

    void createVoiceMessageFeed(String path);

    void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String description);

    /**
     * withResource chooses whether the feed's attached resource is removed along with the feed.
     */
    void deleteFeed(@NonNull BinderFeed feed, boolean withResource);

    /**
     * The favorite argument gives the target state rather than toggling it.
     */
    void setFavorite(@NonNull BinderFeed feed, boolean favorite);

    void deletePageFeed(BinderFeed feed);

    void setForwardTodo(BinderTodo todo);

    /**
     * Whether the current user may post in this binder.
     */
    boolean canWrite();

    void sendTypeIndication();

    void setSendNotificationOff(boolean off);

    void joinMeet(UserBinder userBinder);

    void startScheduledMeet(UserBinder meet);

    void addToDoWithFeedResource(BinderFeed feed, String name);

    void uploadOpenInFiles(UserBinder userBinder);
}
