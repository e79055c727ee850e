package com.alritro.stubs.core;

import static com.alritro.stubs.core.MxCore.failed;
import static com.alritro.stubs.core.MxCore.isMember;
import static com.alritro.stubs.core.MxCore.item;
import static com.alritro.stubs.core.MxCore.list;
import static com.alritro.stubs.core.MxCore.pushList;
import static com.alritro.stubs.core.MxCore.pushTimeline;
import static com.alritro.stubs.core.MxCore.success;
import static com.alritro.stubs.core.MxCore.userBoards;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in core answers for the chat SDK's collaboration screens (binder-chat part): accepting or
 * declining a binder invitation, to-do edits, the user's teams with their members, and scheduled meets. The state
 * lives in MxCore's store; each change reaches the subscriptions as the server pushes it.
 */
final class ChatRequests implements MxCore.Requests {
    /** A userboard's status while its user is invited and has not answered (UserBinder.getStatus). */
    static final int INVITED = 10;
    /** A team's group type (UserTeam.getType). */
    static final int TEAM = 10;
    /** A group member's status while invited and not joined (BizGroupMember.isPending); a joined one's is 0. */
    static final int PENDING = 30;
    /** user id -> the ids of the teams the user belongs to */
    static final Map<String, List<String>> teams = new HashMap<>();

    static {
        MxCore.serve(new ChatRequests(), "ACCEPT_BOARD", "DECLINE_BOARD", "UPDATE_TODO", "CREATE_TEAM",
                "RETRIEVE_LIST groups", "RETRIEVE_LIST group_users", "SCHEDULE_MEET", "MEET_INVITE", "RETRIEVE_LIST meets", "RETRIEVE_LIST favorites",
                "RETRIEVE_LIST mentionmes", "RETRIEVE_LIST todo_activities", "BOARD_UPDAT_USER", "ASSIGN_TODO",
                "CREATE_TODO_COMMENT", "TODO_SET_REMINDER", "SUBSCRIBE_BOARD_TODO");
        // the search's counts read these at once
        MxCore.answeredAtOnce.add("RETRIEVE_LIST favorites");
        MxCore.answeredAtOnce.add("RETRIEVE_LIST mentionmes");
    }

    @Override
    @SuppressWarnings("unchecked")
    public JSONObject handle(MxCore.Instance in, String type, String objectId, String itemId, JSONObject data,
                             JSONObject req, String requestId) throws JSONException {
        switch (type) {
            case "SUBSCRIBE_BOARD_TODO":
                // a to-do's own subscription (MxCore registered it): it hears the to-do's changes
                if (in.subs.containsKey(requestId)) {
                    in.subs.get(requestId).itemId = itemId;
                }
                return success(null);
            case "ACCEPT_BOARD":
            case "DECLINE_BOARD": {
                String board = data.optString("id");
                String ub = MxCore.userBoardOf(in.userId, board);
                if (ub == null || !Integer.valueOf(INVITED).equals(item(in.userId, ub).get("status"))) {
                    return failed(404, "no invitation to this binder");
                }
                if ("DECLINE_BOARD".equals(type)) {
                    return MxCore.deleteBoard(in.userId, board);
                }
                item(in.userId, ub).put("status", 0);
                pushTimeline(in.userId, ub, "UPDATE");
                pushList(board, "users", in.userId, "UPDATE");
                return success(null);
            }
            case "ASSIGN_TODO": {
                // a to-do's assignee: one of the binder's members, or none
                String assignee = data.optString("assignee_item_id", "");
                if (!isMember(objectId, in.userId) || !list(objectId, "todos").contains(itemId)
                        || !assignee.isEmpty() && !list(objectId, "users").contains(assignee)) {
                    return failed(404, "no such to-do or member");
                }
                item(objectId, itemId).put("assignee", assignee);
                todoChanged(objectId, itemId, "TODO_UPDATED");
                return success(null);
            }
            case "CREATE_TODO_COMMENT": {
                // a comment on a to-do: kept in the binder under the to-do, which counts it
                if (!isMember(objectId, in.userId) || !list(objectId, "todos").contains(itemId)) {
                    return failed(404, "no such to-do");
                }
                String comment = "C" + (MxCore.sequence++);
                Map<String, Object> c = item(objectId, comment);
                c.put("actor", in.userId);
                c.put("created_time", System.currentTimeMillis());
                c.put("text", data.optString("text"));
                list(objectId, itemId + " comments").add(comment);
                item(objectId, itemId).put("comment_count", list(objectId, itemId + " comments").size());
                // the comment's feed is the to-do's newest activity
                String feed = MxCore.addFeed(objectId, in.userId, 605, null);
                item(objectId, feed).put("todo_comment", comment);
                list(objectId, itemId + " activities").add(feed);
                pushTodo(objectId, itemId, "todo_activities", success(new JSONObject().put("todo_activities",
                        new JSONArray().put(new JSONObject().put("id", feed).put("operation", "ADD")))));
                todoChanged(objectId, itemId, "TODO_UPDATED");
                return success(new JSONObject().put("item_id", comment));
            }
            case "TODO_SET_REMINDER": {
                // the reminder (0: none) of the member who sets it; one per to-do here, whoever set it last
                if (!isMember(objectId, in.userId) || !list(objectId, "todos").contains(itemId)) {
                    return failed(404, "no such to-do");
                }
                item(objectId, itemId).put("my_reminder_time", data.optLong("reminder_time"));
                todoChanged(objectId, itemId, "TODO_REMINDER_UPDATED");
                return success(null);
            }
            case "UPDATE_TODO": {
                if (!isMember(objectId, in.userId) || !list(objectId, "todos").contains(itemId)) {
                    return failed(404, "no such to-do");
                }
                Map<String, Object> todo = item(objectId, itemId);
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // the request's names for the flags the entity reads as is_completed / is_marked
                    String name = "is_complete".equals(key) ? "is_completed" : "is_favorite".equals(key) ? "is_marked" : key;
                    todo.put(name, data.get(key));
                }
                todo.put("updated_time", System.currentTimeMillis());
                todoChanged(objectId, itemId, "TODO_UPDATED");
                return success(null);
            }
            case "BOARD_UPDAT_USER": {
                // a member's role (access type), set by an editor or the owner
                Object mine = isMember(objectId, in.userId) ? item(objectId, in.userId).get("access_type") : null;
                if (!(mine instanceof Number) || ((Number) mine).intValue() < 200 || !list(objectId, "users").contains(itemId)) {
                    return failed(404, "no such member");
                }
                item(objectId, itemId).put("access_type", data.optInt("access_type"));
                pushList(objectId, "users", itemId, "UPDATE");
                return success(null);
            }
            case "SCHEDULE_MEET": {
                // a meet's own binder, with the original binder's members invited
                List<String> others = new ArrayList<>();
                String original = data.optString("original_board_id", "");
                if (!original.isEmpty()) {
                    if (!isMember(original, in.userId)) {
                        return failed(404, "no such binder");
                    }
                    others.addAll(list(original, "users"));
                    others.remove(in.userId);
                }
                String ub = MxCore.createBoard(in.userId, data.optString("topic"), false, others);
                Map<String, Object> meet = item(userBoards(in.userId).get(ub), "");
                meet.put("is_meet", true);
                meet.put("meet_agenda", data.optString("agenda"));
                meet.put("scheduled_start_time", data.optLong("scheduled_start_time"));
                meet.put("scheduled_end_time", data.optLong("scheduled_end_time"));
                meet.put("auto_recording", "1".equals(data.optString("auto_recording")));
                pushList(in.userId, "meets", ub, "ADD");
                return success(new JSONObject().put("id", ub));
            }
            case "MEET_INVITE":
                // a scheduled meet's attendees become its members
                if (!isMember(objectId, in.userId)) {
                    return failed(404, "no such meet");
                }
                for (String user : MxCore.invitees(in, data, true)) {
                    MxCore.addMember(objectId, user, 200);
                }
                return success(null);
            case "CREATE_TEAM": {
                // a team is kept under its owner, as the entity reads it (object: the user, item: the team)
                String team = "GT" + (MxCore.sequence++);
                Map<String, Object> props = item(in.userId, team);
                props.put("id", team);
                props.put("type", TEAM);
                props.put("name", data.optString("name"));
                props.put("owner", in.userId);
                props.put("created_time", System.currentTimeMillis());
                // its members: the owner, then each user invited (GROUP_ADD_MEMBER on the team)
                List<String> members = new ArrayList<>();
                members.add(in.userId);
                props.put("members", members);
                props.put("members_count", 1L);
                teamMember(team, in.userId, true);
                teamsOf(in.userId).add(team);
                pushList(in.userId, "groups", team, "ADD");
                return success(new JSONObject().put("team_id", team));
            }
            case "RETRIEVE_LIST": {
                if ("todo_activities".equals(data.optString("property"))) {
                    // a to-do's activities (its comments' feeds), whose subscription hears new ones
                    if (!isMember(objectId, in.userId)) {
                        return failed(404, "no such to-do");
                    }
                    if (in.subs.containsKey(requestId)) {
                        in.subs.get(requestId).itemId = itemId;
                    }
                    JSONArray out = new JSONArray();
                    for (String feed : list(objectId, itemId + " activities")) {
                        out.put(new JSONObject().put("id", feed).put("operation", "ADD"));
                    }
                    return success(new JSONObject().put("todo_activities", out));
                }
                if ("group_users".equals(data.optString("property"))) {
                    // a team's members (TeamMember: object the team, item the user), the owner first
                    if (!teamsOf(in.userId).contains(objectId)) {
                        return failed(404, "no such team");
                    }
                    JSONArray out = new JSONArray();
                    for (String user : (List<String>) item(in.userId, objectId).get("members")) {
                        out.put(new JSONObject().put("id", user).put("operation", "ADD"));
                    }
                    return success(new JSONObject().put("group_users", out));
                }
                if (!in.userId.equals(objectId)) {
                    return failed(404, "no such list");
                }
                String property = data.optString("property");
                if ("favorites".equals(property) || "mentionmes".equals(property)) {
                    // each favored feed, or each comment naming the user ("@first name"), of the
                    // user's binders: an entry "<binder>#<feed>" whose last feed is that feed
                    Object first = MxCore.user(in.userId).get("first_name");
                    JSONArray out = new JSONArray();
                    for (String board : userBoards(in.userId).values()) {
                        for (String feed : list(board, "feeds")) {
                            Map<String, Object> f = item(board, feed);
                            Object comment = f.get("board_comment") == null ? null : item(board, f.get("board_comment").toString()).get("text");
                            if ("favorites".equals(property) ? Boolean.TRUE.equals(f.get("is_favorite"))
                                    : comment != null && first != null && !in.userId.equals(f.get("actor"))
                                    && comment.toString().contains("@" + first)) {
                                out.put(new JSONObject().put("id", board + "#" + feed).put("operation", "ADD"));
                            }
                        }
                    }
                    return success(new JSONObject().put(property, out));
                }
                if ("meets".equals(property)) {
                    JSONArray meets = new JSONArray();
                    for (Map.Entry<String, String> e : userBoards(in.userId).entrySet()) {
                        if (Boolean.TRUE.equals(item(e.getValue(), "").get("is_meet"))) {
                            meets.put(new JSONObject().put("id", e.getKey()).put("operation", "ADD"));
                        }
                    }
                    return success(new JSONObject().put("meets", meets));
                }
                JSONArray groups = new JSONArray();
                for (String team : teamsOf(in.userId)) {
                    groups.put(new JSONObject().put("id", team).put("operation", "ADD"));
                }
                return success(new JSONObject().put("groups", groups));
            }
            default:
                return failed(400, "request type not served by this core: " + type);
        }
    }

    /** A team's invite: the users it names count among the team's members. */
    @SuppressWarnings("unchecked")
    static JSONObject inviteToTeam(MxCore.Instance in, String team, JSONObject data) throws JSONException {
        Map<String, Object> props = item(in.userId, team);
        List<String> members = (List<String>) props.get("members");
        for (String user : MxCore.invitees(in, data, true)) {
            if (!members.contains(user)) {
                members.add(user);
                teamMember(team, user, false);
                pushList(team, "group_users", user, "ADD");
            }
        }
        props.put("members_count", (long) members.size());
        pushList(in.userId, "groups", team, "UPDATE");
        return success(null);
    }

    /**
     * A team's member item: it stands for the user, as an organization's member item does
     * (MxCore.property), with whether they own the team and their state (an invitee is pending).
     * Its name is the user's first and last name; one invited by e-mail alone has none yet, an
     * empty one (the member list sorts by it).
     */
    private static void teamMember(String team, String user, boolean owner) {
        Map<String, Object> member = item(team, user);
        member.put("org_user", user);
        member.put("name", "");
        member.put("is_owner", owner);
        member.put("status", owner ? 0 : PENDING);
    }

    static List<String> teamsOf(String userId) {
        List<String> ids = teams.get(userId);
        if (ids == null) {
            ids = new ArrayList<>();
            teams.put(userId, ids);
        }
        return ids;
    }

    /** A to-do's change: its binder's to-do list hears UPDATE, the to-do's own subscriptions the event. */
    private static void todoChanged(String board, String todo, String event) throws JSONException {
        pushList(board, "todos", todo, "UPDATE");
        pushTodo(board, todo, "SUBSCRIBE_BOARD_TODO", success(new JSONObject().put("event",
                new JSONArray().put(new JSONObject().put("name", event)))));
    }

    /** Posts the body to the to-do's subscriptions of that type (its own) or list property (its activities). */
    private static void pushTodo(String board, String todo, String kind, JSONObject body) {
        for (MxCore.Instance in : MxCore.instances.values()) {
            for (Map.Entry<String, MxCore.Sub> e : in.subs.entrySet()) {
                MxCore.Sub sub = e.getValue();
                if ((kind.equals(sub.type) || kind.equals(sub.property)) && board.equals(sub.objectId)
                        && todo.equals(sub.itemId)) {
                    MxCore.post(in, e.getKey(), body);
                }
            }
        }
    }
}
