/*
 * Drives the billing screen. It registers with the profile interactor in initialize and fetches
 * the plan package when a view attaches and on each org update, handing the result to the view in
 * a fixed order. A plan selection from the view becomes an upgrade or more-info prompt, based on
 * the user's current org type, org id and ownership. The view link is held only between
 * onViewCreate and onViewDestroy, and the fetch callbacks check it before use.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, BillingPresenter {
    private static final Logger logger = LoggerFactory.getLogger(BillingPresenterImpl.class);
    private BillingView view;
    private MyProfileInteractor interactor;

    @Override
    public void initialize(Void args) {
        interactor = MyProfileInteractorImpl.getInstance();
        interactor.addMyProfileCallback(this);
    }

    @Override
    public void cleanup() {
        interactor.removeMyProfileCallback(this);
        interactor = null;
    }

    @Override
    public void onViewCreate(BillingView view) {
        this.view = view;
        loadPlanPackage();
    }

    /**
     * Progress is shown before the request, and both outcomes hide it. On success, setPackInfo
     * runs first because setCurrentPlan reads the limit date it stores.
     */
    private void loadPlanPackage() {
        view.showProgress();
        MyProfileInteractorImpl.getInstance().fetchPlanPackage(new Interactor.Callback() {
            @Override
            public void onCompleted(Object data) {
                onPlanPackageFetched((JSONObject) data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                logger.error("fetchPlanPackage(), errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }

            public void onPlanPackageFetched(JSONObject response) {
                logger.info("fetchPlanPackage(), response={}", response);
                if (view != null) {
                    view.hideProgress();
                    view.setPackInfo(response);
                    view.showPlanDetail(MyProfileInteractorImpl.getInstance().getOrgType());
                    view.setCurrentPlan(MyProfileInteractorImpl.getInstance().getOrgType());
                    view.hideCreateButton();
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Shows Upgrade when the free business plan is picked by a user with no org id. Shows More
     * info when business-pro is picked by a single-plan user or by the owner of a free business
     * org. Otherwise the view's button stays hidden. For example, an owner on
     * belrazo-business-free who picks belrazo-business-pro-monthly gets More info.
     */
    @Override
    public void onPlanChanged(String code) {
        logger.info("onPlanChanged(), selected plan code: {}", code);

        String currentPlanCode = MyProfileInteractorImpl.getInstance().getOrgType();
        logger.info("createOrg(), current user plan code: {}", currentPlanCode);

        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        if ("belrazo-business-free".equals(code) && StringUtils.isEmpty(orgId)) {
            if (view != null) view.setUpgrade();
        } else if ("belrazo-business-pro-monthly".equals(code) &&
                ("belrazo-business-single".equals(currentPlanCode) || (MyProfileInteractorImpl.getInstance().isOrgOwner() && "belrazo-business-free".equals(currentPlanCode)))) {
            if (view != null) view.setMoreInfo();
        }
    }

    @Override
    public void sendMoreInfo() {
        MyProfileInteractorImpl.getInstance().sendBusinessProInfo(new Interactor.Callback() {
            @Override
            public void onCompleted(Object data) {
                onBusinessProInfoSent((Void) data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                logger.info("sendBusinessProInfo(), errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) view.onSendBusinessProInfoFailed();
            }

            public void onBusinessProInfoSent(Void data) {
                logger.info("sendBusinessProInfo(), success");
                if (view != null) view.onSendBusinessProInfoSuccess();
            }
        });
    }

    /**
     * Reads the verification flag from the current user and answers at once; it is skipped when no
     * view is attached.
     */
    @Override
    public void isEmailVerified() {
        if (view != null) {
            boolean verified = MyProfileInteractorImpl.getInstance().getCurrentUser().isEmailVerified();
            view.isEmailVerified(verified);
        }
    }

    @Override
    public void onProfileUpdated() {
    }

    /**
     * Fetches the package again so the screen follows the changed org.
     */
    @Override
    public void onUserOrgUpdated() {
        loadPlanPackage();
    }

    @Override
    public void onEmailVerified() {
    }
}
