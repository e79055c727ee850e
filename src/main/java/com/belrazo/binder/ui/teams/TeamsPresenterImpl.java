/*
 * Connects a team list view to a user-teams interactor and to the app-wide Otto event bus.
 * initialize registers on the bus and creates the interactor, so it must run before onViewCreate,
 * which throws otherwise. onViewCreate attaches the view, shows progress and requests the team
 * list. The list, and later create, delete and update callbacks, reach the view as ArrayList
 * copies, but only while a view is attached. Invitee changes go out as ActionEvents, and invitee
 * state changes come back in from the bus.
 */
package com.belrazo.binder.ui.teams;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamsPresenterImpl implements UserTeamsInteractor.OnUserTeamCallback, TeamsPresenter {

    private static final Logger logger = LoggerFactory.getLogger(TeamsPresenterImpl.class);
    private TeamsView view;

    private UserTeamsInteractor interactor;

    @Override
    public void initialize(Void data) {

        // Registering makes Otto deliver ActionEvents to onSubscribeEvent; cleanup unregisters, so
        // the two calls are meant to be paired.
        BusProvider.getInstance().register(this);

        interactor = new UserTeamsInteractorImpl();
        // The presenter itself is the interactor's change callback, which is how onTeamsCreated,
        // onTeamsDeleted and onTeamsUpdated get called.
        interactor.setOnUserTeamCallback(this);
    }

    @Override
    public void cleanup() {

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(TeamsView view) {

        this.view = view;

        // Enforces the call order: a view created before initialize finds no interactor and gets
        // an IllegalStateException.
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (this.view != null) {
            this.view.showProgress();
        }
        interactor.subscribe(new Interactor.Callback() {

            @Override
            @SuppressWarnings("unchecked")
            public void onCompleted(Object response) {
                // The response is cast without a check, so it must be a Collection of UserTeam.
                onTeamsReceived((Collection<UserTeam>) response);
            }

            public void onTeamsReceived(Collection<UserTeam> response) {

                // onViewDestroy may have cleared the view before the reply arrives, so each view
                // access is null-checked.
                if (TeamsPresenterImpl.this.view != null) {
                    TeamsPresenterImpl.this.view.hideProgress();
                    TeamsPresenterImpl.this.view.setListItems(new ArrayList<UserTeam>(response));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

                // On error only the progress indicator is hidden; the code and message are not
                // used and the list is left unchanged.
                if (TeamsPresenterImpl.this.view != null) {
                    TeamsPresenterImpl.this.view.hideProgress();
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {

        view = null;
    }

    @Override
    public void onTeamsCreated(Collection<UserTeam> teams) {

        logger.info("onTeamsCreated()");
        if (view != null) {
            // The view API takes a List while the interactor hands over any Collection, hence the
            // copy into a new ArrayList.
            view.notifyItemsAdded(new ArrayList<UserTeam>(teams));
        }
    }

    @Override
    public void onTeamsDeleted(Collection<UserTeam> teams) {

        logger.info("onTeamsDeleted()");
        if (view != null) {
            view.notifyItemsDeleted(new ArrayList<UserTeam>(teams));
        }
    }

    @Override
    public void onTeamsUpdated(Collection<UserTeam> teams) {

        logger.info("onTeamsUpdated()");
        if (view != null) {
            view.notifyItemsUpdated(new ArrayList<UserTeam>(teams));
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo item) {

        ActionEvent evt = new ActionEvent(item, ActionEvent.ACTION_ADD_INVITEE);
        // The presenter keeps no invitee state; listeners elsewhere learn of the change only
        // through this bus post.
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo item) {

        ActionEvent evt = new ActionEvent(item, ActionEvent.ACTION_REMOVE_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        // Only invitee state changes are handled; any other event id falls through the switch with
        // no effect.
        switch (id) {
            case ActionEvent.ACTION_INVITEE_STATE_CHANGED:
                ContactInfo contactInfo = (ContactInfo) event.getSource();
                if (view != null)
                    view.onInviteeStateChanged(contactInfo);
                break;

        }
    }
}
