/*
 * Links the binder chooser view to a UserBindersInteractor and the event bus. initialize registers
 * on the bus and builds the interactor, so it must run before loadBinders or createBinder; cleanup
 * releases both. Loaded binders go to the view through updateBinders, a selection is posted as an
 * ActionEvent, and create results go back through the view's success or failure callbacks.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void>
        implements SelectBinderPresenter {
    private Logger logger = LoggerFactory.getLogger(SelectBinderPresenterImpl.class);

    private UserBindersInteractor interactor;

    /**
     * Package-private factory, so a different interactor can be supplied by overriding it.
     */
    UserBindersInteractor createInteractor() {
        return new UserBindersInteractorImpl();
    }

    @Override
    public void initialize(Void data) {
        BusProvider.getInstance().register(this);
        this.interactor = createInteractor();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectBinderView view) {
        super.onViewCreate(view);
        // Progress is hidden in both load callbacks, on success and on error.
        mView.showProgress();
        loadBinders();
    }

    @Override
    public void loadBinders() {
        interactor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {

            @Override
            public void onCompleted(Collection<UserBinder> response) {
                showBinders(response);
            }

            public void showBinders(Collection<UserBinder> binders) {
                mView.hideProgress();
                mView.updateBinders(binders);
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the list is left as it was; only the progress indicator is hidden.
                logger.error("Error when retrieveBinders: errorCode = {}, message = {}", errorCode, message);
                mView.hideProgress();
            }
        });
    }

    @Override
    public void onBoardSelected(UserBinder binder, Bundle args) {
        // The action id comes from "action_id" in args and is 0 if absent. The whole bundle rides
        // along as the event tag.
        ActionEvent event = new ActionEvent(binder, args.getInt("action_id"));
        event.setTag(args);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void createBinder(String topic) {
        // Uses the presenter's own progress methods here, not the view's.
        showProgress();
        interactor.createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder response) {
                onBinderCreated(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // The failure code and message are passed on to the view after progress is hidden.
                mView.onNewBinderCreateFailed(errorCode, message);
            }

            public void onBinderCreated(UserBinder response) {
                logger.info("onCompleted called with: response = {}", response);
                hideProgress();
                mView.onNewBinderCreateSuccess(response);
            }
        });
    }
}
