package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives feed callbacks from the feeds interactor and binder callbacks from the binder
 * interactor, and serves chat text and page elements to the view layer. mView can be null when a
 * callback arrives, so view calls are wrapped in null checks and the work is then skipped rather
 * than failing.
 */
public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder>
        implements BinderFeedsInteractor.OnBinderFeedCallback, BinderInteractor.OnBinderCallback,
        BinderChatProvider, ChatPresenter, PageElementsDataProvider {
    private static final Logger log = LoggerFactory.getLogger(ChatPresenterImpl.class);

    /**
     * Bound to binderObject in initialize and reports feed additions, updates and deletions back
     * to this presenter; set to null by cleanup, which is why callers check it first.
     */
    private BinderFeedsInteractor feedsInteractor;
    /**
     * Created in initialize but only given this presenter as its callback in onViewCreate; it also
     * supplies the binder, email and write permission used by share and download requests.
     */
    private BinderInteractor binderInteractor;
    /**
     * The binder passed to initialize; its id builds binderObject and download URLs, and
     * isCurrentBinder compares copy targets against it.
     */
    private UserBinder binder;
    /**
     * Carries only the binder id set in initialize; file import, page copy, public-link email and
     * the upload customizer all bind to it.
     */
    private BinderObject binderObject;

    private BinderTodo forwardTodo = null;
    /**
     * Pending feed set by setCopiedFeed; ACTION_COPY_FEED_RESOURCE_TO uses it and clears it
     * whatever the outcome, including a null target binder.
     */
    private BinderFeed copiedFeed = null;
    /**
     * Resource whose public link is being shared; set by fetchPublicViewUrlForShare and used by an
     * invitee email event of type 2.
     */
    private BinderResource shareResource = null;
    /**
     * Pages whose public link is being shared; set by requestPagePublicViewUrlForShare and used by
     * an invitee email event of type 1.
     */
    private List<BinderPage> sharePages = null;
    /**
     * Pending pages set by setCopiedPages and consumed by ACTION_COPY_PAGE_TO, which clears them
     * on success, error or a null target.
     */
    private List<BinderPage> copiedPages = null;

    /**
     * Shared between getPageElements and the retrieval callback it creates, so the callback can
     * publish its result for the return statement to read.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    /**
     * Package-private factory used by initialize; overriding it changes which feeds interactor the
     * presenter drives.
     */
    BinderFeedsInteractor createFeedsInteractor() {
        return new BinderFeedsInteractorImpl();
    }

    /**
     * Package-private factory used by initialize for the binder interactor.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        // Registration lets onSubscribeEvent receive ActionEvents; cleanup unregisters, so each
        // initialize must be paired with one cleanup.
        BusProvider.getInstance().register(this);
        this.binder = data;
        this.feedsInteractor = createFeedsInteractor();
        // A fresh BinderObject is built rather than reusing the UserBinder, holding only the
        // binder id for the interactors that need a BinderObject.
        this.binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        // Passing this makes the three onBinderFeeds* methods receive the feed changes for this
        // binder.
        this.feedsInteractor.init(binderObject, this);
        // Only constructed here; it gets its callback and starts loading in onViewCreate, so
        // onViewCreate must not run before initialize.
        this.binderInteractor = createBinderInteractor();
    }

    @Override
    public void setCopiedFeed(BinderFeed feed) {
        this.copiedFeed = feed;
    }

    @Override
    public void setCopiedPages(List<BinderPage> pages) {
        this.copiedPages = pages;
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        log.debug("onBinderFeedsCreated()");
        if (mView != null) {
            mView.notifyItemsAdded(feeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        log.debug("onBinderFeedsUpdated()");
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        log.debug("onBinderFeedsDeleted()");
        if (mView != null) {
            mView.notifyItemsDeleted(feeds);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        // Dropping the pending values means a copy or share event arriving after cleanup finds
        // nothing to act on.
        copiedFeed = null;
        copiedPages = null;
        shareResource = null;
        sharePages = null;
        pageElements.set(null);

        // Unregistered last, after the state the handlers read has already been cleared.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ChatView view) {
        super.onViewCreate(view);

        // Progress stays visible until onBinderLoadSuccess hides it.
        showProgress();
        // The callback must be set before load so the load result reaches onBinderLoadSuccess or
        // onBinderUpToDate.
        binderInteractor.init(this);
        // loading the binder
        binderInteractor.load(binder);
    }

    @Override
    public String getFeedContentText(BinderFeed feed) {
        String info = null;
        int type = feed.getType();
        // For these two types only page-create subtype 6 gets text, naming the resource when it
        // has a name; every other subtype returns null.
        if (type == 200 || type == 201) {
            int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);
            if (subType == 6) {
                BinderResource res = feed.getResource();
                if (res != null && !TextUtils.isEmpty(res.getName())) {
                    info = ApplicationDelegate.getString(
                            R.string.failed_to_generate_preview_pages, res.getName());
                } else {
                    info = ApplicationDelegate
                            .getString(R.string.failed_to_generate_preview_page_for_this_file);
                }
            }
        } else if (type == 500) {
            info = ApplicationDelegate.getString(R.string.joined);
        } else if (type == 501) {
            // Conversations use a wording without the binder title; other binders include the
            // display title from BinderUtil.
            if (binder.isConversation()) {
                info = ApplicationDelegate.getString(R.string.left_this_conversation);
            } else {
                info = ApplicationDelegate.getString(R.string.left,
                        BinderUtil.getDisplayTitle(binder));
            }
        } else if (type == 502) {
            // Affected users are joined with ", ", so invitees A and B give "A, B" in the message.
            List<String> users = BinderFeedUtil.getEffectedUsersWithFullName(feed);
            String nameStr = StringUtils.join(users, ", ");

            if (binder.isConversation()) {
                info = ApplicationDelegate.getString(R.string.invited_to_join_this_conversation,
                        nameStr);
            } else {
                info = ApplicationDelegate.getString(R.string.invited_to_join, nameStr,
                        BinderUtil.getDisplayTitle(binder));
            }
        } else if (type == 503) {
            info = ApplicationDelegate.getString(R.string.declined_to_join);
        } else if (type == 504) {
            info = ApplicationDelegate.getString(R.string.cancelled_the_invitation_to,
                    BinderFeedUtil.getEffectUserName(feed));
        } else if (type == 505) {
            if (binder.isConversation()) {
                info = ApplicationDelegate.getString(R.string.removed_from_this_conversation,
                        BinderFeedUtil.getEffectUserName(feed));
            } else {
                info = ApplicationDelegate.getString(R.string.removed_from,
                        BinderFeedUtil.getEffectUserName(feed), BinderUtil.getDisplayTitle(binder));
            }
        } else if (type == 506) {
            // Defaults to 0 so a feed with no affected user falls to the generic changed_roles
            // text; access type 100 selects the viewer string and 200 the editor string.
            int accessType = 0;
            BinderMember effectuser = feed.getEffectedUser();
            if (effectuser != null) {
                accessType = effectuser.getAccessType();
            }
            if (100 == accessType) {
                info = ApplicationDelegate.getString(R.string.changed_role_to_viewer,
                        BinderFeedUtil.getEffectUserName(feed));
            } else if (200 == accessType) {
                info = ApplicationDelegate.getString(R.string.changed_role_to_editor,
                        BinderFeedUtil.getEffectUserName(feed));
            } else {
                info = ApplicationDelegate.getString(R.string.changed_roles,
                        BinderFeedUtil.getEffectUserName(feed));
            }
        } else if (type == 250) {
            String fileName = feed.getFileName();
            // A non-empty file name is put into the message; otherwise the page count decides,
            // with one page giving the single-file text and, say, 3 pages giving deleted_files
            // filled with 3.
            if (!TextUtils.isEmpty(fileName)) {
                info = ApplicationDelegate.getString(R.string.deleted_a_file_, fileName);
            } else {
                List<BinderPage> pages = feed.getPages();
                if (pages.size() == 1) {
                    info = ApplicationDelegate.getString(R.string.deleted_a_file);
                } else {
                    info = ApplicationDelegate.getString(R.string.deleted_files, pages.size());
                }
            }
        } else if (type == 101) {
            info = ApplicationDelegate.getString(R.string.renamed_this_binder_to,
                    feed.getBinderName());
        } else if (type == 100) {
            if (binder.isConversation()) {
                // In a two-member conversation the loop skips the member whose id matches the
                // actor and sets the text at the first other member, so members A and B with actor
                // A reach B and stop; if every member is the actor or the list is null, the result
                // stays null.
                if (binder.getMemberCount() == 2) {
                    List<BinderMember> members = binder.getInnerBinder().getMembers();
                    if (members != null) {
                        for (BinderMember member : members) {
                            if (TextUtils.equals(member.getId(), feed.getActor().getUserId())) {
                                continue;
                            }
                            info = ApplicationDelegate.getString(R.string.has_started_a_chat);
                            break;
                        }
                    }
                } else {
                    // Conversations with a member count other than two get the group-chat wording.
                    info = ApplicationDelegate.getString(R.string.has_started_a_new_group_chat);
                }
            } else {
                info = ApplicationDelegate.getString(R.string.created_this_topic);
            }
        } else if (type == 240) {
            // A page count of 2 or more gives the counted wording; 0 or 1 gives the single-page
            // text.
            if (feed.getPageCount() > 1) {
                info = ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
            } else {
                info = ApplicationDelegate.getString(R.string.viewed_a_page);
            }
        } else if (type == 700) {
            String foldername = feed.getFolderName();
            // The folder and file branches below share one pattern: a non-empty name picks the
            // string variant that includes it, otherwise the variant without it.
            if (!TextUtils.isEmpty(foldername)) {
                info = ApplicationDelegate.getString(R.string.created_a_folder_, foldername);
            } else {
                info = ApplicationDelegate.getString(R.string.created_a_folder);
            }
        } else if (type == 701) {
            String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                info = ApplicationDelegate.getString(R.string.renamed_a_folder_to, folderName);
            } else {
                info = ApplicationDelegate.getString(R.string.renamed_a_folder);
            }
        } else if (type == 702) {
            String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                info = ApplicationDelegate.getString(R.string.recycled_a_folder_, folderName);
            } else {
                info = ApplicationDelegate.getString(R.string.recycled_a_folder, folderName);
            }
        } else if (type == 703) {
            String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                info = ApplicationDelegate.getString(R.string.deleted_a_folder_, folderName);
            } else {
                info = ApplicationDelegate.getString(R.string.deleted_a_folder, folderName);
            }
        } else if (type == 270) {
            String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                info = ApplicationDelegate.getString(R.string.renamed_a_file_, fileName);
            } else {
                info = ApplicationDelegate.getString(R.string.renamed_a_file);
            }
        } else if (type == 271) {
            String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                info = ApplicationDelegate.getString(R.string.recycled_a_file_, fileName);
            } else {
                info = ApplicationDelegate.getString(R.string.recycled_a_file);
            }
        } else if (type == 272) {
            String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                info = ApplicationDelegate.getString(R.string.moved_a_file_, fileName);
            } else {
                info = ApplicationDelegate.getString(R.string.moved_a_file);
            }
        } else {
            // Unhandled types yield an empty string rather than null.
            info = "";
        }
        return info;
    }

    @Override
    public boolean canAnnotate(BinderFeed feed) {
        boolean canAnnotate = false;
        if (binder == null || binder.getAccessType() == Constants.BinderAccessType.BOARD_NO_ACCESS
                || binder.getAccessType() == Constants.BinderAccessType.BOARD_READ) {
            return canAnnotate;
        }

        BinderPage page = feed.getFirstPage();
        if (page != null) {
            canAnnotate = BinderPageUtil.isAnnotationAvailable(page);
            return canAnnotate;
        }

        return canAnnotate;
    }

    @Override
    public String getBinderDescription(BinderFeed feed) {
        String userName = null;
        if (binderObject.getOwner() != null) {
            userName = binderObject.getOwner().getName();
        }

        String desc = ApplicationDelegate.getString(
                R.string.This_conversation_was_initiated_by, !TextUtils.isEmpty(userName)
                        ? userName : "",
                AndroidUtils.formatTimeStampString(ApplicationDelegate.getInstance()
                        .getApplication(), feed.getTimestamp(), false));
        return desc;
    }

    @Override
    public void sendTypeIndication() {
        if (binderInteractor != null) {
            binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        if (binderInteractor != null) {
            binderInteractor.setSendNotificationOff(off);
        }
    }

    @Override
    public void createBinderTodoWithMessage(final String message) {
        createTodo(message, null);
    }

    @Override
    public void createUrlFile(String url, BinderFolder inFolder, String defaultName) {
        FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        fileImportInteractor.createUrlFile(inFolder, url, defaultName, new Interactor.Callback<BinderFile>() {

            @Override
            public void onCompleted(BinderFile file) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                log.error("createUrlFile errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void createCommentOffline(String text, String mediaPath, long mediaLength, String clientUuid) {
        if (feedsInteractor != null) {
            feedsInteractor.sendTextMessage(text, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    log.error("sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void setForwardTodo(BinderTodo forwardTodo) {
        this.forwardTodo = forwardTodo;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK:
                // public link email for a shared resource or shared pages
                int type = event.getArguments().getInt("email_public_link_type");
                List<ContactInfo<?>> inviteeList = (List<ContactInfo<?>>) event.getSource();
                event.getArguments().getString("email_public_link_url");
                // A null invitee list leaves this empty, and the email request is still sent with
                // no addresses.
                List<String> emails = new ArrayList<String>();
                if (inviteeList != null) {
                    for (ContactInfo invite : inviteeList) {
                        emails.add(invite.getEmail());
                    }
                }
                if (type == 2) {
                    // shareResource is cleared in both callbacks so a later event cannot resend
                    // the same link.
                    if (binderInteractor != null && shareResource != null) {
                        binderInteractor.emailPublicViewUrl(shareResource, emails, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                log.debug("emailPublicViewUrl onCompleted");
                                shareResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                log.error("emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                                shareResource = null;
                            }
                        });
                    }
                } else if (type == 1) {
                    // Uses a new file-folder interactor bound to this binder; sharePages is
                    // cleared once the request reports either way.
                    if (sharePages != null) {
                        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                        interactor.init(binderObject, null);
                        interactor.emailPublicViewUrl(null, null, sharePages, emails, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                log.debug("emailPublicViewUrl onCompleted");
                                sharePages = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                log.error("emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                                sharePages = null;
                            }
                        });
                    }
                }
                break;
            case ActionEvent.ACTION_COPY_CHAT_TO:
                // The event source is the destination binder and the text to copy travels in the
                // tag Bundle under "data"; with no Bundle or empty text nothing happens.
                UserBinder targetUserBinder = (UserBinder) event.getSource();
                String data = null;
                Bundle params = (Bundle) event.getTag();
                if (params != null) {
                    data = params.getString("data");
                }

                if (!TextUtils.isEmpty(data)) {
                    log.debug("chat copy \"{}\" to binder {}:", data, targetUserBinder.getName());
                    BinderObject object = new BinderObject();
                    object.setObjectId(targetUserBinder.getBinderId());

                    // load binder interactor
                    final BinderInteractor interactor = new BinderInteractorImpl();
                    interactor.init(null);
                    interactor.load(targetUserBinder.getBinderId());

                    // create feed interactor
                    BinderFeedsInteractor feedsInteractor = new BinderFeedsInteractorImpl();
                    feedsInteractor.init(object, null);
                    showProgress();
                    // Progress is hidden on both outcomes; no view notification is sent for the
                    // copy.
                    feedsInteractor.forwardTextMessage(data, null,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    // content copied
                                    hideProgress();
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    log.error("forwardTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                                    hideProgress();
                                }
                            });
                    interactor.cleanup();
                }
                break;
            case ActionEvent.ACTION_COPY_TODO_TO:
                UserBinder targetBinder = (UserBinder) event.getSource();
                log.debug("todo copy to binder: {}", targetBinder != null ? targetBinder.getName() : null);

                if (forwardTodo != null && targetBinder != null) {
                    showProgress();
                    TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                    todoProfileInteractor.init(forwardTodo, null);
                    todoProfileInteractor.copyTodo(targetBinder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            forwardTodo = null;
                            hideProgress();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            log.error("copyTodo errorCode = {}, message = {}", errorCode, errorMessage);
                            forwardTodo = null;
                            hideProgress();
                        }
                    });
                }
                break;
            case ActionEvent.ACTION_COPY_PAGE_TO: {
                // Runs only when pages were stored by setCopiedPages; the optional destination
                // folder arrives as a Parcels-wrapped BinderFolderVO under "BinderFolderVO", and a
                // missing one passes a null folder.
                if (binderObject != null && copiedPages != null) {
                    Bundle bundle = event.getArguments();
                    BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                    BinderFolder folder = (folderVO != null) ? folderVO.toBinderFolder() : null;
                    // This local named binder is the destination and shadows the field, so
                    // isCurrentBinder below compares the destination with the open binder.
                    final UserBinder binder = (UserBinder) event.getSource();
                    // With no destination the pending pages are dropped and nothing is copied.
                    if (binder == null) {
                        copiedPages = null;
                        break;
                    }

                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    // On success the view is told whether the destination is the binder on screen,
                    // which lets it react differently to a copy into the same chat.
                    interactor.copyPages(copiedPages, binder, folder, true, false, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (mView != null) {
                                mView.onCopyFeedResourceSuccess(binder, isCurrentBinder(binder));
                            }
                            copiedPages = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            log.error("copyPages errorCode = {}, message = {}", errorCode, errorMessage);
                            if (mView != null) {
                                mView.onCopyFeedResourceFailed();
                            }
                            copiedPages = null;
                        }
                    });
                }
                break;
            }
            case ActionEvent.ACTION_COPY_FEED_RESOURCE_TO: {
                // Same flow as the page copy, but uses the presenter's own feeds interactor, so
                // nothing is copied after cleanup.
                if (feedsInteractor != null && copiedFeed != null) {
                    Bundle bundle = event.getArguments();
                    BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                    BinderFolder folder = (folderVO != null) ? folderVO.toBinderFolder() : null;
                    final UserBinder binder = (UserBinder) event.getSource();
                    if (binder == null) {
                        copiedFeed = null;
                        break;
                    }
                    feedsInteractor.copyFeedResource(copiedFeed, binder, folder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {

                            if (mView != null) {
                                mView.onCopyFeedResourceSuccess(binder, isCurrentBinder(binder));
                            }
                            copiedFeed = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            log.error("copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                            if (mView != null) {
                                mView.onCopyFeedResourceFailed();
                            }
                            copiedFeed = null;
                        }
                    });
                }
                break;
            }
            case ActionEvent.ACTION_ADD_BUTTON_CLICKED:
                // Only requests marked "CHAT" in REQUEST_FROM reach the view's add-page handler;
                // events from other screens skip it but still continue below.
                Bundle args = event.getArguments();
                if (args != null) {
                    String from = args.getString("REQUEST_FROM");
                    if ("CHAT".equals(from)) {
                        if (mView != null) {
                            mView.addPageButtonClicked();
                        }
                    }
                }
                // continues into the scroll-to-feed handling below
            case ActionEvent.ACTION_SCROLL_TO_FEED:
                // The event source is the feed to scroll to; a null source or absent view does
                // nothing.
                BinderFeed feed = (BinderFeed) event.getSource();
                if (feed != null && mView != null) {
                    mView.scrollToFeed(feed);
                }
                break;
        }
    }

    @Override
    public void requestPagePublicViewUrlForShare(BinderFeed feed) {
        if (feed != null) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                if (mView != null) {
                    mView.showProgress();
                }
                sharePages = pages;
                BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                // Binds to the binder object held by the binder interactor, so this must not be
                // called after cleanup.
                interactor.init(binderInteractor.getBinder(), null);
                interactor.requestPublicViewUrl(null, pages,
                        new OnRequestPublicViewUrlCallback() {
                            @Override
                            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                                if (mView != null) {
                                    mView.hideProgress();
                                    // The view's progress is hidden in both outcomes before the
                                    // result is delivered.
                                    mView.onPageRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                                }
                            }
                            @Override
                            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                                log.error("requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                                if (mView != null) {
                                    mView.hideProgress();
                                    mView.onPageRequestPublicViewUrlFailed(errorCode, errorMessage);
                                }
                            }
                        }
                );
            }
        }
    }

    @Override
    public void requestBinderEmailAddress() {
        if (binderInteractor != null) {
            String email = binderInteractor.getBinderEmail();
            if (mView != null) {
                mView.showBinderEmail(email);
            }
        }
    }

    @Override
    public void updateDescription(String des) {
        if (binderInteractor != null) {
            binderInteractor.updateDescription(des);

            if (mView != null) {
                mView.notifyListDataChanged();
            }
        }
    }

    @Override
    public void setFavorite(@NonNull BinderFeed feed, boolean favorite) {
        if (feedsInteractor != null) {
            showProgress();
            feedsInteractor.setFavorite(feed, favorite, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    log.error("setFavorite errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void createTodo(String title, String assignees) {
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(title, assignees, new Interactor.Callback<BinderTodo>() {

                @Override
                public void onCompleted(BinderTodo response) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    log.error("createTodo errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void createVoiceMessageFeed(String path) {
        if (feedsInteractor != null) {
            BinderFeed binderFeed = feedsInteractor.createVoiceMessageFeed(path);
            if (mView != null) {
                mView.startRecording(binderFeed);
            }
        }
    }

    @Override
    public void sendVoiceMessage(BinderFeed audioFeed, String filePath, long duration, String description) {
        if (feedsInteractor != null) {
            feedsInteractor.sendVoiceMessage(audioFeed, filePath, duration, description, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    log.debug("sendVoiceMessage success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    log.error("sendVoiceMessage errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void deletePageFeed(BinderFeed feed) {
        if (feed != null) {
            String fileName = feed.getResourceName();
            if (fileName != null && fileName.length() > 0) {
                deleteFeed(feed, true);
            } else {
                deleteFeed(feed, false);
            }
        }
    }

    @Override
    public void deleteFeed(@NonNull BinderFeed feed, boolean withResource) {
        if (feed != null && feedsInteractor != null) {
            feedsInteractor.deleteFeed(feed, withResource, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    log.error("deleteFeed errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource) {
        if (binderInteractor != null) {
            shareResource = resource;
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    log.debug("fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    // Progress is hidden after the view is told the result, in both outcomes.
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                    log.error("fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMessage);
                    }
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void addToDoWithFeedResource(BinderFeed feed, String name) {
        final List<EntityBase> refs = new ArrayList<>();
        BinderResource resource = feed.getResource();
        if (resource != null) {
            BinderFile binderFile = resource.getFile();
            if (binderFile != null) {
                refs.add(binderFile);
            }
        } else {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                refs.add(page);
            }
        }
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(name, null, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo response) {
                    TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(response, null);
                    interactor.createReferences(refs, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            log.info("onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            log.error("onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    log.error("createTodo errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Returns true when the given binder is the same instance as the open one or BinderUtil
     * reports them as the same user binder; null returns false.
     */
    private boolean isCurrentBinder(UserBinder openedBinder) {
        boolean isCurrentBinder = false;
        if (openedBinder != null) {
            if (openedBinder == binder) {
                isCurrentBinder = true;
            } else {
                isCurrentBinder = BinderUtil.isSameUserBinder(binder, openedBinder);
            }
        }
        return isCurrentBinder;
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // Emptied first, so that a retrieval that fails or is not answered within the call gives
        // no elements rather than those of an earlier page.
        pageElements.set(new ArrayList<BinderPageElement>());
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.retrieveElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                pageElements.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                log.error("retrieveElements(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        return pageElements.get();
    }

    @Override
    public void requestDownloadUrl(String url, BinderResource resource) {
        if (resource != null) {
            final String subPath = resource.getName();
            if (binderInteractor != null) {
                showProgress();
                binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        log.debug("fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                        String dUrl = ApplicationDelegate.getInstance().getDomainUrl()
                                + "/board/"
                                + binder.getBinderId()
                                + url;
                        // Takes everything from the last "&t=" to the end, so a downloadUrl ending
                        // "...&a=1&t=XYZ" yields "&t=XYZ", appended to the built URL.
                        String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                        dUrl = dUrl + token;
                        if (mView != null) {
                            mView.onRequestDownloadUrlSuccess(dUrl, subPath);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                        log.error("fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                        if (mView != null) {
                            mView.onRequestDownloadUrlFailed(errorCode, errorMessage);
                        }
                        hideProgress();
                    }
                });
            }
        }
    }

    @Override
    public void requestDownloadUrl(final String url, List<BinderPage> pages, boolean isOriginal) {
        if (pages != null) {
            BinderPage first = pages.get(0);
            String name = first.getFile().getName();
            // Type 70 pages get ".mp4" appended before the empty check, so an unnamed page of that
            // type becomes ".mp4" and never falls back to the sequence number.
            if (first.getType() == 70) {
                name = name + ".mp4";
            }
            // An empty name falls back to the page's sequence number, for example "4".
            if (TextUtils.isEmpty(name)) {
                name = String.valueOf(first.getSequence());
            }
            // For a non-original download the name is cut at its first dot and given ".pdf":
            // "report.v2.docx" becomes "report.pdf", and ".mp4" becomes ".pdf".
            if (!isOriginal) {
                if (name.contains(".")) {
                    name = name.substring(0, name.indexOf("."));
                }
                name = name + ".pdf";
            }
            final String subPath = name;
            if (mView != null) {
                mView.showProgress();
            }
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            // Like requestPagePublicViewUrlForShare, this uses the binder interactor's binder and
            // needs it to be present.
            interactor.init(binderInteractor.getBinder(), null);
            interactor.requestPublicViewUrl(null, pages,
                    new OnRequestPublicViewUrlCallback() {
                        @Override
                        public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                            log.debug("requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                            String dUrl = ApplicationDelegate.getInstance().getDomainUrl()
                                    + "/board/"
                                    + binder.getBinderId()
                                    + url;
                            String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                            dUrl = dUrl + token;
                            if (mView != null) {
                                mView.hideProgress();
                                mView.onRequestDownloadUrlSuccess(dUrl, subPath);
                            }
                        }

                        @Override
                        public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                            log.error("requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                            if (mView != null) {
                                mView.hideProgress();
                                mView.onRequestDownloadUrlFailed(errorCode, errorMessage);
                            }
                        }
                    }

            );
        }
    }

    @Override
    public boolean isOwner() {
        return binder != null ? binder.isOwner() : false;
    }

    @Override
    public void clearUnreadMessages() {
        if (binder != null) {
            binder.markAsRead(null);
        }
    }

    @Override
    public boolean handleAddButtonClick() {
        boolean handled = false;
        View.OnClickListener onClickListener = MXUICustomizer.getAddFileBtnClickedListener();
        if (onClickListener != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        boolean handled = false;
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResource(viewUrl, downloadUrl);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean handleShareResourceFailed(int code, String message) {
        boolean handled = false;
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean handleUserProfile(BinderMember member) {
        boolean handled = false;
        UserProfileCallback callback = MXUICustomizer.getUserProfileCallback();
        if (callback != null && member != null) {
            callback.openUserProfile(member.getUniqueId(), null);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        hideProgress();
        // A binder not yet up to date gets a loading footer, which onBinderUpToDate removes.
        if (!upToDate && mView != null) {
            mView.addLoadingFootView();
        }

        if (feedsInteractor != null) {
            feedsInteractor.retrieveAllFeeds(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> response) {
                    if (mView != null) {
                        // The returned collection is copied into an ArrayList because setListItems
                        // takes a list.
                        ArrayList<BinderFeed> feeds = new ArrayList<>(response);
                        mView.setListItems(feeds);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    log.error("Error when retrieveAllFeeds: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }

        if (binderInteractor != null) {
            // Member errors are ignored and the view keeps its current member list.
            binderInteractor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> response) {
                    if (mView != null) {
                        mView.refreshBinderMembers(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
            if (mView != null) {
                // Write permission is read from the interactor once per load to enable or disable
                // sending.
                boolean canWrite = binderInteractor.canWrite();
                mView.refreshSendChatUI(canWrite);
            }
        }

    }

    @Override
    public void onBinderLoadFailed(int code, String message) {
    }

    @Override
    public void onBinderUpToDate() {
        if (mView != null) {
            mView.removeLoadingFootView();
            mView.updateListUI();
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
        log.debug("ChatPresenter onBinderMemberTyping");
        if (mView != null) {
            mView.updateTypingIndicator(member, timestamp);
        }
    }

    @Override
    public void joinMeet(UserBinder meet) {

        if (LiveMeetManager.isMeetInProgress()) {
            log.warn("startScheduledMeet(), meet already started!");
        } else {
            log.debug("joinMeet meetId {}" , meet.getSessionKey());
            if(!TextUtils.isEmpty(meet.getSessionKey())) {
                showProgress();
                LiveMeetManager.joinCall(meet.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
                    @Override
                    public void onMeetJoined(String meetId) {
                        if (mView != null) {
                            mView.navigateToMeet(meetId);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onMeetJoinFailed(int errCode, String errMsg) {
                        hideProgress();
                    }
                });
            }
        }
    }

    @Override
    public void startScheduledMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            log.warn("startScheduledMeet(), meet already started!");
        } else {
            showProgress();
            LiveMeetManager.getInst().startScheduledMeet(meet, new LiveMeetManager.OnMeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    if (mView != null) {
                        mView.navigateToMeet(meetId);
                    }
                    hideProgress();
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public boolean canWrite() {
        return (binder != null) && (binder.getAccessType() >= Constants.BinderAccessType.BOARD_READ_WRITE);
    }

    /**
     * Posts an ACTION_ON_UPLOAD_RESOURCE event marked as coming from "CHAT", with the paths in its
     * tag, for a bus subscriber to upload; a null or empty list posts nothing.
     */
    public void uploadFiles(List<String> pathList) {
        if (pathList != null && pathList.size() > 0) {
            ActionEvent event = new ActionEvent(null, ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", "CHAT");
            event.setArguments(bundle);
            event.setTag(pathList);
            BusProvider.getInstance().post(event);
        }
    }

    @Override
    public void uploadOpenInFiles(UserBinder openInBinder) {
        if (openInBinder != null) {
            UserBinder currentBinder = ApplicationDelegate.getInstance().getOpenedBinder();
            List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
            if (uris != null && currentBinder != null && BinderUtil.isSameUserBinder(openInBinder, currentBinder)) {
                List<String> pathList = new ArrayList<>();
                ContentResolver contentResolver = ApplicationDelegate.getContentResolver();
                if (contentResolver != null) {
                    for (Uri uri : uris) {
                        String filePath = null;
                        if (uri.getScheme().equals("file")) {
                            filePath = uri.getPath();
                            // Paths under the app's own data directory are dropped so an open-in
                            // request cannot upload the app's private files.
                            if (filePath != null && isInAppDataDir(filePath)) {
                                log.warn("Ignoring open-in file inside app data directory: {}", filePath);
                                filePath = null;
                            }
                        } else {
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            // The temp file's suffix is "." plus the extension the platform maps
                            // from the content's MIME type.
                            String fileExt = "." + mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));
                            try {
                                File outputDir = ApplicationDelegate.getContext().getCacheDir();
                                File outputFile = File.createTempFile("share", fileExt, outputDir);
                                InputStream inputStream = contentResolver.openInputStream(uri);
                                FileUtils.copyInputStreamToFile(inputStream, outputFile);
                                filePath = outputFile.getAbsolutePath();
                            } catch (IOException e) {
                                log.error("Error when create temp file", e);
                            }
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            pathList.add(filePath);
                        }
                    }
                }

                //dispatch event
                if (!pathList.isEmpty()) {
                    uploadFiles(pathList);
                }

                // Cleared whether or not any paths were found or a content resolver was available.
                ApplicationDelegate.getInstance().setOpenInUris(null);
            }
        }
    }

    /**
     * Tests whether the path resolves under the parent of the cache directory, after
     * canonicalizing both so ".." segments and symbolic links cannot hide the real location.
     */
    private static boolean isInAppDataDir(String path) {
        try {
            File dataDir = ApplicationDelegate.getContext().getCacheDir().getParentFile();
            if (dataDir == null) {
                return false;
            }
            // The trailing separator stops a sibling such as "/d/appx/f" from matching base
            // "/d/app/", while "/d/app/files/f" matches.
            String base = dataDir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            log.error("Error when resolving open-in file path", e);
            // When a path cannot be resolved it is treated as inside the data directory, so the
            // file is skipped rather than uploaded.
            return true;
        }
    }
}
