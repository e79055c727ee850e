/*
 * Drives the member profile screen. initialize builds the UserObject from the EntityVO's object
 * and item ids, plus a MemberProfileInteractorImpl bound to the SDK. onViewCreate attaches the
 * view, pushes the profile and list setup, then starts the email status lookup and the shared
 * binder load. The asynchronous interactor callbacks reach the view only while one is attached,
 * since onViewDestroy clears it, and cleanup releases the interactor. initialize must run before
 * onViewCreate. After cleanup, startChat, removeContact and the two lookups throw
 * IllegalStateException.
 */
package com.belrazo.binder.ui.profile;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Presenter to manage the presentation logic of the view instance
 *
 */
public class MemberProfilePresenterImpl implements MemberProfilePresenter {
    private final static Logger logger = LoggerFactory.getLogger(MemberProfilePresenterImpl.class);

    /**
     * Set in onViewCreate and cleared in onViewDestroy. The asynchronous callbacks check it before
     * use.
     */
    private MemberProfileView view;
    private UserObject user;
    private MemberProfileInteractor interactor;

    @Override
    public void initialize(EntityVO args) {
        // Precondition: args is non-null.
        user = new UserObject(args.getObjectId(), args.getItemId());
        interactor = new MemberProfileInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), user);
    }

    @Override
    public void onViewCreate(MemberProfileView v) {
        view = v;

        view.showMemberProfile(user);
        view.initListView(user);

        // Both lookups are asynchronous, so their results reach the view only after the profile
        // and list are already shown.
        checkAccountType();
        loadSharedBinders();
    }

    @Override
    public void onViewDestroy() {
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
    public void startChat() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }
        // Invitees carry the email when there is one, otherwise only the user id. For example, an
        // empty email yields emails [] and userIds [id].
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<>();
        if (!TextUtils.isEmpty(user.getEmail())) {
            emails.add(user.getEmail());
        }
        inviteesVO.setEmails(emails);
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(user.getUserId());
            inviteesVO.setUserIds(userIds);
        }

        if (view != null) {
            view.startConversation(inviteesVO, user);
        }
    }

    @Override
    public void startMeet() {
        if (view != null) {
            view.showProgress();
        }

        // Builds the same invitee list as startChat.
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<>();
        if (!TextUtils.isEmpty(user.getEmail())) {
            emails.add(user.getEmail());
        }
        inviteesVO.setEmails(emails);
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(user.getUserId());
            inviteesVO.setUserIds(userIds);
        }

        if (view != null) {
            view.startMeet(inviteesVO, user);
        }
    }

    @Override
    public void removeContact() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (view != null) {
            view.showProgress();
        }

        // The progress indicator shown above is hidden on both outcomes. Only success also tells
        // the view to close, through onRemoveSuccess.
        interactor.removeContact(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleRemoveResponse((UserObject)result);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.info("onError(), errorCode={}, message={}", errorCode, message);

                if (view != null) {
                    view.hideProgress();
                }
            }

            public void handleRemoveResponse(UserObject user){
                logger.info("onCompleted()");

                if (view != null) {
                    view.hideProgress();
                    view.onRemoveSuccess();
                }
            }
        });
    }

    private void checkAccountType() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        logger.info("checkAccountType()");
        interactor.lookupEmailStatus(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // The result is an Integer status. Exactly 300 is reported as verified. Any other
                // value is reported as unverified, which hides the voice call button.
                handleEmailStatus((Integer)result);

            }

            @Override
            public void onError(int errorCode, String message) {
                // The error is passed on so the view can fall back to showing the voice call
                // button.
                logger.warn("onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.onLookupEmailFailed(errorCode);
                }
            }

            public void handleEmailStatus(Integer status){
                if (view != null) {
                    view.onLookupEmailSuccess(status == 300);
                }
            }
        });
    }

    private void loadSharedBinders() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        interactor.retrieveSharedBinders(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // The result is cast unchecked to a list of UserBinder before reaching the view.
                handleSharedBinders((List<UserBinder>)result);
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed load is only logged, and the view gets no call.
                logger.warn("onError(), errorCode={}, message={}", errorCode, message);
            }

            public void handleSharedBinders(List<UserBinder> binders){
                logger.info("onCompleted()");

                if (view != null) {
                    view.showSharedBinders(binders);
                }
            }
        });
    }
}
