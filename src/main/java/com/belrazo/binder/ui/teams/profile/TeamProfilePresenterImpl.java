/*
 * Presents one team's profile: initialize builds a UserTeam from the passed ids, hands it and this
 * object to a TeamProfileInteractorImpl, and subscribes for live changes, while also registering
 * on the event bus for invite events. Each user action shows progress on the view, calls the
 * interactor asynchronously, and hides progress in the callback. Callbacks read the view field
 * when they fire, so anything arriving after onViewDestroy is dropped. Member list changes reach
 * the view through the OnTeamProfileCallback methods, not through the result of removeMember or
 * setAsTeamOwner.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TeamProfileInteractor;
import com.belrazo.binder.model.interactor.TeamProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamProfilePresenterImpl implements TeamProfileInteractor.OnTeamProfileCallback, TeamProfilePresenter {
    private static final Logger logger = LoggerFactory.getLogger(TeamProfilePresenterImpl.class);
    private TeamProfileView view;
    private TeamProfileInteractor interactor;
    /**
     * Shared with the interactor through init; deleteTeam reads its member count and onViewResume
     * passes it to the action bar.
     */
    private UserTeam team = new UserTeam();

    @Override
    public void initialize(EntityVO data) {
        // Registered before the interactor exists, so an invite event could arrive while
        // interactor is still null; cleanup undoes this registration.
        BusProvider.getInstance().register(this);

        team.setObjectId(data.getObjectId());
        team.setId(data.getItemId());

        interactor = new TeamProfileInteractorImpl();
        // Passing this makes the presenter the target of the onTeamMembers and onTeam callbacks
        // below.
        interactor.init(team, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        // Must follow initialize, since interactor is only assigned there and is not null-checked
        // here.
        interactor.unsubscribe();

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(TeamProfileView view) {
        this.view = view;

        if (this.view != null) {
            this.view.showProgress();
        }
        if (interactor != null) {
            // Skipped if initialize has not run yet, in which case the progress shown above stays
            // visible.
            interactor.retrieveTeamMembers(new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // The interactor's result is cast to a member list; a different type fails
                    // here with a ClassCastException.
                    showTeamMembers((List<TeamMember>) response);
                }

                public void showTeamMembers(List<TeamMember> response) {
                    if (response != null) {
                        // Uses the outer field, not the view argument, so a view destroyed before
                        // the reply arrives is not touched.
                        if (TeamProfilePresenterImpl.this.view != null) {
                            TeamProfilePresenterImpl.this.view.setListItems(response);
                            TeamProfilePresenterImpl.this.view.hideProgress();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, final String message) {
                    if (TeamProfilePresenterImpl.this.view != null) {
                        TeamProfilePresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewResume() {
        if (view != null) {
            // Redrawn on every resume so the action bar reflects the current state of the shared
            // team object.
            view.updateActionBar(team);
        }
    }

    @Override
    public void changeTeamName(String newName) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.updateTeamName(newName, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onTeamNameChanged((UserTeam) response);
                }

                public void onTeamNameChanged(UserTeam response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onChangeTeamNameSuccess(response);
                    }
                }

                @Override
                public void onError(int errorCode, final String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onChangeTeamNameFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void deleteTeam() {
        // Deletion is only offered to a team of at most one member: a count of 3 shows the
        // not-empty error, a count of 1 (or 0) shows the confirmation, which leads to
        // deleteTeamConfirmed.
        if (team.getMemberCount() > 1) {
            if (view != null) {
                view.showTeamNotEmptyError();
            }
        } else {
            if (view != null) {
                view.showDeleteTeamConfirm(team);
            }
        }
    }

    @Override
    public void deleteTeamConfirmed() {
        // Runs only after the user accepts the dialog from deleteTeam; the member count is not
        // checked again here.
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.deleteTeam(new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onTeamDeleted((UserTeam) response);
                }

                public void onTeamDeleted(UserTeam response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onDeleteTeamSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, final String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onDeleteTeamFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void leaveTeam() {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.leaveTeam(new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // The result is cast to Void, so the interactor is expected to report success
                    // with null.
                    onTeamLeft((Void) response);
                }

                public void onTeamLeft(Void response) {
                    logger.info("onCompleted()");
                    if (view != null) {
                        view.hideProgress();
                        view.onLeaveTeamSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, final String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                        view.onLeaveTeamFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Leaves the interactor subscribed; only cleanup stops callbacks, which then find a null
        // view and do nothing.
        view = null;
    }

    @Override
    public void onTeamMembersAdded(List<TeamMember> members) {
        logger.debug("onTeamMembersAdded");
        if (view != null) {
            view.notifyItemsAdded(members);
        }
    }

    @Override
    public void onTeamMembersUpdated(List<TeamMember> members) {
        logger.debug("onTeamMembersUpdated");
        if (view != null) {
            view.notifyItemsUpdated(members);
        }
    }

    @Override
    public void onTeamMembersRemoved(List<TeamMember> members) {
        logger.debug("onTeamMembersRemoved");
        if (view != null) {
            view.notifyItemsDeleted(members);
        }
    }

    @Override
    public void onTeamOwnerChanged(TeamMember owner) {
        logger.debug("onTeamOwnerChanged");
    }

    @Override
    public void onTeamUpdated() {
        logger.debug("onTeamUpdated");
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // event carrying the contacts picked to join this team
        if (event.getId() == ActionEvent.ACTION_INVITEE_MEMBERS_TO_TEAM) {
            // The event source is cast unchecked; a list of another element type would only fail
            // when inviteMembers reads an element.
            List<ContactInfo<?>> invitees = (List<ContactInfo<?>>) event.getSource();
            inviteMembers(invitees);
        }
    }

    public void inviteMembers(List<ContactInfo<?>> invitees) {
        // A null or empty list returns before any progress is shown or interactor call is made.
        if (invitees == null || invitees.isEmpty())  {
            logger.warn("inviteMembers(), no invitees");
            return;
        }

        InviteesVO value = new InviteesVO();
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        value.setEmails(emails);
        value.setUserIds(userIds);

        // Each contact is sent one way only: a non-empty email wins; otherwise its user object's
        // id is used. For contacts A with an email and B with only a UserObject, emails gets one
        // entry and userIds one; a contact with neither is dropped.
        for(ContactInfo<?> c : invitees) {
            if (!StringUtils.isEmpty(c.getEmail())) {
                emails.add(c.getEmail());
            } else {
                Object user = c.getUserObject();
                if (user instanceof UserObject) {
                    userIds.add(((UserObject) user).getUserId());
                }
            }
        }

        if (view != null) {
            view.showProgress();
        }
        // Called even when every contact was dropped above, in which case both lists are empty.
        interactor.addMembers(value, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                onMembersAdded((Void) response);
            }

            public void onMembersAdded(Void response) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, final String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void removeMember(TeamMember member) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // On success only progress is hidden; the removed member leaves the list through
            // onTeamMembersRemoved.
            interactor.removeMember(member, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onMemberRemoved((TeamMember) response);
                }

                public void onMemberRemoved(TeamMember response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, final String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void setAsTeamOwner(TeamMember member) {
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            // As with removeMember, the list is not changed here; ownership changes arrive through
            // onTeamOwnerChanged, which only logs.
            interactor.setAsTeamOwner(member, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onOwnerSet((TeamMember) response);
                }

                public void onOwnerSet(TeamMember response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, final String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
