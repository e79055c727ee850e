/*
 * Connects the create-organization screen to the profile interactor and the event bus. initialize
 * registers on the bus, where a picked-contacts event passes the chosen invitees to the attached
 * view. createOrg first creates the organization and only on success sends invitations built from
 * the same member list, closing the view when both succeed. The view's lifecycle sets and clears
 * the view reference, so every callback checks it for null and results that arrive after
 * detachment are dropped silently.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateOrgPresenterImpl implements CreateOrgPresenter {

    private static final Logger logger = LoggerFactory.getLogger(CreateOrgPresenterImpl.class);

    /**
     * The attached view, or null; asynchronous callbacks read it when they complete, not when the
     * request starts.
     */
    private CreateOrgView view;

    @Override
    public void onViewCreate(CreateOrgView v) {
        this.view = v;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void initialize(Void v) {
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Handles only event id 138. Its source is cast to the invitee list without a check and passed
     * to the view as it is, null included.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {

        if (event.getId() == 138) {
            //handle selected contacts
            List<ContactInfo<?>> invitees = (List<ContactInfo<?>>)event.getSource();
            if (view != null) {
                view.setListItems(invitees);
            }
        }
    }

    @Override
    public void createOrg(String orgName, List<ContactInfo<?>> members) {
        // A null or empty name is rejected with a warning, and no progress is shown.
        if (StringUtils.isEmpty(orgName)) {
            logger.warn("createOrg(), <orgName> cannot be empty!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        // The second argument is a fixed string sent with every creation. On error only the
        // progress is hidden, so no invitations are sent.
        MyProfileInteractorImpl.getInstance().createOrg(orgName, "belrazo-business-free", new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onOrgCreated(aVoid);
            }

            public void onOrgCreated(Void aVoid) {
                logger.debug("createOrg(), success");

                if (view != null) {
                    view.hideProgress();
                }
                // Progress is hidden here and shown again by inviteMembers, so the overlay drops
                // briefly between the two requests.
                inviteMembers(members);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("createOrg(), errorCode={}, message={}", errorCode, errorMessage);

                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * On success the view hides progress and closes; on error it only hides progress, so the
     * screen stays open.
     */
    private void inviteMembers(List<ContactInfo<?>> members) {
        if (view != null) {
            view.showProgress();
        }
        InviteesVO invitees = buildInvitees(members);
        MyProfileInteractorImpl.getInstance().inviteOrgMembers(invitees, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onInvitesSent(aVoid);
            }

            public void onInvitesSent(Void aVoid) {
                logger.debug("inviteOrgMembers(), success");

                if (view != null) {
                    view.hideProgress();
                    view.onClose();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("inviteOrgMembers(), errorCode={}, message={}", errorCode, errorMessage);

                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Sorts members into three lists. A contact with a non-empty email goes to the email list
     * only; otherwise its source adds a user id if it is a UserObject, or a team id if it is a
     * UserTeam. A null member list returns an InviteesVO with none of the lists set. Example: one
     * contact with an email and one team without an email give one email, one team id and no user
     * ids.
     */
    private InviteesVO buildInvitees(List<ContactInfo<?>> members) {

        InviteesVO invitees = new InviteesVO();

        if (members != null) {
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);
            invitees.setTeamIds(teamIds);

            for (ContactInfo<?> contact : members) {

                if (!StringUtils.isEmpty(contact.getEmail())) {
                    emails.add(contact.getEmail());
                } else {
                    Object source = contact.getUserObject();
                    if (source instanceof UserObject) {
                        userIds.add(((UserObject) source).getUserId());
                    }
                    if (source instanceof UserTeam) {
                        teamIds.add(((UserTeam) source).getTeamId());
                    }
                }
            }

        }
        return invitees;
    }
}
