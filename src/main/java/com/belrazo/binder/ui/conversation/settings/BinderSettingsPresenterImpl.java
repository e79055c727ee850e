/*
 * Drives the binder settings screen. initialize copies the id and object id from the VO into a
 * local UserBinder, creates the interactor with its callbacks and registers on the event bus.
 * onViewCreate then attaches the view and starts the load, and cleanup undoes all three. A load
 * success fetches the members and refreshes the view, while later member changes redisplay the
 * interactor's cached list. updateBinderOptions starts up to three requests (rename, cover,
 * category), counts them in pendingCount and closes the screen when the last one finishes. The
 * category it saves arrives earlier through a bus event.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderSettingsPresenterImpl extends MvpPresenterBase<BinderSettingsView, UserBinderVO> implements BinderSettingsPresenter, BinderSettingsProvider {
    private static final Logger logger;
    private BinderInteractor interactor;
    /**
     * Starts empty; initialize fills in its ids and passes this same instance to interactor.load,
     * and the provider getters and view updates read it.
     */
    private UserBinder binder;

    /**
     * Only onSubscribeEvent sets these two fields; updateBinderOptions saves the category only
     * when both are set.
     */
    private boolean categoryChanged = false;
    private UserCategory category = null;
    /**
     * Number of updateBinderOptions requests still outstanding; whichever callback brings it to
     * zero hides progress and closes the screen, and done() resets it to 0.
     */
    private int pendingCount = 0;

    static {
        logger = LoggerFactory.getLogger(BinderSettingsPresenterImpl.class);
    }

    public BinderSettingsPresenterImpl() {
        binder = new UserBinder();
    }

    /**
     * Package-private and overridable, so code in the same package can supply another interactor;
     * it is called once per initialize.
     */
    BinderInteractor createInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(final UserBinderVO data) {
        // With no data no interactor is created, so a later onViewCreate throws
        // IllegalStateException.
        if (data == null) {
            logger.warn("initialize(), no data");
            return;
        }
        binder.setId(data.getItemId());
        binder.setObjectId(data.getObjectId());

        interactor = createInteractor();
        // Only a load success and member changes react; the other callbacks do nothing.
        interactor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean fromServer) {
                if (mView != null) {
                    // The member fetch is asynchronous, so updateChildItems runs right away with
                    // the binder as it is now.
                    loadMembers();
                    mView.updateChildItems(binder);
                }
            }

            @Override
            public void onBinderLoadFailed(int errCode, String message) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {
                // Created, updated and deleted members all redisplay the interactor's cached
                // member list without fetching it again.
                refreshMembers();
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {
                refreshMembers();
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {
                refreshMembers();
            }
        });
        // This lets onSubscribeEvent receive category selections; cleanup unregisters it, which
        // pairs the two calls.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(BinderSettingsView view) {
        // The view is stored before the checks run, and initialize must already have run or this
        // throws.
        mView = view;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // The results come back through the callbacks set up in initialize.
        interactor.load(binder);
    }

    @Override
    public void cleanup() {
        // The view is cleared first so that late callbacks see null and skip UI work; once
        // interactor is null, the methods that check it return or throw.
        mView = null;
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /*
     * BinderSettingsProvider implementation
     * */
    @Override
    public boolean isBinderOwner() {
        return binder.isOwner();
    }

    @Override
    public boolean isTeamBinder() {
        return false;
    }

    @Override
    public boolean canWrite() {
        // Needs a live interactor, so call it after initialize and before cleanup. getDescription
        // has the same requirement.
        return interactor.canWrite();
    }

    @Override
    public boolean hasBinderDescription() {
        return true;
    }

    @Override
    public String getTitle() {
        return BinderUtil.getDisplayTitle(binder);
    }

    @Override
    public String getDescription() {
        // Reads the interactor's binder, not the local one.
        return interactor.getBinder().getDescription();
    }

    @Override
    public String getBinderThumbnailPath() {
        return binder.getThumbnailPath();
    }

    @Override
    public boolean isNotificationOff() {
        return binder.isNotificationOff();
    }

    @Override
    public boolean isConversation() {
        return binder.isConversation();
    }

    @Override
    public boolean isIndividualConversation() {
        // Two members counts as individual, e.g. a conversation with 2 members gives true and one
        // with 3 gives false.
        return binder.isConversation() && binder.getMemberCount() == 2;
    }

    @Override
    public boolean hasLeave() {
        return true;
    }

    @Override
    public boolean isEmailVerified() {
        return true;
    }

    @Override
    public void onBinderEmail() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        mView.showBinderEmail(interactor.getBinderEmail());
    }

    @Override
    public void updateDescription(String description) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.updateDescription(description);
    }

    @Override
    public void updateBinderOptions(final String newName, String newCoverPath) {
        logger.info("updateBinderName called with: newName = {}", newName);
        if (interactor == null) {
            return;
        }
        // The counter is reset before counting this batch of requests.
        pendingCount = 0;
        // Null, empty or unchanged names skip the rename; e.g. newName "Team" when the binder is
        // already named "Team" starts no request.
        if (!TextUtils.isEmpty(newName) && !newName.equals(binder.getName())) { // name set and different
            pendingCount++;
            interactor.renameBinder(newName, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleRenameResponse(response);
                }

                private void handleRenameResponse(Void response) {
                    // Success and error both decrement, so the screen closes once every request
                    // ends, whatever the outcome; errors are not reported.
                    pendingCount--;
                    if (pendingCount == 0) {
                        hideProgress();
                        done();
                    }
                    // Posted on every successful rename, with the new name as tag, after the
                    // screen may already have closed.
                    ActionEvent event = new ActionEvent(binder, ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS);
                    event.setTag(newName);
                    BusProvider.getInstance().post(event);
                }

                @Override
                public void onError(int errCode, String message) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        hideProgress();
                        done();
                    }
                }
            });
        }

        // Any non-empty cover path triggers an upload, with no comparison to the current
        // thumbnail.
        if (!TextUtils.isEmpty(newCoverPath)) { // cover set
            pendingCount++;
            interactor.updateThumbnail(newCoverPath, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleThumbnailResponse(response);
                }

                private void handleThumbnailResponse(Void response) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        hideProgress();
                        done();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        hideProgress();
                        done();
                    }
                }
            });
        }

        if (categoryChanged && category != null) {
            pendingCount++;
            // A fresh categories interactor, initialized with a null callback, is used only for
            // this assignment.
            UserCategoriesInteractor userCategoriesInteractor = new UserCategoriesInteractorImpl();
            userCategoriesInteractor.init(null);
            userCategoriesInteractor.assignToCategory(binder, category, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleCategoryResponse(response);
                }

                private void handleCategoryResponse(Void response) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        hideProgress();
                        done();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        hideProgress();
                        done();
                    }
                }
            });
        }
        // Example: a rename plus a cover gives a count of 2 and shows progress; the first callback
        // drops it to 1 and the second to 0, which closes the screen. If nothing changed the count
        // is 0 and the screen closes at once.
        if (pendingCount > 0) {
            showProgress();
        } else {
            done();
        }
    }

    @Override
    public void onDeleteBinder() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // This only asks the view to confirm; deleteBinder sends the request.
        mView.showDeleteBinderConfirmation(binder);
    }

    @Override
    public void deleteBinder() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Progress is shown before the interactor check.
        mView.showProgress();

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.deleteBinder(new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(final Void response) {
                handleDeleteResponse(response);
            }

            @Override
            public void onError(final int errCode, String errMsg) {
                // Failures are only logged and progress hidden; the screen stays open.
                logger.error("Error when delete binder with error code: " + errCode + ", message: " + errMsg);
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            private void handleDeleteResponse(final Void response) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.close();
                }

                // The event is posted even when no view is attached, so other bus subscribers
                // still learn of the deletion.
                ActionEvent event = new ActionEvent(binder, ActionEvent.ACTION_DELETE_BINDER_SUCCESS);
                BusProvider.getInstance().post(event);
            }
        });
    }

    /*
     * Event handler
     *
     **/
    @Override
    public void onBackStackChanged() {
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        mView.updateActionBar(binder);
    }

    @Override
    public void done() {
        // Also called directly when updateBinderOptions had nothing pending.
        pendingCount = 0;
        if (mView != null) {
            mView.close();
        }
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        // Progress is hidden in both callbacks; the local binder's notification flag is not
        // changed here.
        showProgress();
        UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
        userBindersInteractor.mute(binder, off, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                handleMuteResponse(response);
            }

            private void handleMuteResponse(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errCode, String message) {
                logger.error("Error when setSendNotificationOff: errorCode = {}, message = {}", errCode, message);
                hideProgress();
            }
        });
    }

    @Override
    public void reinvite(BinderMember member) {
        if (member == null || interactor == null) {
            return;
        }

        InviteesVO inviteesVO = new InviteesVO();
        // The invitee list holds the member's email alone.
        inviteesVO.setEmails(Arrays.asList(new String[]{member.getEmail()}));

        // The null callback leaves the result unhandled here; any visible change depends on the
        // member callbacks set in initialize.
        interactor.inviteMembers(inviteesVO, 200,
                null, false, null);
    }

    @Override
    public void makeAsEditor(BinderMember member) {
        if (member == null || interactor == null) {
            return;
        }

        // makeAsEditor passes 200 and makeAsViewer passes 100 as the role, and neither passes a
        // callback.
        interactor.changeMemberRole(member, 200, null);
    }

    @Override
    public void makeAsViewer(BinderMember member) {
        if (member == null || interactor == null) {
            return;
        }

        interactor.changeMemberRole(member, 100, null);
    }

    @Override
    public void removeMember(BinderMember member) {
        if (member == null || interactor == null) {
            return;
        }

        // No callback is passed, so a failure goes unnoticed here.
        interactor.removeMember(member, null);
    }

    /**
     * Retrieve all binder members
     */
    private void loadMembers() {
        if (interactor != null) {
            // A full fetch, run after each load success; later member changes go through
            // refreshMembers.
            interactor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    handleMembersResponse(members);
                }

                private void handleMembersResponse(List<BinderMember> members) {
                    if (mView != null) {
                        mView.showMemberList(members, interactor.canWrite());
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    logger.error("retrieveMembers(), errorCode={}, message={}", errCode, msg);
                }
            });
        }
    }

    private void refreshMembers() {
        if (mView != null) {
            // Uses the interactor's cached binder; it is reached only from interactor callbacks.
            List<BinderMember> members = interactor.getBinder().getMembers();
            mView.showMemberList(members, interactor.canWrite());
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int eventId = event.getId();
        switch (eventId) {
            // Only category selection is handled; other event ids are ignored.
            case ActionEvent.ACTION_CATEGORY_SELECTED:
                category = (UserCategory) event.getSource();
                // The choice is only recorded here and saved in updateBinderOptions; a null source
                // still sets the flag, but the save is then skipped.
                categoryChanged = true;
                if (mView != null && category != null) {
                    mView.updateCategory(category);
                }
                break;
        }
    }

    @Override
    public void duplicateBinder(String name) {
        if (interactor == null) {
            return;
        }

        // Success reports to the view and closes it; failure is only logged.
        interactor.duplicateBinder(name, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder response) {
                handleDuplicateResponse(response);
            }

            private void handleDuplicateResponse(UserBinder response) {
                logger.debug("duplicateBinder onCompleted");
                if (mView != null) {
                    mView.onDuplicateBinderSuccess();
                    mView.close();
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                logger.error("onError(), errorCode={}, message={}", errCode, msg);
            }
        });
    }

    @Override
    public boolean handleInviteMembers() {
        boolean handled = false;
        // Invites go to the host app's callback when one is set; false tells the caller that no
        // external handler took the click.
        InviteToChatCallback callback = MXUICustomizer.getInviteToChatCallback();
        if (callback != null) {
            if (binder != null) {
                callback.onInviteToChat(binder.getBinderId(), null);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean handleClickOnProfile(BinderMember member) {
        boolean handled = false;
        // Same pattern for profiles: true only when a callback exists and member is non-null.
        UserProfileCallback callback = MXUICustomizer.getUserProfileCallback();
        if (callback != null) {
            if (member != null) {
                callback.openUserProfile(member.getUniqueId(), null);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean hasSDKUserProfileCallback() {
        boolean state = false;
        UserProfileCallback callback = MXUICustomizer.getUserProfileCallback();
        if (callback != null) {
            state = true;
        }
        return state;
    }
}
