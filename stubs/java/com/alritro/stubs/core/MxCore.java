package com.alritro.stubs.core;

import android.os.Handler;
import android.os.Looper;

import com.alritro.stubs.portal.PortalState;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the chat SDK's native core (libmxisdkcore, stubs/native/mxisdkcore.c hands each
 * native call here). It plays the core and its server in one: an in-memory store of users, binders
 * (boards) with their members, feeds and comments, todos and meets, which answers the JSON requests
 * of the SDK's interactors and pushes each change to the subscriptions through the wrapper's
 * onResponse, on the main looper. Each nativeInit makes an instance (one SDK); the store is shared
 * by all instances of the process, as a server is. While a user is logged in the instance keeps
 * {@code <cachePath>/lastuser.pb} (the user id), from which an instance started on that folder
 * restores the login, as the notification service does.
 */
public final class MxCore {
    private static final int DONE = 10000;
    private static final int PENDING = 10001;
    private static final int ERROR = 10002;
    private static final String LAST_USER = "lastuser.pb";

    /**
     * The server's registered app clients (client id to secret); the app's manifest meta-data
     * BELRAZO_CLIENT_ID / BELRAZO_CLIENT_SECRET name this one.
     */
    static final Map<String, String> CLIENTS = new HashMap<>();

    static {
        CLIENTS.put("park-android", "park-android-secret");
    }

    /** One SDK instance. */
    static final class Instance {
        MxBinderSdkCoreWrapper wrapper;
        String cachePath;
        /** the server's address that the app gave at init, which a meet's link starts with */
        String domainUrl;
        String userId;
        /** request id to subscription */
        final Map<String, Sub> subs = new LinkedHashMap<>();
    }

    static final class Sub {
        final String type;
        final String objectId;
        final String property;
        final List<String> filters;
        /** the item it names, where one object holds several (a binder's pages) */
        String itemId;

        Sub(String type, String objectId, String property, List<String> filters) {
            this.type = type;
            this.objectId = objectId;
            this.property = property;
            this.filters = filters;
        }
    }

    static final Map<Long, Instance> instances = new LinkedHashMap<>();
    static long nextHandle = 1;
    static long sequence = 1;

    /** objectId -> itemId ("" for the object itself) -> properties */
    static final Map<String, Map<String, Map<String, Object>>> store = new HashMap<>();
    /** user id -> userboard id -> board id */
    static final Map<String, LinkedHashMap<String, String>> userBoards = new HashMap<>();
    /** board id -> ordered item ids of each list property (members, feeds, comments, todos) */
    static final Map<String, Map<String, List<String>>> lists = new HashMap<>();
    /** client id + "/" + unique id -> user id */
    static final Map<String, String> uniqueIds = new HashMap<>();
    /** access token -> user id */
    static final Map<String, String> tokens = new HashMap<>();
    /** registered e-mail (lower case) -> user id */
    static final Map<String, String> emails = new HashMap<>();

    static Handler handler;

    /**
     * Answers the request types that one part of the SDK sends (each part's file in this package,
     * e.g. PageRequests, registers its types in its static block through {@link #serve}).
     */
    interface Requests {
        JSONObject handle(Instance in, String type, String objectId, String itemId, JSONObject data,
                          JSONObject req, String requestId) throws JSONException;
    }

    private static final Map<String, Requests> served = new HashMap<>();

    /** reads of the core's own cache ("TYPE property") that it answers within the call, as the real core does */
    static final Set<String> answeredAtOnce = new HashSet<>(java.util.Arrays.asList("RETRIEVE_LIST users",
            "RETRIEVE_LIST files", "RETRIEVE_LIST folders", "RETRIEVE_LIST tags", "RETRIEVE_LIST todos",
            "RETRIEVE_LIST group_users", "RETRIEVE_LIST effected_users"));

    static void serve(Requests requests, String... types) {
        for (String type : types) {
            served.put(type, requests);
        }
    }

    static {
        // a feed's effected users (an invitation's invitees), kept under the feed's id
        serve((in, type, board, feed, data, req, requestId) -> {
            if (!isMember(board, in.userId)) {
                return failed(404, "no such binder");
            }
            JSONArray out = new JSONArray();
            for (String id : list(board, "effected_users:" + feed)) {
                out.put(new JSONObject().put("id", id));
            }
            return success(new JSONObject().put("effected_users", out));
        }, "RETRIEVE_LIST effected_users");
        for (String part : new String[]{
                "com.alritro.stubs.core.ModelRequests",
                "com.alritro.stubs.core.UiBaseRequests",
                "com.alritro.stubs.core.ChatRequests",
                "com.alritro.stubs.core.MeetRequests",
                "com.alritro.stubs.core.PageRequests",
                "com.alritro.stubs.core.AgentRequests",
        }) {
            try {
                Class.forName(part);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private MxCore() {
    }

    // ---- natives ----

    public static synchronized long init(Object wrapper, String pkg, String appName, String cachePath, String domainWss,
            String domainUrl, boolean crossDC, String resCN, String resUS, boolean longConnPushOff,
            boolean subscriptionDataOff, String domainEmail) {
        if (cachePath == null) {
            return 0;
        }
        Instance in = new Instance();
        in.wrapper = (MxBinderSdkCoreWrapper) wrapper;
        in.cachePath = cachePath;
        in.domainUrl = domainUrl;
        File last = new File(cachePath, LAST_USER);
        if (last.isFile()) {
            try {
                String id = new String(Files.readAllBytes(last.toPath()), StandardCharsets.UTF_8).trim();
                if (store.containsKey(id)) {
                    in.userId = id;
                }
            } catch (IOException e) {
                // no saved login
            }
        }
        // a wrapper holds one core: a second init (the notice service's, when it shares the
        // process) replaces the first and keeps its subscriptions, and its user when none is saved
        for (Iterator<Instance> it = instances.values().iterator(); it.hasNext(); ) {
            Instance old = it.next();
            if (old.wrapper == wrapper) {
                in.subs.putAll(old.subs);
                if (in.userId == null) {
                    in.userId = old.userId;
                }
                it.remove();
            }
        }
        long handle = nextHandle++;
        instances.put(handle, in);
        return handle;
    }

    public static synchronized void uninit(long handle) {
        instances.remove(handle);
    }

    public static synchronized long setNetworkStatus(long handle, int status) {
        return instances.containsKey(handle) ? 0 : -1;
    }

    public static void setLogLevel(long handle, int level) {
    }

    public static synchronized boolean getBool(long handle, String objectId, String itemId, String name) {
        Object v = property(viewer(handle), objectId, itemId, name);
        return v instanceof Boolean ? (Boolean) v : v != null && "true".equals(v.toString());
    }

    public static synchronized String getString(long handle, String objectId, String itemId, String name) {
        Object v = property(viewer(handle), objectId, itemId, name);
        return v == null ? null : v.toString();
    }

    public static synchronized long getLong(long handle, String objectId, String itemId, String name) {
        Object v = property(viewer(handle), objectId, itemId, name);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public static synchronized int getInt(long handle, String objectId, String itemId, String name) {
        return (int) getLong(handle, objectId, itemId, name);
    }

    /**
     * Answers a request: subscriptions return their first state at once; other requests return
     * pending and their result comes through onResponse, as from a server.
     */
    public static synchronized String sendRequest(long handle, String request, String requestId) {
        Instance in = instances.get(handle);
        if (in == null) {
            return "[" + ERROR + "]";
        }
        try {
            JSONObject req = new JSONObject(request);
            JSONObject options = req.optJSONObject("options");
            boolean subscribe = options != null && options.optBoolean("is_subscribe");
            JSONObject result = handle(in, req, requestId, subscribe);
            JSONObject data = req.optJSONObject("data");
            // upload ids are the core's own, made without the server; a list read comes from the
            // core's own cache: the entities read it at once (BinderObject.getMembers)
            if (subscribe || "GET_UPLOAD_FEED_ID".equals(req.optString("type"))
                    || answeredAtOnce.contains(req.optString("type") + " " + (data == null ? "" : data.optString("property")))) {
                return "[" + DONE + "]" + result;
            }
            post(in, requestId, result);
            return "[" + PENDING + "]";
        } catch (JSONException e) {
            return "[" + ERROR + "]" + failed(400, "invalid request: " + e.getMessage());
        }
    }

    // ---- requests ----

    static JSONObject handle(Instance in, JSONObject req, String requestId, boolean subscribe) throws JSONException {
        String type = req.optString("type");
        String objectId = req.optString("object_id", null);
        String itemId = req.optString("item_id", null);
        JSONObject data = req.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        if (type.startsWith("UNSUBSCI") || type.startsWith("UNSUBSCRIBE")) {
            // the same request id as the subscription, or a new one naming its object
            if (in.subs.remove(requestId) == null && objectId != null) {
                for (Iterator<Sub> it = in.subs.values().iterator(); it.hasNext(); ) {
                    Sub sub = it.next();
                    if (objectId.equals(sub.objectId) && type.substring(2).equals(sub.type)
                            && (sub.itemId == null || sub.itemId.equals(itemId))) {
                        it.remove();
                    }
                }
            }
            return success(null);
        }
        if (subscribe) {
            List<String> filters = new ArrayList<>();
            JSONArray f = req.optJSONArray("filters");
            for (int i = 0; f != null && i < f.length(); i++) {
                filters.add(f.optString(i));
            }
            in.subs.put(requestId, new Sub(type, objectId, data.optString("property", null), filters));
        }
        if (!"LOGIN".equals(type) && !"REGISTER".equals(type) && !type.startsWith("SUBSCI")
                && !type.startsWith("SUBSCRIBE_USER_STATE") && !"SUBSCRIBE_GROUP_STATE".equals(type)
                && in.userId == null) {
            return failed(401, "not logged in");
        }
        switch (type) {
            case "SUBSCRIBE_USER_STATE":
                if (in.userId != null) {
                    post(in, requestId, userState(in));
                }
                return success(null);
            case "SUBSCIBE_NETWORK_STATE":
                post(in, requestId, success(new JSONObject().put("state", "NETWORK_STATE_CONNECTED")));
                return success(null);
            case "SUBSCRIBE_GROUP_STATE":
            case "SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS":
            case "SUBSCIBE_GCM_PUSH_NOTIFICATION":
            case "SUBSCRIBE_USER":
                return success(null);
            case "LOGIN":
                return login(in, data);
            case "LOGOUT":
                logout(in);
                return success(null);
            case "UPDATE_DEVICE_TOKEN":
                user(in.userId).put("device_token", data.optString("device_token"));
                return success(null);
            case "UPLOAD_CRASH_REPORT_FILE":
                return success(null);
            case "UPDATE_ME":
                for (String key : new String[]{"first_name", "last_name", "phone_number"}) {
                    if (data.has(key) && !data.isNull(key)) {
                        user(in.userId).put(key, data.optString(key));
                    }
                }
                userChanged(in.userId);
                return success(null);
            case "UPDATE_ME_UPDATE_THUMBNAIL":
                user(in.userId).put("picture", data.optString("thumbnail_path"));
                user(in.userId).put("picture2x", data.optString("thumbnail2x_path"));
                user(in.userId).put("picture4x", data.optString("thumbnail4x_path"));
                userChanged(in.userId);
                return success(null);
            case "GET_USER_CAP":
                return success(new JSONObject().put("user_cap", UiBaseRequests.userCap(in.userId)));
            case "GET_MEET_OWNER_USER_CAP": {
                String meet = meetBoard(data.optString("session_key"));
                return meet == null ? failed(404, "no such meet")
                        : success(new JSONObject().put("user_cap", UiBaseRequests.userCap(String.valueOf(item(meet, "").get("owner")))));
            }
            case "RETRIEVE_TIMELINE_V1":
                return success(new JSONObject().put("boards", timeline(in.userId, null, req.optJSONArray("filters"))));
            case "ADD_CONTACT":
                return addContact(in.userId, data);
            case "FAVORITE_BOARD":
            case "UNFAVORITE_BOARD":
            case "MUTE_BOARD":
            case "UNMUTE_BOARD":
                // the user's own mark on their userboard; a muted binder sends them no notices
                if (!in.userId.equals(objectId) || !userBoards(in.userId).containsKey(itemId)) {
                    return failed(404, "no such binder");
                }
                item(objectId, itemId).put(type.contains("FAVORITE") ? "is_favorite" : "is_notification_off", !type.startsWith("UN"));
                pushTimeline(in.userId, itemId, "UPDATE");
                return success(null);
            case "SEARCH_BOARD":
                return searchBoards(in.userId, data.optString("keyword"), data.optInt("from_index"), data.optInt("size", 100));
            case "CREATE_BOARD":
                return success(new JSONObject().put("id", createBoard(in.userId, data.optString("name"), false,
                        new ArrayList<String>())));
            case "CREATE_CONVERSATION":
                return createConversation(in, data);
            case "GET_CONVERSATION": {
                JSONArray boards = new JSONArray();
                String board = findConversation(in.userId, invitees(in, data, false));
                if (board != null) {
                    boards.put(new JSONObject().put("id", userBoardOf(in.userId, board)));
                }
                return success(new JSONObject().put("boards", boards));
            }
            case "DELETE_BOARD":
                return deleteBoard(in.userId, data.optString("object_id", objectId));
            case "USER_CLEAR_USERBOARD_UNREAD_BADGE": {
                String board = userBoards(in.userId).get(data.optString("userboard_id"));
                if (board == null) {
                    return failed(404, "no such binder");
                }
                markRead(in.userId, board);
                return success(null);
            }
            case "SUBSCRIBE_BOARD":
                if (!isMember(objectId, in.userId)) {
                    return failed(1001, "no such binder");
                }
                // a live meet's session is up to date; a scheduled or ended meet's binder loads as a board
                return success(new JSONObject().put("state", Boolean.TRUE.equals(item(objectId, "").get("is_meet_started"))
                        && !Boolean.TRUE.equals(item(objectId, "").get("is_meet_ended")) ? "MEET_STATE_UPTODATE" : "BOARD_STATE_UPTODATE"));
            case "RETRIEVE_LIST":
                if (served.containsKey(type + " " + data.optString("property"))) {
                    return served.get(type + " " + data.optString("property")).handle(in, type, objectId, itemId, data, req, requestId);
                }
                return retrieveList(in, objectId, data.optString("property"), String.valueOf(req.optJSONArray("filters")));
            case "UPDATE_BOARD":
                if (!isMember(objectId, in.userId)) {
                    return failed(404, "no such binder");
                }
                for (String key : new String[]{"name", "description"}) {
                    if (data.has(key)) {
                        item(objectId, "").put(key, data.optString(key));
                    }
                }
                boardChanged(objectId, "BOARD_NAME_UPDATED");
                return success(null);
            case "BOARD_CREATE_TAG": {
                if (!isMember(objectId, in.userId)) {
                    return failed(404, "no such binder");
                }
                JSONArray tags = data.optJSONArray("tags");
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    JSONObject tag = tags.getJSONObject(i);
                    String id = tagId(objectId, tag.optString("name"));
                    item(objectId, id).put("name", tag.optString("name"));
                    item(objectId, id).put("value", tag.optString("value"));
                }
                return success(null);
            }
            case "BOARD_SEND_TYPING_INDICATION":
                if (!isMember(objectId, in.userId)) {
                    return failed(404, "no such binder");
                }
                typing(in, objectId);
                return success(null);
            case "BOARD_INVITE":
                return invite(in, objectId, data);
            case "CREATE_COMMENT":
                return comment(in, objectId, data);
            case "DELETE_COMMENT":
            case "DELETE_FEED":
                return deleteFeed(in, objectId, type.equals("DELETE_FEED") ? itemId : null, data.optString("comment_id", null));
            case "FAVORITE_FEED":
            case "UNFAVORITE_FEED":
                if (!list(objectId, "feeds").contains(itemId)) {
                    return failed(404, "no such feed");
                }
                item(objectId, itemId).put("is_favorite", "FAVORITE_FEED".equals(type));
                pushList(objectId, "feeds", itemId, "UPDATE");
                return success(null);
            case "CREATE_TODO":
                return createTodo(in, objectId, data);
            case "BOARD_COPY_TODO": {
                // a new to-do of the same name and note in the binder it is copied to
                String todo = data.optString("todo_id");
                if (!isMember(objectId, in.userId) || !list(objectId, "todos").contains(todo)) {
                    return failed(404, "no such to-do");
                }
                return createTodo(in, data.optString("to_board_id"), new JSONObject()
                        .put("name", item(objectId, todo).get("name")).put("note", item(objectId, todo).get("note")));
            }
            case "DELETE_TODO": {
                String todo = data.optString("todo_id");
                if (!isMember(objectId, in.userId) || !list(objectId, "todos").remove(todo)) {
                    return failed(404, "no such to-do");
                }
                item(objectId, todo).put("is_deleted", true);
                pushList(objectId, "todos", todo, "DELETE");
                return success(null);
            }
            case "START_MEET":
                return startMeet(in, data);
            case "JOIN_MEET":
            case "LEAVE_MEET":
            case "END_MEET":
                return meet(in, type, data.optString("meet_key"));
            case "USER_QUERY_USERBOARD_BY_MEET_KEY": {
                String board = meetBoard(data.optString("meet_key"));
                return board == null ? failed(404, "no such meet")
                        : success(new JSONObject().put("id", userBoardOf(in.userId, board)));
            }
            default:
                Requests requests = served.get(type);
                return requests == null ? failed(400, "request type not served by this core: " + type)
                        : requests.handle(in, type, objectId, itemId, data, req, requestId);
        }
    }

    static JSONObject login(Instance in, JSONObject data) throws JSONException {
        String type = data.optString("type");
        String userId;
        if ("client".equals(type)) {
            String clientId = data.optString("client_id");
            String secret = CLIENTS.get(clientId);
            if (secret == null || !secret.equals(data.optString("secret"))) {
                return failed(401, "unknown client or wrong secret");
            }
            String uniqueId = data.optString("unique_id");
            if (uniqueId.isEmpty()) {
                return failed(400, "no unique_id");
            }
            userId = userByUniqueId(clientId, data.optString("org_id", ""), uniqueId);
        } else if ("token".equals(type)) {
            userId = tokens.get(data.optString("token"));
            if (userId == null) {
                return failed(401, "invalid access token");
            }
        } else if ("email".equals(type)) {
            userId = emails.get(data.optString("email").trim().toLowerCase(Locale.ROOT));
            if (userId == null || !data.optString("password").equals(user(userId).get("passcode"))) {
                return failed(401, "wrong e-mail or password");
            }
        } else {
            return failed(400, "login type not served by this core: " + type);
        }
        Map<String, Object> user = user(userId);
        if (!user.containsKey("access_token")) {
            String token = UUID.randomUUID().toString();
            user.put("access_token", token);
            tokens.put(token, userId);
        }
        in.userId = userId;
        try (FileOutputStream out = new FileOutputStream(new File(in.cachePath, LAST_USER))) {
            out.write(userId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return failed(500, "can't write " + LAST_USER + ": " + e.getMessage());
        }
        pushType(in, "SUBSCRIBE_USER_STATE", userState(in));
        return success(new JSONObject().put("user_id", userId).put("access_token", user(userId).get("access_token")));
    }

    static void logout(Instance in) throws JSONException {
        in.userId = null;
        new File(in.cachePath, LAST_USER).delete();
        pushType(in, "SUBSCRIBE_USER_STATE", success(new JSONObject().put("state", "USER_STATE_NONE")));
        for (Iterator<Sub> it = in.subs.values().iterator(); it.hasNext(); ) {
            Sub sub = it.next();
            if (!sub.type.startsWith("SUBSCI") && !sub.type.startsWith("SUBSCRIBE_")) {
                it.remove();
            } else if (sub.type.equals("SUBSCRIBE_BOARD") || sub.type.equals("SUBSCRIBE_USER")) {
                it.remove();
            }
        }
    }

    /** A new user by e-mail and passcode, logged in at once (sign-up goes on to the main screen). */
    static JSONObject register(Instance in, JSONObject data) throws JSONException {
        String email = data.optString("email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty() || data.optString("passcode").isEmpty()) {
            return failed(400, "e-mail and passcode are needed");
        }
        String userId = emails.get(email);
        if (userId != null && user(userId).containsKey("passcode")) {
            return failed(409, "e-mail already registered");
        }
        if (userId == null) {
            // an address added as a contact before is taken over by its owner
            userId = "U" + (sequence++);
            emails.put(email, userId);
        }
        Map<String, Object> user = user(userId);
        for (String key : new String[]{"first_name", "last_name", "passcode", "timezone"}) {
            user.put(key, data.optString(key));
        }
        user.put("email", email);
        user.put("created_time", System.currentTimeMillis());
        return login(in, new JSONObject().put("type", "email").put("email", email).put("password", data.optString("passcode")));
    }

    static JSONObject userState(Instance in) throws JSONException {
        return success(new JSONObject().put("state", "USER_STATE_ONLINE").put("user_id", in.userId));
    }

    static String userByUniqueId(String clientId, String orgId, String uniqueId) {
        String key = clientId + "/" + uniqueId;
        String userId = uniqueIds.get(key);
        if (userId == null) {
            userId = "U" + (sequence++);
            uniqueIds.put(key, userId);
            Map<String, Object> user = user(userId);
            user.put("unique_id", uniqueId);
            user.put("client_id", clientId);
            user.put("org_id", orgId);
            user.put("member_type", 3);
            user.put("created_time", System.currentTimeMillis());
            // the organization's directory (the portal's users, by the user id they link with) names them
            PortalState.User known = PortalState.get().users.get(uniqueId);
            if (known != null) {
                // the directory's real name is the first name, then the last
                int space = known.realName.indexOf(' ');
                user.put("first_name", space < 0 ? known.realName : known.realName.substring(0, space));
                user.put("last_name", space < 0 ? "" : known.realName.substring(space + 1));
            }
        }
        return userId;
    }

    /** The users a conversation or invitation names: user ids, unique ids of the caller's client, emails. */
    static List<String> invitees(Instance in, JSONObject data, boolean create) {
        List<String> ids = new ArrayList<>();
        JSONArray a = data.optJSONArray("user_ids");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (store.containsKey(a.optString(i))) {
                ids.add(a.optString(i));
            }
        }
        a = data.optJSONArray("emails");
        for (int i = 0; a != null && i < a.length(); i++) {
            String email = a.optString(i).trim().toLowerCase(Locale.ROOT);
            String id = emails.get(email);
            if (id == null && create) {
                // an address not registered yet: its user is invited, and takes it over on sign-up
                id = "U" + (sequence++);
                emails.put(email, id);
                user(id).put("email", email);
            }
            if (id != null) {
                ids.add(id);
            }
        }
        String clientId = (String) user(in.userId).get("client_id");
        a = data.optJSONArray("unique_ids");
        for (int i = 0; a != null && i < a.length() && clientId != null; i++) {
            String key = clientId + "/" + a.optString(i);
            String id = uniqueIds.get(key);
            if (id == null && create) {
                id = userByUniqueId(clientId, String.valueOf(user(in.userId).get("org_id")), a.optString(i));
            }
            if (id != null) {
                ids.add(id);
            }
        }
        a = data.optJSONArray("cross_org_unique_ids");
        for (int i = 0; a != null && i < a.length() && clientId != null; i++) {
            JSONObject org = a.optJSONObject(i);
            JSONArray u = org == null ? null : org.optJSONArray("unique_ids");
            for (int j = 0; u != null && j < u.length(); j++) {
                String id = uniqueIds.get(clientId + "/" + u.optString(j));
                if (id == null && create) {
                    id = userByUniqueId(clientId, org.optString("org_id"), u.optString(j));
                }
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        ids.remove(in.userId);
        return ids;
    }

    static JSONObject createConversation(Instance in, JSONObject data) throws JSONException {
        List<String> others = invitees(in, data, true);
        if (others.isEmpty()) {
            return failed(400, "no one to talk with");
        }
        String board = findConversation(in.userId, others);
        if (board != null) {
            return success(new JSONObject().put("id", userBoardOf(in.userId, board)));
        }
        String ub = createBoard(in.userId, data.optString("name", ""), true, others);
        return success(new JSONObject().put("id", ub));
    }

    /** A conversation whose members are exactly the caller and the others. */
    static String findConversation(String userId, List<String> others) {
        for (String board : userBoards(userId).values()) {
            Map<String, Object> b = item(board, "");
            List<String> members = list(board, "users");
            if (Boolean.TRUE.equals(b.get("isconversation")) && members.size() == others.size() + 1
                    && members.containsAll(others)) {
                return board;
            }
        }
        return null;
    }

    /** Makes a board owned by the user with the other members; returns the owner's userboard id. */
    static String createBoard(String owner, String name, boolean conversation, List<String> others) {
        String board = "B" + (sequence++);
        long now = System.currentTimeMillis();
        Map<String, Object> b = item(board, "");
        b.put("name", name);
        b.put("isconversation", conversation);
        b.put("owner", owner);
        b.put("created_time", now);
        b.put("updated_time", now);
        addMember(board, owner, 300);
        for (String other : others) {
            addMember(board, other, 200);
        }
        addFeed(board, owner, 100, null);
        return userBoardOf(owner, board);
    }

    static void addMember(String board, String userId, int accessType) {
        if (list(board, "users").contains(userId)) {
            return;
        }
        list(board, "users").add(userId);
        Map<String, Object> m = item(board, userId);
        m.put("access_type", accessType);
        m.put("status", 0);
        String ub = "UB" + (sequence++);
        userBoards(userId).put(ub, board);
        Map<String, Object> props = item(userId, ub);
        props.put("board_id", board);
        props.put("read_feeds", 0);
        props.put("created_time", System.currentTimeMillis());
        pushTimeline(userId, ub, "ADD");
        pushList(board, "users", userId, "ADD");
    }

    static JSONObject deleteBoard(String userId, String board) throws JSONException {
        if (!isMember(board, userId)) {
            return failed(404, "no such binder");
        }
        List<String> leaving = userId.equals(item(board, "").get("owner"))
                ? new ArrayList<>(list(board, "users")) : java.util.Collections.singletonList(userId);
        for (String member : leaving) {
            String ub = userBoardOf(member, board);
            userBoards(member).remove(ub);
            list(board, "users").remove(member);
            pushTimeline(member, ub, "DELETE");
        }
        if (list(board, "users").isEmpty()) {
            store.remove(board);
            lists.remove(board);
        } else {
            pushList(board, "users", userId, "DELETE");
        }
        return success(null);
    }

    static JSONObject invite(Instance in, String board, JSONObject data) throws JSONException {
        if (!isMember(board, in.userId)) {
            return failed(404, "no such binder");
        }
        List<String> invited = invitees(in, data, true);
        for (String id : invited) {
            addMember(board, id, data.optInt("access_type", 200));
            if (!Boolean.TRUE.equals(item(board, "").get("isconversation"))) {
                // a binder's invitee answers the invitation from the timeline (ChatRequests)
                item(id, userBoardOf(id, board)).put("status", ChatRequests.INVITED);
            }
        }
        if (!invited.isEmpty()) {
            // one feed tells of the invitation, naming whom it invited
            list(board, "effected_users:" + addFeed(board, in.userId, 502, null)).addAll(invited);
        }
        return success(null);
    }

    static JSONObject comment(Instance in, String board, JSONObject data) throws JSONException {
        if (!isMember(board, in.userId)) {
            return failed(404, "no such binder");
        }
        String comment = "C" + (sequence++);
        Map<String, Object> c = item(board, comment);
        c.put("actor", in.userId);
        c.put("created_time", System.currentTimeMillis());
        boolean voice = data.has("voice_path");
        if (voice) {
            c.put("resource_path", data.optString("voice_path"));
            c.put("media_duration", data.optLong("duration"));
        } else {
            c.put("text", data.optString("text"));
        }
        list(board, "comments").add(comment);
        pushList(board, "comments", comment, "ADD");
        String feed = addFeed(board, in.userId, voice ? 103 : 102, comment);
        if (!voice) {
            notifyMembers(in, board, feed, data.optString("text"));
        }
        return success(new JSONObject().put("comment_id", comment).put("feed_id", feed));
    }

    static String addFeed(String board, String actor, int type, String comment) {
        return addFeed(board, actor, type, comment, null);
    }

    /** A feed under the id given (one the core made before), or a new one. */
    static String addFeed(String board, String actor, int type, String comment, String id) {
        String feed = id != null ? id : "F" + (sequence++);
        long now = System.currentTimeMillis();
        Map<String, Object> f = item(board, feed);
        f.put("type", type);
        f.put("actor", actor);
        f.put("timestamp", now);
        f.put("created_time", now);
        f.put("updated_time", now);
        f.put("sequence", (long) list(board, "feeds").size() + 1);
        f.put("board_id", board);
        if (comment != null) {
            f.put("board_comment", comment);
        }
        list(board, "feeds").add(feed);
        Map<String, Object> b = item(board, "");
        b.put("last_feed", feed);
        b.put("last_feed_timestamp", now);
        b.put("updated_time", now);
        // the actor has read what they wrote
        Map<String, Object> ub = item(actor, userBoardOf(actor, board));
        ub.put("read_feeds", list(board, "feeds").size());
        pushList(board, "feeds", feed, "ADD");
        for (String member : list(board, "users")) {
            pushTimeline(member, userBoardOf(member, board), "UPDATE");
        }
        boardChanged(board, "BOARD_UPDATED");
        return feed;
    }

    static JSONObject deleteFeed(Instance in, String board, String feed, String comment) throws JSONException {
        if (!isMember(board, in.userId)) {
            return failed(404, "no such binder");
        }
        if (feed == null) {
            for (String f : list(board, "feeds")) {
                if (comment != null && comment.equals(item(board, f).get("board_comment"))) {
                    feed = f;
                }
            }
        }
        if (feed == null || !list(board, "feeds").contains(feed)) {
            return failed(404, "no such feed");
        }
        if (!in.userId.equals(item(board, feed).get("actor"))) {
            return failed(403, "only the author deletes a message");
        }
        Object c = item(board, feed).get("board_comment");
        if (c != null) {
            item(board, c.toString()).put("is_deleted", true);
            list(board, "comments").remove(c.toString());
            pushList(board, "comments", c.toString(), "DELETE");
        }
        list(board, "feeds").remove(feed);
        pushList(board, "feeds", feed, "DELETE");
        for (String member : list(board, "users")) {
            pushTimeline(member, userBoardOf(member, board), "UPDATE");
        }
        return success(null);
    }

    static JSONObject createTodo(Instance in, String board, JSONObject data) throws JSONException {
        if (!isMember(board, in.userId)) {
            return failed(404, "no such binder");
        }
        long seq = sequence++;
        String todo = "T" + seq;
        Map<String, Object> t = item(board, todo);
        // a server gives each to-do its sequence, which the app tells to-dos apart by
        t.put("sequence", seq);
        t.put("name", data.optString("name"));
        t.put("binder_id", board);
        t.put("note", data.optString("note", ""));
        t.put("creator", in.userId);
        t.put("is_completed", false);
        t.put("created_time", System.currentTimeMillis());
        list(board, "todos").add(todo);
        pushList(board, "todos", todo, "ADD");
        addFeed(board, in.userId, 600, null);
        return success(new JSONObject().put("todo_id", todo));
    }

    static JSONObject startMeet(Instance in, JSONObject data) throws JSONException {
        String board = data.optString("board_id", "");
        String original = data.optString("original_board_id", "");
        if (!board.isEmpty()) {
            // a scheduled meet's own binder
            if (!isMember(board, in.userId)) {
                return failed(404, "no such binder");
            }
        } else {
            List<String> others = new ArrayList<>();
            if (!original.isEmpty()) {
                if (!isMember(original, in.userId)) {
                    return failed(404, "no such binder");
                }
                others.addAll(list(original, "users"));
                others.remove(in.userId);
            }
            board = userBoards(in.userId).get(createBoard(in.userId, data.optString("topic"), false, others));
        }
        String key = String.valueOf(100000000L + sequence++);
        Map<String, Object> b = item(board, "");
        b.put("is_meet", true);
        b.put("is_meet_started", true);
        b.put("meet_session_key", key);
        b.put("meet_url", in.domainUrl + "/" + key);
        b.put("meet_start_time", System.currentTimeMillis());
        b.put("host", in.userId);
        b.put("original_board_id", original);
        b.put("auto_recording", data.optBoolean("auto_recording"));
        if (data.has("topic")) {
            b.put("topic", data.optString("topic"));
        }
        if (!original.isEmpty()) {
            b.put("start_feed", meetFeed(original, in.userId, 802, board));
        }
        enterRoster(board, in.userId);
        if (Boolean.TRUE.equals(b.get("auto_recording"))) {
            // an auto-recorded meet records from its start, as the host's Start Record does (MeetRequests)
            b.put("recording_status", 1);
            boardEvent(board, "MEET_RECORDING_UPDATE");
        }
        return success(new JSONObject().put("board_id", board).put("meet_key", key));
    }

    static JSONObject meet(Instance in, String type, String key) throws JSONException {
        String board = meetBoard(key);
        if (board == null) {
            return failed(404, "no such meet");
        }
        Map<String, Object> b = item(board, "");
        if ("END_MEET".equals(type)) {
            if (!in.userId.equals(b.get("host"))) {
                return failed(403, "only the host ends a meet");
            }
            if (b.get("recording_status") != null && !b.get("recording_status").equals(0)) {
                // a recording still running (or paused) is saved as at its stop
                MeetRequests.record(in, board, 0);
            }
            b.put("is_meet_ended", true);
            b.put("is_meet_started", false);
            b.put("meet_end_time", System.currentTimeMillis());
            Object original = b.get("original_board_id");
            if (original != null && !original.toString().isEmpty()) {
                meetFeed(original.toString(), in.userId, 803, board);
                // the start's feed now tells of an ended meet, with its length
                Map<String, Object> started = item(original.toString(), (String) b.get("start_feed"));
                started.put("meet_last_status", 0);
                started.put("meet_ended_time", b.get("meet_end_time"));
                pushList(original.toString(), "feeds", (String) b.get("start_feed"), "UPDATE");
            }
            boardEvent(board, "MEET_ENDED");
        } else if ("JOIN_MEET".equals(type)) {
            if (Boolean.TRUE.equals(b.get("is_meet_ended"))) {
                return failed(410, "meet has ended");
            }
            addMember(board, in.userId, 200);
            enterRoster(board, in.userId);
        } else {
            for (String roster : new ArrayList<>(list(board, "rosters"))) {
                if (in.userId.equals(item(board, roster).get("roster_user"))) {
                    list(board, "rosters").remove(roster);
                    pushList(board, "rosters", roster, "DELETE");
                }
            }
        }
        return success(new JSONObject().put("board_id", board).put("meet_key", key));
    }

    /** A meet's start (802) or end (803) feed in the binder it was started from, with the meet's topic, key, state and times that the chat's meet row reads. */
    static String meetFeed(String original, String actor, int type, String board) {
        Map<String, Object> b = item(board, "");
        String feed = "F" + (sequence++);
        Map<String, Object> f = item(original, feed);
        f.put("is_meet_feed", true);
        f.put("meet_board_id", board);
        f.put("meet_key", b.get("meet_session_key"));
        f.put("meet_topic", boardName(board, actor));
        f.put("meet_last_status", type == 802 ? 20 : 0);
        f.put("meet_started_time", b.get("meet_start_time"));
        if (type == 803) {
            f.put("meet_ended_time", b.get("meet_end_time"));
        }
        return addFeed(original, actor, type, null, feed);
    }

    /** The user is in the meet (has joined it): a roster item of the meet's binder, with the meet's next participant number (its dial-in id). */
    static void enterRoster(String board, String userId) {
        for (String roster : list(board, "rosters")) {
            if (userId.equals(item(board, roster).get("roster_user"))) {
                return;
            }
        }
        String roster = "R" + (sequence++);
        Map<String, Object> r = item(board, roster);
        r.put("roster_user", userId);
        r.put("id", userId);
        r.put("isonline", true);
        r.put("invite_response", 2);
        Map<String, Object> b = item(board, "");
        long participants = b.get("participant_count") instanceof Number ? ((Number) b.get("participant_count")).longValue() : 0;
        b.put("participant_count", participants + 1);
        r.put("participant_number", participants + 1);
        list(board, "rosters").add(roster);
        pushList(board, "rosters", roster, "ADD");
    }

    static String meetBoard(String key) {
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : store.entrySet()) {
            Map<String, Object> props = e.getValue().get("");
            if (props != null && key.equals(props.get("meet_session_key"))) {
                return e.getKey();
            }
        }
        return null;
    }

    static JSONObject retrieveList(Instance in, String objectId, String property, String filters) throws JSONException {
        if (in.userId.equals(objectId) && "contacts".equals(property)) {
            return contacts(in.userId);
        }
        if (in.userId.equals(objectId) || !lists.containsKey(objectId) || !isMember(objectId, in.userId)) {
            return failed(404, "no such list: " + property);
        }
        List<String> ids = list(objectId, property);
        JSONArray out = new JSONArray();
        // plain lists of ids, but files with their pages (a meet's) come as items
        boolean withPages = filters.contains("is_load_pages");
        if ("todos".equals(property) || ("files".equals(property) && !withPages) || "folders".equals(property)) {
            for (String id : ids) {
                out.put(id);
            }
            return new JSONObject().put("code", "RESPONSE_SUCCESS").put("data", out);
        }
        for (String id : ids) {
            JSONObject entry = new JSONObject().put("id", id).put("operation", "ADD");
            if (withPages) {
                entry.put("pages", new JSONArray());
            }
            out.put(entry);
        }
        return success(new JSONObject().put(property, out));
    }

    /** The user's contacts: those added, and the members of the user's binders; each item is that user. */
    static JSONObject contacts(String userId) throws JSONException {
        for (String board : userBoards(userId).values()) {
            for (String member : list(board, "users")) {
                if (!member.equals(userId)) {
                    // unless the user removed them
                    item(userId, member).putIfAbsent("is_contact", true);
                }
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Map<String, Object>> e : store.get(userId).entrySet()) {
            if (Boolean.TRUE.equals(e.getValue().get("is_contact"))) {
                out.put(new JSONObject().put("id", e.getKey()).put("operation", "ADD"));
            }
        }
        return success(new JSONObject().put("contacts", out));
    }

    /** A contact by e-mail: a registered user, or one made for that address (invited). */
    static JSONObject addContact(String userId, JSONObject data) throws JSONException {
        String email = data.optString("email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty()) {
            return failed(400, "no email");
        }
        String contact = emails.get(email);
        if (contact == null) {
            contact = "U" + (sequence++);
            emails.put(email, contact);
            user(contact).put("email", email);
            user(contact).put("first_name", data.optString("first_name"));
            user(contact).put("last_name", data.optString("last_name"));
        }
        if (contact.equals(userId)) {
            return failed(400, "one's own address");
        }
        // the user's contacts subscription hears of a new one, as from a server
        if (!Boolean.TRUE.equals(item(userId, contact).put("is_contact", true))) {
            pushList(userId, "contacts", contact, "ADD");
        }
        return success(new JSONObject().put("item_id", contact));
    }

    static JSONArray timeline(String userId, String only, JSONArray filters) throws JSONException {
        boolean exceptMeet = filters != null && filters.toString().contains("except_meet");
        JSONArray boards = new JSONArray();
        for (Map.Entry<String, String> e : userBoards(userId).entrySet()) {
            if (exceptMeet && Boolean.TRUE.equals(item(e.getValue(), "").get("is_meet"))) {
                continue;
            }
            boards.put(new JSONObject().put("id", e.getKey()).put("operation", "ADD"));
        }
        return boards;
    }

    /** The user's binders whose name (as the user sees it) holds the keyword, one page of them. */
    static JSONObject searchBoards(String userId, String keyword, int from, int size) throws JSONException {
        JSONArray boards = new JSONArray();
        int found = 0;
        for (Map.Entry<String, String> e : userBoards(userId).entrySet()) {
            if (!keyword.isEmpty() && boardName(e.getValue(), userId).toLowerCase(Locale.ROOT)
                    .contains(keyword.toLowerCase(Locale.ROOT)) && found++ >= from && boards.length() < size) {
                boards.put(new JSONObject().put("id", e.getKey()));
            }
        }
        return success(new JSONObject().put("boards", boards));
    }

    static void markRead(String userId, String board) {
        item(userId, userBoardOf(userId, board)).put("read_feeds", list(board, "feeds").size());
        pushTimeline(userId, userBoardOf(userId, board), "UPDATE");
    }

    /** A notice for the other members' push subscriptions, in the form of the GCM payload. */
    static void notifyMembers(Instance from, String board, String feed, String text) throws JSONException {
        String name = fullName(from.userId);
        for (Instance in : instances.values()) {
            if (in.userId == null || in.userId.equals(from.userId) || !isMember(board, in.userId)
                    || Boolean.TRUE.equals(item(in.userId, userBoardOf(in.userId, board)).get("is_notification_off"))) {
                continue;
            }
            JSONObject payload = new JSONObject()
                    .put("id", feed)
                    .put("sequence", String.valueOf(item(board, feed).get("sequence")))
                    .put("body", name + ": " + text)
                    .put("action_loc_key", "BCA")
                    .put("loc_key", "BCM")
                    .put("arg1", name)
                    .put("arg2", text)
                    .put("arg3", String.valueOf(item(board, "").get("name")))
                    .put("board_id", board)
                    .put("feed_sequence", item(board, feed).get("sequence"))
                    .put("user_id", in.userId)
                    .put("belrazo", "1");
            pushType(in, "SUBSCIBE_GCM_PUSH_NOTIFICATION", success(payload));
        }
    }

    /** The user's first and last name, as a notice names its actor. */
    static String fullName(String userId) {
        Map<String, Object> user = user(userId);
        return ((user.get("first_name") == null ? "" : user.get("first_name")) + " "
                + (user.get("last_name") == null ? "" : user.get("last_name"))).trim();
    }

    /** A meet-invite notice (MIA) to each phone of the invited user: who invites, to which meet (its key). */
    static void notifyInvited(Instance from, String board, String userId) throws JSONException {
        String name = fullName(from.userId);
        for (Instance in : instances.values()) {
            if (userId.equals(in.userId)) {
                pushType(in, "SUBSCIBE_GCM_PUSH_NOTIFICATION", success(new JSONObject()
                        .put("body", name + " is inviting you to a Meet")
                        .put("action_loc_key", "MIA")
                        .put("loc_key", "MIM")
                        .put("arg1", name)
                        .put("arg3", boardName(board, userId))
                        .put("session_key", item(board, "").get("meet_session_key"))
                        .put("board_id", board)
                        .put("user_id", userId)
                        .put("belrazo", "1")));
            }
        }
    }

    // ---- pushes ----

    static void pushTimeline(String userId, String ub, String operation) {
        for (Instance in : instances.values()) {
            if (!userId.equals(in.userId)) {
                continue;
            }
            for (Map.Entry<String, Sub> e : in.subs.entrySet()) {
                if ("RETRIEVE_TIMELINE_V1".equals(e.getValue().type)) {
                    try {
                        JSONArray boards = new JSONArray().put(new JSONObject().put("id", ub).put("operation", operation));
                        post(in, e.getKey(), success(new JSONObject().put("boards", boards)));
                    } catch (JSONException ignored) {
                        // keys and values are plain strings
                    }
                }
            }
        }
    }

    static void pushList(String board, String property, String id, String operation) {
        for (Instance in : instances.values()) {
            for (Map.Entry<String, Sub> e : in.subs.entrySet()) {
                Sub sub = e.getValue();
                if (board.equals(sub.objectId) && property.equals(sub.property)) {
                    try {
                        JSONArray items = new JSONArray().put(new JSONObject().put("id", id).put("operation", operation));
                        post(in, e.getKey(), success(new JSONObject().put(property, items)));
                    } catch (JSONException ignored) {
                        // keys and values are plain strings
                    }
                }
            }
        }
    }

    static void boardChanged(String board, String event) {
        for (Instance in : instances.values()) {
            for (Map.Entry<String, Sub> e : in.subs.entrySet()) {
                if ("SUBSCRIBE_BOARD".equals(e.getValue().type) && board.equals(e.getValue().objectId)) {
                    try {
                        JSONArray events = new JSONArray().put(new JSONObject().put("name", event));
                        post(in, e.getKey(), success(new JSONObject().put("state", "BOARD_STATE_UPTODATE").put("event", events)));
                    } catch (JSONException ignored) {
                        // keys and values are plain strings
                    }
                }
            }
        }
    }

    static void boardEvent(String board, String event) {
        for (Instance in : instances.values()) {
            for (Map.Entry<String, Sub> e : in.subs.entrySet()) {
                if ("SUBSCRIBE_BOARD".equals(e.getValue().type) && board.equals(e.getValue().objectId)) {
                    try {
                        JSONArray events = new JSONArray().put(new JSONObject().put("name", event));
                        post(in, e.getKey(), success(new JSONObject().put("event", events)));
                    } catch (JSONException ignored) {
                        // keys and values are plain strings
                    }
                }
            }
        }
    }

    /** The other members' open binder hears who is typing. */
    static void typing(Instance from, String board) throws JSONException {
        JSONArray events = new JSONArray().put(new JSONObject().put("name", "BOARD_USER_IS_TYPING")
                .put("boarduser_id", from.userId).put("timestamp", System.currentTimeMillis()));
        for (Instance in : instances.values()) {
            if (in == from) {
                continue;
            }
            for (Map.Entry<String, Sub> e : in.subs.entrySet()) {
                if ("SUBSCRIBE_BOARD".equals(e.getValue().type) && board.equals(e.getValue().objectId)) {
                    post(in, e.getKey(), success(new JSONObject().put("event", events)));
                }
            }
        }
    }

    static void userChanged(String userId) {
        for (Instance in : instances.values()) {
            if (userId.equals(in.userId)) {
                try {
                    pushType(in, "SUBSCRIBE_USER", success(new JSONObject()
                            .put("event", new JSONArray().put(new JSONObject().put("name", "USER_LOCAL_UPDATED")))));
                } catch (JSONException ignored) {
                    // keys and values are plain strings
                }
            }
        }
    }

    static void pushType(Instance in, String type, JSONObject response) {
        for (Map.Entry<String, Sub> e : in.subs.entrySet()) {
            if (type.equals(e.getValue().type)) {
                post(in, e.getKey(), response);
            }
        }
    }

    /** Hands a response to the instance's wrapper on the main looper, as the core's UI thread does. */
    static void post(final Instance in, final String requestId, final JSONObject response) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        final String body = response.toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                in.wrapper.onResponse(body, requestId);
            }
        });
    }

    // ---- store ----

    static Map<String, Object> item(String objectId, String itemId) {
        Map<String, Map<String, Object>> items = store.get(objectId);
        if (items == null) {
            items = new HashMap<>();
            store.put(objectId, items);
        }
        Map<String, Object> props = items.get(itemId == null ? "" : itemId);
        if (props == null) {
            props = new HashMap<>();
            items.put(itemId == null ? "" : itemId, props);
        }
        return props;
    }

    static Map<String, Object> user(String userId) {
        return item(userId, "");
    }

    static List<String> list(String board, String property) {
        Map<String, List<String>> boardLists = lists.get(board);
        if (boardLists == null) {
            boardLists = new HashMap<>();
            lists.put(board, boardLists);
        }
        List<String> ids = boardLists.get(property);
        if (ids == null) {
            ids = new ArrayList<>();
            boardLists.put(property, ids);
        }
        return ids;
    }

    static LinkedHashMap<String, String> userBoards(String userId) {
        LinkedHashMap<String, String> ubs = userBoards.get(userId);
        if (ubs == null) {
            ubs = new LinkedHashMap<>();
            userBoards.put(userId, ubs);
        }
        return ubs;
    }

    static String userBoardOf(String userId, String board) {
        for (Map.Entry<String, String> e : userBoards(userId).entrySet()) {
            if (e.getValue().equals(board)) {
                return e.getKey();
            }
        }
        return null;
    }

    static boolean isMember(String board, String userId) {
        return board != null && userId != null && lists.containsKey(board) && list(board, "users").contains(userId);
    }

    static String tagId(String board, String name) {
        for (String id : list(board, "tags")) {
            if (name.equals(item(board, id).get("name"))) {
                return id;
            }
        }
        String id = "G" + (sequence++);
        list(board, "tags").add(id);
        return id;
    }

    /**
     * A property as the entities read it: a userboard falls back to its board, a board member to
     * the user; counts and names that follow from the lists are worked out here.
     */
    static String viewer(long handle) {
        Instance in = instances.get(handle);
        return in == null ? null : in.userId;
    }

    static Object property(String viewer, String objectId, String itemId, String name) {
        int entry = objectId == null ? -1 : objectId.indexOf('#');
        if (entry > 0) {
            // a favorite's or mention's entry (ChatRequests): its binder, whose last feed is the entry's
            return "last_feed".equals(name) && (itemId == null || itemId.isEmpty()) ? objectId.substring(entry + 1)
                    : property(viewer, objectId.substring(0, entry), itemId, name);
        }
        if (objectId == null || !store.containsKey(objectId)) {
            return null;
        }
        String item = itemId == null ? "" : itemId;
        Map<String, Object> props = store.get(objectId).get(item);
        if (props == null) {
            return null;
        }
        if (props.containsKey(name)) {
            return props.get(name);
        }
        if ("meet".equals(name) && props.containsKey("meet_board_id")) {
            // a meet feed's meet is the viewer's own userboard of the meet's binder
            return userBoardOf(viewer, props.get("meet_board_id").toString());
        }
        if (("user_id".equals(name) || "is_myself".equals(name)) && (Boolean.TRUE.equals(props.get("is_contact"))
                || item.isEmpty() && !lists.containsKey(objectId) || !item.isEmpty() && list(objectId, "users").contains(item))) {
            // a user's id, and whether the viewer is that user: on the user itself, on a contact
            // item of another user, or on a binder's member item
            String user = item.isEmpty() ? objectId : item;
            return "user_id".equals(name) ? user : (Object) user.equals(viewer);
        }
        if (Boolean.TRUE.equals(props.get("is_contact"))) {
            return "user_id".equals(name) ? item : property(viewer, item, "", name);
        }
        if (props.containsKey("org_user")) {
            // an organization's member item stands for the user
            return "user_id".equals(name) ? item : property(viewer, item, "", name);
        }
        Object rosterUser = props.get("roster_user");
        if (rosterUser != null) {
            // a meet's roster item stands for a user
            if ("is_myself".equals(name)) {
                return rosterUser.equals(viewer);
            }
            if ("is_host".equals(name) || "is_presenter".equals(name)) {
                return MeetRequests.rosterRole(objectId, rosterUser, name);
            }
            return property(viewer, rosterUser.toString(), "", name);
        }
        Object board = props.get("board_id");
        if (board != null && userBoards(objectId).containsKey(item)) {
            String b = board.toString();
            int feeds = list(b, "feeds").size();
            switch (name) {
                case "feed_unread_count":
                    return (long) Math.max(0, feeds - ((Number) props.get("read_feeds")).intValue());
                case "total_members":
                    return (long) list(b, "users").size();
                case "name":
                    return boardName(b, objectId);
                case "is_owner":
                    return objectId.equals(item(b, "").get("owner"));
                case "inner_board_id":
                    return b;
                case "access_type":
                    return property(viewer, b, objectId, name);
                case "category":
                    return UiBaseRequests.defaultCategory(objectId);
                default:
                    return property(viewer, b, "", name);
            }
        }
        if (item.isEmpty() && lists.containsKey(objectId)) {
            if ("user_board".equals(name)) {
                return userBoardOf(viewer, objectId);
            }
            if ("total_members".equals(name)) {
                return (long) list(objectId, "users").size();
            }
            if (Boolean.TRUE.equals(props.get("is_meet"))) {
                return MeetRequests.property(viewer, objectId, name);
            }
            // a binder's access type is the viewer's own
            return "access_type".equals(name) && viewer != null ? property(viewer, objectId, viewer, name) : null;
        }
        if (lists.containsKey(objectId) && list(objectId, "users").contains(item)) {
            return "user_id".equals(name) ? item : "is_myself".equals(name) ? item.equals(viewer) : property(viewer, item, "", name);
        }
        if ("name".equals(name) && props.containsKey("first_name")) {
            return (props.get("first_name") + " " + (props.get("last_name") == null ? "" : props.get("last_name"))).trim();
        }
        return null;
    }

    /** A conversation without a name is named after the other members. */
    static String boardName(String board, String viewer) {
        Object name = item(board, "").get("name");
        if (name != null && !name.toString().isEmpty()) {
            return name.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (String member : list(board, "users")) {
            if (!member.equals(viewer)) {
                Object n = property(null, member, "", "name");
                sb.append(sb.length() > 0 ? ", " : "").append(n == null ? member : n);
            }
        }
        return sb.toString();
    }

    static JSONObject success(JSONObject data) throws JSONException {
        JSONObject r = new JSONObject().put("code", "RESPONSE_SUCCESS");
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    static JSONObject failed(int code, String description) {
        try {
            return new JSONObject().put("code", "RESPONSE_FAILED")
                    .put("error", new JSONObject().put("detail_code", code).put("description", description));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
