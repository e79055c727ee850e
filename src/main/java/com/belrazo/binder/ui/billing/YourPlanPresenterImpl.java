/*
 * Fetches the plan package when a view attaches and hands the result to that view, passing the
 * profile's org type both as the selected plan and as the current plan. The view reference is the
 * only state. It is set in onViewCreate and nulled in onViewDestroy, so a response arriving after
 * detach is logged but not delivered.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of {@link YourPlanPresenter}
 *
 */
public class YourPlanPresenterImpl implements YourPlanPresenter {
    private static final Logger logger = LoggerFactory.getLogger(YourPlanPresenterImpl.class);

    // The attached view
    private YourPlanView view;

    public YourPlanPresenterImpl() {

    }

    @Override
    public void initialize(Void parameter) {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(YourPlanView view) {
        this.view = view;
        // Asynchronous fetch. The callback reads the view field when the response arrives, not the
        // view captured at call time.
        MyProfileInteractorImpl.getInstance().fetchPlanPackage(new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                // Assumes a successful response is a JSONObject; any other type fails the cast.
                JSONObject response = (JSONObject) object;
                handlePlanPackage(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors are only logged; the view gets no error callback.
                logger.error("fetchPlanPackage(), errorCode={}, message={}", errorCode, errorMessage);
            }

            public void handlePlanPackage(JSONObject response) {
                logger.info("fetchPlanPackage(), response={}", response);
                if (YourPlanPresenterImpl.this.view != null) {
                    // setPackInfo runs first so the plans map is filled before showPlanDetail
                    // checks a radio that reads from it.
                    YourPlanPresenterImpl.this.view.setPackInfo(response);
                    YourPlanPresenterImpl.this.view.showPlanDetail(MyProfileInteractorImpl.getInstance().getOrgType());
                    YourPlanPresenterImpl.this.view.setCurrentPlan(MyProfileInteractorImpl.getInstance().getOrgType());
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        // After this, handlePlanPackage skips every view call.
        this.view = null;
    }
}
