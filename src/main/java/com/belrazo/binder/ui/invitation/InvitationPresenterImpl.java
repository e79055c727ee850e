/*
 * Keeps the list of people picked on an invitation screen and turns it into actions. Add and
 * remove requests arrive as ActionEvents on the BusProvider bus. They are de-duplicated by entity
 * id or email, and each change is passed to the attached InvitationView along with whether the
 * next button should show. The finished list either goes to an interactor (team creation, adding
 * team members) or is packed into InviteesVO objects or posted on a bus for other screens to act
 * on. initialize must run before any event can arrive, since it loads the current user and
 * registers on the bus, and cleanup undoes the registration; onViewCreate and onViewDestroy only
 * attach and detach the view, so most view calls check for null first.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TeamProfileInteractor;
import com.belrazo.binder.model.interactor.TeamProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvitationPresenterImpl implements InvitationPresenter {
    private static final Logger logger = LoggerFactory.getLogger(InvitationPresenterImpl.class);
    private InvitationView view;
    private UserTeamsInteractor teamsInteractor; //this is for creating team
    private MyProfileInteractor profileInteractor;
    /**
     * Wrapped profile of the signed-in user, captured once in initialize; the builders below put
     * it ahead of the other invitees.
     */
    private ContactInfo currentUser;
    /**
     * Contacts picked in this session, in the order they were added; getInvitees also merges
     * existingMembers into this same list.
     */
    private List<ContactInfo<?>> invitees = new ArrayList<>();
    /**
     * Members already in a binder, minus the current user, collected by addExistingMember and
     * merged into invitees only when getInvitees runs.
     */
    private List<ContactInfo<?>> existingMembers = new ArrayList<>();

    /**
     * Package-private, so a subclass in the same package can override it; by default it returns
     * the shared MyProfileInteractorImpl instance.
     */
    MyProfileInteractor getMyProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void initialize(Void data) {
        teamsInteractor = new UserTeamsInteractorImpl();
        profileInteractor = getMyProfileInteractor();
        currentUser = ContactInfo.wrap(profileInteractor.getCurrentUser());

        // Registered last, so events only reach the presenter once the interactors and currentUser
        // are set.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        // Unregistering first stops event handlers from running while the interactors are being
        // released below.
        BusProvider.getInstance().unregister(this);

        if (null != teamsInteractor) {
            teamsInteractor.cleanup();
            teamsInteractor = null;
        }

        profileInteractor = null;
    }

    @Override
    public void onViewCreate(InvitationView view) {
        this.view = view;

    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only add and remove events are handled; any other action id posted on the bus is
        // ignored.
        switch (event.getId()) {
            case ActionEvent.ACTION_ADD_INVITEE: { // add invitee
                ContactInfo contact = (ContactInfo) event.getSource();

                Object contactObject = contact.getUserObject();
                // Duplicate check: two contacts match when both are EntityBase with equal getId,
                // or both LocalContact or both GoogleContact with equal email. For example, adding
                // a LocalContact whose email equals one already listed returns here with no view
                // update.
                for (int i = 0; i < invitees.size(); i++) {
                    Object inviteeObject = invitees.get(i).getUserObject();
                    if ((contactObject instanceof EntityBase && inviteeObject instanceof EntityBase && ((EntityBase) contactObject).getId().equals(((EntityBase) inviteeObject).getId())) || (contactObject instanceof LocalContact && inviteeObject instanceof LocalContact && ((LocalContact) contactObject).getEmail().equals(((LocalContact) inviteeObject).getEmail()))
                            || (contactObject instanceof GoogleContact && inviteeObject instanceof GoogleContact && ((GoogleContact) contactObject).getEmail().equals(((GoogleContact) inviteeObject).getEmail()))) {
                        return;
                    }
                }
                if (contact != null)
                    invitees.add(contact);

                // The next button becomes visible because the list now holds at least one entry.
                if (view != null) {
                    view.onInviteeAdded(contact);
                    view.showNextButton(!invitees.isEmpty());
                }
            }
            break;
            case ActionEvent.ACTION_REMOVE_INVITEE: { // remove invitee
                ContactInfo contact = (ContactInfo) event.getSource();
                // removeInvitee already reports any fallback matches to the view and refreshes the
                // next button; the calls below then report the event's own contact.
                removeInvitee(contact);
                if (view != null) {
                    view.onInviteeRemoved(contact);
                    view.showNextButton(!invitees.isEmpty());
                }
            }
            break;
        }
    }

    /**
     * Tries removal by equals first; if no element is equal, it falls back to the same id/email
     * matching used when adding and removes each match, telling the view about the stored instance
     * rather than the one passed in. In both cases the contact is unchecked and an
     * ACTION_INVITEE_STATE_CHANGED event is posted so other listeners can refresh its selection.
     * The next button is updated last; a null contact only updates the button.
     */
    @Override
    public void removeInvitee(ContactInfo contact) {
        if (contact != null) {
            if (!invitees.remove(contact)) {
                Object contactObject = contact.getUserObject();
                for (int i = 0; i < invitees.size(); i++) {
                    Object inviteeObject = invitees.get(i).getUserObject();
                    if (contactObject instanceof EntityBase && inviteeObject instanceof EntityBase) {
                        if (((EntityBase) contactObject).getId().equals(((EntityBase) inviteeObject).getId())) {
                            if (view != null) {
                                view.onInviteeRemoved(invitees.get(i));
                            }
                            invitees.remove(i);
                        }
                    } else if (contactObject instanceof LocalContact && inviteeObject instanceof LocalContact) {
                        if (((LocalContact) contactObject).getEmail().equals(((LocalContact) inviteeObject).getEmail())) {
                            if (view != null) {
                                view.onInviteeRemoved(invitees.get(i));
                            }
                            invitees.remove(i);
                        }
                    } else if (contactObject instanceof GoogleContact && inviteeObject instanceof GoogleContact) {
                        if (((GoogleContact) contactObject).getEmail().equals(((GoogleContact) inviteeObject).getEmail())) {
                            if (view != null) {
                                view.onInviteeRemoved(invitees.get(i));
                            }
                            invitees.remove(i);
                        }
                    }
                }
            }
            ActionEvent event = new ActionEvent(contact, ActionEvent.ACTION_INVITEE_STATE_CHANGED);
            contact.setChecked(false);
            BusProvider.getInstance().post(event);
        }
        if (view != null) {
            view.showNextButton(!invitees.isEmpty());
        }
    }

    /**
     * Does nothing once cleanup has cleared the interactor. Otherwise it shows progress and
     * creates the team. On success the view gets the new UserTeam and an ActionEvent is posted on
     * the bus whether or not a view is attached; on failure only the view hears the error code.
     */
    @Override
    public void createTeam(String teamName) {
        if (null != teamsInteractor) {
            if (null != view) view.showProgress();
            teamsInteractor.createTeam(teamName, new Interactor.Callback() {

                @Override
                public void onCompleted(Object response) {
                    handleTeamCreated((UserTeam) response);
                }

                public void handleTeamCreated(UserTeam response) {
                    if (null != view) {
                        view.hideProgress();
                        view.onTeamCreateSuccess(response);
                    }
                    ActionEvent evt = new ActionEvent(143);
                    BusProvider.getInstance().post(evt);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (null != view) {
                        view.hideProgress();
                        view.onTeamCreateFailed(errorCode);
                    }
                }
            });

        }
    }

    /**
     * Adds the current invitees to the given team through a new TeamProfileInteractor. With an
     * empty list no request is made and the view is told the add succeeded.
     */
    @Override
    public void inviteMembers(UserTeam team) {
        if (!invitees.isEmpty()) {
            TeamProfileInteractor interactor = new TeamProfileInteractorImpl();
            interactor.init(team, null);
            InviteesVO value = new InviteesVO();
            List<String> emails = new ArrayList<String>();
            List<String> userIds = new ArrayList<String>();

            // The lists are attached before they are filled; the loop adds to them through these
            // same references.
            value.setEmails(emails);
            value.setUserIds(userIds);

            // Email wins over user id: a contact with a non-empty email goes into emails only.
            // Otherwise it contributes a user id if its object is a UserObject, and any other
            // contact is left out. For example, a contact with an email, a UserObject u1 and a
            // UserTeam give one email and userIds [u1].
            for (ContactInfo<?> contact : invitees) {
                if (!StringUtils.isEmpty(contact.getEmail())) {
                    emails.add(contact.getEmail());
                } else {
                    Object user = contact.getUserObject();
                    if (user instanceof UserObject)
                        userIds.add(((UserObject) user).getUserId());
                }
            }
            if (null != view) view.showProgress();
            interactor.addMembers(value, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleMembersAdded((Void) response);
                }

                public void handleMembersAdded(Void response) {
                    if (null != view) {
                        view.hideProgress();
                        view.onAddTeamMemberSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                    if (null != view) {
                        view.hideProgress();
                        view.onAddTeamMemberFailed(errorCode);
                    }
                }
            });
        } else {
            logger.warn("inviteMembers(), no invitees");
            if (null != view) view.onAddTeamMemberSuccess();
        }
    }

    /**
     * Builds the object list for a new binder: the current user first, then every invitee
     * (existing members included) converted with toObject. A BizGroupMember marked as the user is
     * skipped so the current user appears once.
     */
    private ArrayList<Object> buildInviteeObjects() {

        ArrayList<Object> invitees = new ArrayList<Object>();
        List<ContactInfo<?>> contactInfoList = getInvitees();
        invitees.add(currentUser.toObject());
        for (ContactInfo<?> contactInfo : contactInfoList) {
            if (contactInfo.getUserObject() instanceof BizGroupMember && ((BizGroupMember) contactInfo.getUserObject()).isMyself()) {
                continue;
            }
            invitees.add(contactInfo.toObject());
        }
        return invitees;
    }

    /**
     * Sorts invitees into the id lists by the same email-first rule as inviteMembers, and also
     * collects team ids from UserTeam objects; uniqueIds stays empty. When bInvite is false the
     * current user is added first, by email if present and otherwise by user id; when true the
     * current user is left out.
     */
    private InviteesVO buildInviteesVO(boolean bInvite) {
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();
        List<String> teamIds = new ArrayList<String>();
        List<String> uniqueIds = new ArrayList<String>();

        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(teamIds);
        inviteesVO.setUniqueIds(uniqueIds);

        List<ContactInfo<?>> contactInfolist = getInvitees();
        if (false == bInvite) {
            if (!TextUtils.isEmpty(currentUser.getEmail())) {
                emails.add(currentUser.getEmail());
            } else {
                userIds.add(currentUser.getUserId());
            }
        }
        for (ContactInfo<?> contactInfo : contactInfolist) {
            if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                emails.add(contactInfo.getEmail());
            } else {
                Object user = contactInfo.getUserObject();
                if (user instanceof UserObject) {
                    userIds.add(((UserObject) user).getUserId());
                }
                if (user instanceof UserTeam) {
                    teamIds.add(((UserTeam) user).getTeamId());
                }
            }
        }

        return inviteesVO;

    }

    /**
     * Both builders call getInvitees, so existing members are merged before either list is made;
     * calling it twice adds nothing because the merge skips contacts already present.
     */
    @Override
    public void createNewBinder() {
        view.navToCreateNewBinder(buildInviteeObjects(), buildInviteesVO(false));
    }

    /**
     * This method and onMailLink, startAdhocMeet, inviteToOrg and inviteToTeam post the invitees
     * field directly, so existing members appear in it only if getInvitees has already merged
     * them.
     */
    @Override
    public void onScheduleMeet() {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void onMailLink(Bundle args) {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK);
        // The caller's Bundle travels with the event as its arguments.
        evt.setArguments(args);
        BusProvider.getInstance().post(evt);
    }


    /**
     * Null members are ignored, and duplicates are not checked here; getInvitees skips any contact
     * already in invitees when it merges.
     */
    public void addExistingMember(ContactInfo<?> member) {
        if (member != null && existingMembers != null) {
            existingMembers.add(member);
        }
    }

    @Override
    public void addExistingMember(BinderObject binder) {
        // Walks every member of the binder, leaving out null entries and the member flagged as the
        // current user.
        List<BinderMember> members = binder.getMembers();
        for (BinderMember member : members) {
            if (member != null && !member.isMyself()) {
                addExistingMember(new ContactInfo<>(member));
            }
        }
    }


    @Override
    public void inviteToBinder() {
        // Built with bInvite true, so the current user is not included; getInvitees merges
        // existing members first.
        ActionEvent evt = new ActionEvent(buildInviteesVO(true), ActionEvent.ACTION_INVITEE_MEMBER_TO_BINDER);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void startAdhocMeet() {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET);
        BusProvider.getInstance().post(evt);

    }

    @Override
    public void inviteToLiveMeet() {
        // Posted through MxMeetBusProvider, not the BusProvider instance used by the other invite
        // actions.
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBER_TO_LIVE_MEET);
        MxMeetBusProvider.post(evt);
    }

    @Override
    public void inviteToOrg() {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBERS_TO_ORG);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void inviteToTeam() {
        ActionEvent evt = new ActionEvent(invitees, ActionEvent.ACTION_INVITEE_MEMBERS_TO_TEAM);
        BusProvider.getInstance().post(evt);
    }

    /**
     * Merges existingMembers into invitees, using indexOf (equals) to skip contacts already
     * present, and returns the list itself. The merge is permanent, so later events that post
     * invitees carry the merged members too.
     */
    private List<ContactInfo<?>> getInvitees() {
        if (existingMembers != null) {
            for (ContactInfo<?> contact : existingMembers) {
                if (invitees.indexOf(contact) == -1) {
                    invitees.add(contact);
                }
            }
        }
        return invitees;

    }

    /**
     * Restores an earlier selection. EntityVO items become new UserObject contacts carrying the
     * item's object id and item id, LocalContact and GoogleContact are wrapped directly, and any
     * other type is skipped. Entries are appended without the duplicate check the add event
     * applies, and the next button is not updated here.
     */
    @Override
    public void addExistingInviteMember(List<Object> inviteList) {
        for (Object object : inviteList) {
            if (object instanceof EntityVO) {
                //add member
                UserObject user = new UserObject();
                user.setObjectId(((EntityVO) object).getObjectId());
                user.setId(((EntityVO) object).getItemId());
                ContactInfo<?> contactInfo = ContactInfo.wrap(user);
                invitees.add(contactInfo);
                if (null != view) {
                    view.onInviteeAdded(contactInfo);
                }
            } else if (object instanceof LocalContact) {
                ContactInfo<?> contactInfo = ContactInfo.wrap((LocalContact) object);
                invitees.add(contactInfo);
                if (null != view) {
                    view.onInviteeAdded(contactInfo);
                }
            } else if (object instanceof GoogleContact) {
                ContactInfo<?> contactInfo = ContactInfo.wrap((GoogleContact) object);
                invitees.add(contactInfo);
                if (null != view) {
                    view.onInviteeAdded(contactInfo);
                }
            }
        }
    }
}
