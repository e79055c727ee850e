package com.alritro.stubs.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * The core stand-in's answers for a meet in progress (binder-meet part): roles (SET_HOST,
 * SET_PRESENTER, RECLAIM_HOST), audio, video and mute states of the rosters, recording, page and
 * screen sharing, invitations, laser pointer and the writer of a chat message, each kept in the
 * meet binder's store and pushed to its subscribers as the meet events and roster updates that the
 * meet SDK reads. The conferences themselves (audio, video, screen share) are always up here:
 * {@link #property} names them on this machine, and the engines' stand-ins (and the DS server
 * stand-in, DsServer) do the rest.
 */
final class MeetRequests implements MxCore.Requests {
    static {
        MxCore.serve(new MeetRequests(), "SET_HOST", "SET_PRESENTER", "RECLAIM_HOST", "MUTE", "UNMUTE",
                "MUTE_ALL", "JOIN_AUDIO", "LEAVE_AUDIO", "JOIN_VIDEO", "LEAVE_VIDEO", "SET_RECORDING_STATE",
                "MEET_INVITE_IN_MEET", "SWITCH_PAGE", "STOP_PAGE_SHARING", "START_DESKTOP_SHARING",
                "SET_DESKTOP_SHARING_STATE", "MATCH_ROSTER", "POST_LOG", "GET_MEET_RECORDING_PUBLIC_URL",
                "MOVE_LASER_POINTER", "CLEAR_LASER_POINTER", "ROSTER_SET_TAG", "GET_COMMENT_ROSTER");
        // who wrote a meet chat's message: a read of the core's own cache (MxChatMessage.getSender)
        MxCore.answeredAtOnce.add("GET_COMMENT_ROSTER ");
    }

    @Override
    public JSONObject handle(MxCore.Instance in, String type, String board, String itemId, JSONObject data,
                             JSONObject req, String requestId) throws JSONException {
        if (!MxCore.isMember(board, in.userId) || !Boolean.TRUE.equals(MxCore.item(board, "").get("is_meet"))) {
            return MxCore.failed(404, "no such meet");
        }
        Map<String, Object> meet = MxCore.item(board, "");
        String me = roster(board, in.userId);
        boolean host = in.userId.equals(meet.get("host"));
        switch (type) {
            case "SET_HOST":
            case "SET_PRESENTER": {
                String target = roster(board, data.optString("roster_id"));
                if (target == null) {
                    return MxCore.failed(404, "no such roster");
                }
                if (!host && !("SET_PRESENTER".equals(type) && in.userId.equals(presenter(board)))) {
                    return MxCore.failed(403, "only the host hands on this role");
                }
                String user = (String) MxCore.item(board, target).get("roster_user");
                meet.put("SET_HOST".equals(type) ? "host" : "presenter", user);
                return changed(board, "SET_HOST".equals(type) ? "MEET_HOST_CHANGED" : "MEET_PRESENTER_CHANGED");
            }
            case "RECLAIM_HOST":
                if (!in.userId.equals(meet.get("owner"))) {
                    return MxCore.failed(403, "only the meet's owner reclaims the host");
                }
                meet.put("host", in.userId);
                return changed(board, "MEET_HOST_CHANGED");
            case "MUTE":
            case "UNMUTE": {
                String target = data.has("roster_id") ? roster(board, data.optString("roster_id")) : me;
                if (target == null) {
                    return MxCore.failed(404, "no such roster");
                }
                if (!target.equals(me) && !host) {
                    return MxCore.failed(403, "only the host mutes another");
                }
                if (target.equals(me)) {
                    MxCore.item(board, target).put("is_voip_muted", "MUTE".equals(type));
                    MxCore.pushList(board, "rosters", target, "UPDATE");
                } else {
                    // the other's SDK mutes itself on the host's word
                    event(board, (String) MxCore.item(board, target).get("roster_user"),
                            "MUTE".equals(type) ? "MEET_AUDIO_MUTED_BY_HOST" : "MEET_AUDIO_UNMUTED_BY_HOST");
                }
                return MxCore.success(null);
            }
            case "MUTE_ALL":
                if (!host) {
                    return MxCore.failed(403, "only the host mutes all");
                }
                for (String roster : MxCore.list(board, "rosters")) {
                    Map<String, Object> r = MxCore.item(board, roster);
                    if (!roster.equals(me) && Boolean.TRUE.equals(r.get("is_in_voip_session"))) {
                        event(board, (String) r.get("roster_user"), "MEET_AUDIO_MUTED_BY_HOST");
                    }
                }
                return MxCore.success(null);
            case "JOIN_AUDIO":
            case "LEAVE_AUDIO": {
                Map<String, Object> r = MxCore.item(board, me);
                r.put("is_in_voip_session", "JOIN_AUDIO".equals(type));
                r.put("is_voip_muted", data.optBoolean("mute"));
                r.put("ssrc", data.optLong("ssrc"));
                MxCore.pushList(board, "rosters", me, "UPDATE");
                return MxCore.success(null);
            }
            case "JOIN_VIDEO":
            case "LEAVE_VIDEO":
                MxCore.item(board, me).put("is_in_video_session", "JOIN_VIDEO".equals(type));
                MxCore.pushList(board, "rosters", me, "UPDATE");
                return MxCore.success(null);
            case "SET_RECORDING_STATE":
                if (!host) {
                    return MxCore.failed(403, "only the host records");
                }
                return record(in, board, data.optInt("state"));
            case "GET_MEET_RECORDING_PUBLIC_URL":
                return MxCore.success(new JSONObject().put("url", "http://127.0.0.1/recordings/" + board));
            case "MEET_INVITE_IN_MEET": {
                // each invitee's phones hear of it (a meet-invite notice), unless the request is silent
                JSONObject options = req.optJSONObject("options");
                for (String user : MxCore.invitees(in, data, true)) {
                    MxCore.addMember(board, user, 200);
                    if (options == null || !options.optBoolean("silent")) {
                        MxCore.notifyInvited(in, board, user);
                    }
                }
                return MxCore.success(null);
            }
            case "SWITCH_PAGE":
                meet.put("page_share_sharing_page", data.optString("page_id"));
                meet.put("page_share_is_started", true);
                MxCore.boardEvent(board, "MEET_PAGE_SHARING_SWITCHED");
                return MxCore.success(null);
            case "STOP_PAGE_SHARING":
                meet.remove("page_share_sharing_page");
                meet.put("page_share_is_started", false);
                MxCore.boardEvent(board, "MEET_PAGE_SHARING_STOPPED");
                return MxCore.success(null);
            case "START_DESKTOP_SHARING": {
                // the share's page is a file's page of the meet binder, made as the pages part makes one
                String page = new PageRequests().handle(in, "CREATE_FILE", board, null, new JSONObject()
                        .put("type", "whiteboard").put("name", "Screen share"), req, requestId)
                        .getJSONObject("data").getJSONArray("file_id").getJSONObject(1).getString("item_id");
                MxCore.item(board, page).put("page_type", 80);
                meet.put("desktop_share_is_in_progress", true);
                return MxCore.success(new JSONObject().put("page_id", page));
            }
            case "SET_DESKTOP_SHARING_STATE": {
                meet.put("desktop_share_status", data.optInt("state"));
                meet.put("desktop_share_is_in_progress", data.optInt("state") != 0);
                JSONArray events = new JSONArray().put(new JSONObject().put("name", "MEET_DS_STATUS_UPDATED")
                        .put("status", data.optInt("state")).put("page_id", data.optString("page_id")));
                // to every member, the presenter too: its screen waits for it to offer Stop
                for (MxCore.Instance member : MxCore.instances.values()) {
                    push(member, board, events);
                }
                return MxCore.success(null);
            }
            case "MOVE_LASER_POINTER":
            case "CLEAR_LASER_POINTER":
                MxCore.boardEvent(board, "MOVE_LASER_POINTER".equals(type) ? "MEET_LASER_POINT_MOVED" : "MEET_LASER_POINT_CLEARED");
                return MxCore.success(null);
            case "ROSTER_SET_TAG":
                MxCore.item(board, me).put("roster_tag", data.optString("tag"));
                MxCore.pushList(board, "rosters", me, "UPDATE");
                return MxCore.success(null);
            case "GET_COMMENT_ROSTER": {
                String comment = data.optString("comment_id");
                Object actor = MxCore.list(board, "comments").contains(comment) ? MxCore.item(board, comment).get("actor") : null;
                String writer = actor == null ? null : roster(board, actor.toString());
                // a writer who has left the meet keeps the roster item they wrote as (LEAVE_MEET drops it from the rosters only)
                if (writer == null && actor != null) {
                    for (Map.Entry<String, Map<String, Object>> e : MxCore.store.get(board).entrySet()) {
                        if (actor.equals(e.getValue().get("roster_user"))) {
                            writer = e.getKey();
                            break;
                        }
                    }
                }
                return writer == null ? MxCore.failed(404, "no such comment in the meet")
                        : MxCore.success(new JSONObject().put("roster_id", writer));
            }
            default: // MATCH_ROSTER, POST_LOG
                return MxCore.success(null);
        }
    }

    /**
     * The meet's recording state set, by the host's Start, Pause or Stop Record or by the meet's end
     * (MxCore.meet): a recording that stops becomes a video file of the meet binder, uploaded as a
     * file is.
     */
    static JSONObject record(MxCore.Instance in, String board, int state) throws JSONException {
        Map<String, Object> meet = MxCore.item(board, "");
        Object was = meet.put("recording_status", state);
        if (state == 0 && was != null && !was.equals(0)) {
            File recording = new File(in.cachePath, "Recording-" + (MxCore.sequence++) + ".mp4");
            try {
                recording.createNewFile();
            } catch (IOException e) {
                return MxCore.failed(500, e.toString());
            }
            String file = new ModelRequests().handle(in, "UPLOAD_ORIGINAL_FILE", board, null,
                    new JSONObject().put("path", recording.getPath()), null, null)
                    .getJSONObject("data").getJSONArray("file_id").getJSONObject(0).getString("item_id");
            meet.put("meet_record_resource", MxCore.item(board, file).get("original_resource"));
        }
        MxCore.boardEvent(board, "MEET_RECORDING_UPDATE");
        return MxCore.success(null);
    }

    /** A meet binder's own properties as its viewer reads them (MxCore.property hands them here). */
    static Object property(String viewer, String board, String name) {
        Map<String, Object> meet = MxCore.item(board, "");
        switch (name) {
            case "is_host":
                return viewer != null && viewer.equals(meet.get("host"));
            case "is_presenter":
                return viewer != null && viewer.equals(presenter(board));
            case "myself_roster":
                return roster(board, viewer);
            case "user_board":
                return MxCore.userBoardOf(viewer, board);
            case "is_audio_conf_in_progress":
            case "is_video_conf_in_progress":
                return !Boolean.TRUE.equals(meet.get("is_meet_ended"));
            case "audio_edge_servers":
                return "[]";
            case "telephone_numbers":
                // the dial-in numbers, [[number, ...], [location, ...]]
                return "[[\"+86 10 5550 0100\"],[\"Beijing\"]]";
            case "audio_conf_id":
            case "video_conf_id":
            case "desktop_share_conf_id":
            case "desktop_share_id":
                return board;
            case "audio_conf_token":
            case "video_conf_token":
            case "desktop_share_conf_token":
                return viewer;
            case "audio_conf_address":
            case "video_conf_address":
            case "desktop_share_conf_ip":
                return "127.0.0.1";
            case "desktop_share_conf_port":
                return (long) com.alritro.stubs.meet.DsServer.PORT;
            default:
                return null;
        }
    }

    /** A roster item's role, which follows the meet's host and presenter. */
    static Object rosterRole(String board, Object user, String name) {
        return user.equals("is_host".equals(name) ? MxCore.item(board, "").get("host") : presenter(board));
    }

    static String presenter(String board) {
        Object p = MxCore.item(board, "").get("presenter");
        return (String) (p != null ? p : MxCore.item(board, "").get("host"));
    }

    /** The roster item of the user in the meet, or the roster item named (a roster's item id). */
    static String roster(String board, String userId) {
        if (MxCore.list(board, "rosters").contains(userId)) {
            return userId;
        }
        for (String roster : MxCore.list(board, "rosters")) {
            if (userId != null && userId.equals(MxCore.item(board, roster).get("roster_user"))) {
                return roster;
            }
        }
        return null;
    }

    static JSONObject changed(String board, String event) throws JSONException {
        for (String roster : new ArrayList<>(MxCore.list(board, "rosters"))) {
            MxCore.pushList(board, "rosters", roster, "UPDATE");
        }
        MxCore.boardEvent(board, event);
        return MxCore.success(null);
    }

    static void event(String board, String userId, String name) throws JSONException {
        JSONArray events = new JSONArray().put(new JSONObject().put("name", name));
        for (MxCore.Instance in : MxCore.instances.values()) {
            if (userId.equals(in.userId)) {
                push(in, board, events);
            }
        }
    }

    static void push(MxCore.Instance in, String board, JSONArray events) throws JSONException {
        for (Map.Entry<String, MxCore.Sub> e : in.subs.entrySet()) {
            if ("SUBSCRIBE_BOARD".equals(e.getValue().type) && board.equals(e.getValue().objectId)) {
                MxCore.post(in, e.getKey(), MxCore.success(new JSONObject().put("event", events)));
            }
        }
    }
}
