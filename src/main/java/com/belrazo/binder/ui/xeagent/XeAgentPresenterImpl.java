/*
 * Connects XeAgentInteractor to XeAgentView. initialize registers on the event bus and creates the
 * interactor for the current user, with this presenter as the callback for agent create, update
 * and delete pushes. onViewCreate shows progress and requests the agent list, then passes the
 * result, or null on error, to the view's setListItems. The push callbacks are forwarded to the
 * matching notifyItems* methods. cleanup undoes the bus registration and releases the interactor.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XeAgentPresenterImpl extends MvpPresenterBase<XeAgentView, UserObject>
        implements XeAgentInteractor.OnXeAgentCallback, XeAgentPresenter {
    private static final Logger logger = LoggerFactory.getLogger(XeAgentPresenterImpl.class);

    private XeAgentInteractor interactor;

    @Override
    public void initialize(UserObject data) {
        BusProvider.getInstance().register(this);
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();

        UserObject userObject = profileInteractor.getCurrentUser();
        interactor = new XeAgentInteractorImpl();
        interactor.init(userObject, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        if (interactor != null) {
            interactor.cleanup();
            // Once the interactor is cleared, onViewCreate no longer requests agents and
            // requestDownloadLink does nothing.
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(XeAgentView view) {
        super.onViewCreate(view);
        showProgress();
        if (null != interactor) {
            interactor.retrieveAgents(new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // The response is cast without a check, so the interactor must deliver a List
                    // of XeAgent.
                    handleAgents((List<XeAgent>) response);
                }

                public void handleAgents(List<XeAgent> response) {
                    hideProgress();
                    // mView is checked before every use in this class, so results that arrive
                    // while no view is attached are dropped.
                    if (null != mView) {
                        mView.setListItems(response);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    hideProgress();
                    if (null != mView) {
                        // Passing null makes the fragment show switcher child 0.
                        mView.setListItems(null);
                    }
                    logger.error("Error when retrieveAgents: errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public void requestDownloadLink() {
        if (null != interactor) {
            // The link is read synchronously from the interactor and handed straight to the view
            // for sharing.
            String link = interactor.getAgentDownloadLink();
            if (null != mView) {
                mView.onShareDownloadLink(link);
            }
        }
    }

    @Override
    public void onAgentsCreated(List<XeAgent> agents) {
        if (null != mView) {
            mView.notifyItemsAdded(agents);
        }
    }

    @Override
    public void onAgentsUpdated(List<XeAgent> agents) {
        if (null != mView) {
            mView.notifyItemsUpdated(agents);
        }
    }

    @Override
    public void onAgentsDeleted(List<XeAgent> agents) {
        if (null != mView) {
            mView.notifyItemsDeleted(agents);
        }
    }
}
