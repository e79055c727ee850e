/*
 * Holds a per-participant snapshot of roster state for the video UI. The constructor copies the
 * name, id, broadcasting, host, presenter and self flags from a SessionRoster. The active-user,
 * blocked and dimension fields start at defaults and change only through their setters.
 * updateRoleInfo refreshes just the host and presenter flags from a newer SessionRoster, while
 * updateWith copies every field except videoDimension from another MXVideoRoster.
 */
package com.belrazo.binder.ui.meet.video;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.VideoTrack;

public class MXVideoRoster {

    private String name;
    private String rosterId;
    private boolean videoStarted;
    private boolean myRoster;
    private boolean activeUser;
    private boolean videoBlocked;
    private boolean presenter;
    private boolean host;
    private VideoTrack.VideoDimension videoDimension;

    public MXVideoRoster(SessionRoster sessionRoster) {
        this.videoStarted = sessionRoster.isVideoBroadcasting();
        this.name = sessionRoster.getName();
        this.host = sessionRoster.isHost();
        this.presenter = sessionRoster.isPresenter();
        this.myRoster = sessionRoster.isMyself();
        this.rosterId = sessionRoster.getParticipantId();
    }

    /**
     * Matches by id suffix: the result is true only when both ids are non-null and this id ends
     * with the other's id. E.g. "abc123" against "123" is true, but "123" against "abc123" is
     * false; a null roster gives false.
     */
    public boolean equals(MXVideoRoster roster) {
        boolean result = false;

        if (roster != null) {
            String myId = this.getRosterId();
            String otherId = roster.getRosterId();

            if (myId != null && otherId != null) {
                result = myId.endsWith(otherId);
            }
        }

        return result;
    }

    public void updateRoleInfo(SessionRoster sessionRoster) {

        this.host = sessionRoster.isHost();
        this.presenter = sessionRoster.isPresenter();
    }

    /**
     * videoDimension is not copied, so a roster updated this way keeps its own dimension.
     */
    public void updateWith(MXVideoRoster roster) {
        this.videoStarted = roster.isVideoStarted();
        this.name = roster.getName();
        this.host = roster.isHost();
        this.presenter = roster.isPresenter();
        this.myRoster = roster.isMyRoster();
        this.rosterId = roster.getRosterId();
        this.activeUser = roster.isActiveUser();
        this.videoBlocked = roster.isVideoBlocked();
    }

    public String getRosterId() {
        return rosterId;
    }

    public String getName() {
        return name;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public void setVideoStarted(boolean started) {
        this.videoStarted = started;
    }

    public boolean isMyRoster() {
        return myRoster;
    }

    public void setActiveUser(boolean active) {
        this.activeUser = active;
    }

    public boolean isActiveUser() {
        return activeUser;
    }

    public void setVideoBlocked(boolean videoBlocked) {
        this.videoBlocked = videoBlocked;
    }

    public boolean isVideoBlocked() {
        return videoBlocked;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean isHost() {
        return host;
    }

    public void setVideoDimension(VideoTrack.VideoDimension vd) {
        videoDimension = vd;
    }

    public VideoTrack.VideoDimension getVideoDimension() {
        return videoDimension;
    }

    /**
     * Produces a line such as "Ann:p1 videoStart=true isBlocked=false isPresenter=false"; host,
     * active-user and dimension are left out.
     */
    @Override
    public String toString() {
        return this.getName() + ":"
                + this.getRosterId() + " "
                + "videoStart=" + this.isVideoStarted() + " "
                + "isBlocked=" + this.videoBlocked + " "
                + "isPresenter=" + this.isPresenter();
    }

}
