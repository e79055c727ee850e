/*
 * Carries out the join-organization choices against the shared MyProfileInteractor and reports
 * back to the bound view. initialize fetches the interactor and onViewCreate binds the view.
 * joinNow or decline then call the interactor and close the view from its callback, while
 * onViewDestroy and cleanup drop the view and interactor again. After cleanup both actions do
 * nothing, and after onViewDestroy they still reach the interactor but update no screen.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * bridge between JoinBusinessOrgFragment and MyProfileInteractor
 */
public class JoinBusinessOrgPresenterImpl implements JoinBusinessOrgPresenter {
    static private final Logger logger = LoggerFactory.getLogger(JoinBusinessOrgPresenterImpl.class);
    private JoinBusinessOrgView view;
    private MyProfileInteractor interactor;

    /**
     * initialize the MVp interactor of MyProfile
     * @param data
     */
    @Override
    public void initialize(Void data) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    /**
     * bind view and presenter
     * @param view
     */
    @Override
    public void onViewCreate(JoinBusinessOrgView view) {
        this.view = view;
        if (this.view == null) {
            // The field is assigned before the check, so a null argument leaves view null as well
            // as throwing.
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        interactor = null;
    }

    /**
     * In case of current logon user have verify email address
     * then accept the orgId's invitation; otherwise turn to email Verification view
     * @param orgId
     */
    @Override
    public void joinNow(String orgId) {
        // An empty or null id is logged and dropped without showing progress or closing, leaving
        // the screen as it was.
        if (TextUtils.isEmpty(orgId)){
            logger.error("org id is empty.");
            return ;
        }
        if (interactor != null) {
            // Only a user whose email is verified may accept; otherwise the view is sent to email
            // verification and no request is made.
            if (interactor.getCurrentUser().isEmailVerified()){
                if (view != null ){
                    view.showProgress();
                }
                interactor.acceptOrgInvitation(orgId, new Interactor.Callback<Void>(){
                    // Success and error are handled alike: the progress indicator is hidden and
                    // the screen closed, so a failed accept still ends the flow. The null check
                    // covers a callback arriving after onViewDestroy.
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.hideProgress();
                            view.onClose();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                            view.onClose();
                        }
                    }
                });
            } else {
               if (view != null) {
                   view.openEmailVerify();
               }
            }
        }
    }

    /**
     * Decline the invitation of orgId, and close this view
     * @param orgId
     */
    @Override
    public void decline(String orgId) {
        if (TextUtils.isEmpty(orgId)){
            logger.error("org id is empty.");
            return ;
        }
        // Unlike joinNow, declining needs no verified email.
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.declineOrgInvitation(orgId, new Interactor.Callback<Void>(){
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }
            });
        }
    }

}
