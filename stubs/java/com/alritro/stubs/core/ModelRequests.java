package com.alritro.stubs.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The core stand-in's answers for the SDK model's own requests about binders, contacts and the
 * organization (part binder-model), over MxCore's store: a file uploaded as it is (a resource of
 * its binder, shown by a feed, in a file with its page as CREATE_FILE makes one) and a resource
 * copied to another binder the same way; a binder duplicated with its content; a binder's feeds,
 * pages and to-dos searched by text; a resource's content served over HTTP on loopback at the
 * resource's url, as a server serves it; the binders shared with a user or holding given people;
 * whether people are outside the user's organization; the organization's members searched; a
 * contact removed; whether an e-mail is registered.
 */
final class ModelRequests implements MxCore.Requests {
    /** LOOKUP_EMAIL_REGISTER_STATUS: a registered user whose e-mail is verified (the app's 300). */
    static final int VERIFIED = 300;
    static final int REGISTERED = 200;
    static final int UNKNOWN = 100;
    /** A resource stored whole (BinderResource.getStatus; the feed view's 30). */
    static final int UPLOADED = 30;

    /** The lists a duplicate binder takes over: its content, not its members, feeds or meet. */
    private static final Set<String> NOT_COPIED = new LinkedHashSet<>();
    /** Serves each resource's content at its url (/board/resource), started with the first resource. */
    private static HttpServer contentServer;

    static {
        NOT_COPIED.add("users");
        NOT_COPIED.add("feeds");
        NOT_COPIED.add("comments");
        NOT_COPIED.add("rosters");
        MxCore.serve(new ModelRequests(), "GET_UPLOAD_FEED_ID", "UPLOAD_ORIGINAL_FILE", "BOARD_COPY_RESOURCE",
                "DUPLICATE_BOARD", "SEARCH_BOARD_CONTENT", "RETRIEVE_SHARED_BOARDS", "GET_SIMILAR_BOARD",
                "CONVERSATION_CHECK_USER_ISRESTRICT", "SEARCH_ORG_MEMBER", "DELETE_CONTACT",
                "LOOKUP_EMAIL_REGISTER_STATUS");
    }

    @Override
    public JSONObject handle(MxCore.Instance in, String type, String objectId, String itemId, JSONObject data,
                             JSONObject req, String requestId) throws JSONException {
        switch (type) {
            case "GET_UPLOAD_FEED_ID":
                // the core makes the ids itself, so it answers at once (MxCore.sendRequest)
                if (!MxCore.isMember(objectId, in.userId)) {
                    return MxCore.failed(404, "no such binder");
                }
                return MxCore.success(new JSONObject().put("upload_feed_id", "F" + (MxCore.sequence++))
                        .put("upload_file_id", "F" + (MxCore.sequence++)));
            case "UPLOAD_ORIGINAL_FILE":
                return upload(in, objectId, itemId == null ? "" : itemId, data);
            case "BOARD_COPY_RESOURCE":
                return copyResource(in, objectId, data);
            case "DUPLICATE_BOARD":
                return duplicate(in, data.optString("id"), data.optString("name"));
            case "SEARCH_BOARD_CONTENT":
                return searchContent(in, objectId, data.optString("keyword").toLowerCase(Locale.ROOT),
                        data.optInt("from_index"), data.optInt("size", 100));
            case "RETRIEVE_SHARED_BOARDS": {
                List<String> boards = new ArrayList<>();
                for (String board : MxCore.userBoards(in.userId).values()) {
                    if (MxCore.isMember(board, data.optString("user_id"))) {
                        boards.add(board);
                    }
                }
                return MxCore.success(new JSONObject().put("boards", userBoards(in.userId, boards)));
            }
            case "GET_SIMILAR_BOARD":
                return similar(in, data);
            case "CONVERSATION_CHECK_USER_ISRESTRICT":
                return checkRestrict(in, data);
            case "SEARCH_ORG_MEMBER":
                return searchOrg(objectId == null ? "" : objectId, itemId, data);
            case "DELETE_CONTACT": {
                String contact = data.optString("contact_id");
                Map<String, Map<String, Object>> mine = MxCore.store.get(in.userId);
                if (!in.userId.equals(objectId) || !Boolean.TRUE.equals(mine.get(contact) == null ? null
                        : mine.get(contact).get("is_contact"))) {
                    return MxCore.failed(404, "no such contact");
                }
                // stays removed until added again, though the two share a binder
                mine.get(contact).put("is_contact", false);
                MxCore.pushList(in.userId, "contacts", contact, "DELETE");
                return MxCore.success(null);
            }
            case "LOOKUP_EMAIL_REGISTER_STATUS": {
                String user = MxCore.emails.get(data.optString("email").trim().toLowerCase(Locale.ROOT));
                Map<String, Object> props = user == null ? null : MxCore.user(user);
                int status = props == null || !props.containsKey("passcode") ? UNKNOWN
                        : Boolean.TRUE.equals(props.get("is_email_verified")) ? VERIFIED : REGISTERED;
                return MxCore.success(new JSONObject().put("register_status", status));
            }
            default:
                return MxCore.failed(400, "request type not served: " + type);
        }
    }

    /** A file kept as it is: a resource of the binder, a file with its page in the folder holding it, and its feed. */
    private static JSONObject upload(MxCore.Instance in, String board, String folder, JSONObject data)
            throws JSONException {
        if (!MxCore.isMember(board, in.userId)) {
            return MxCore.failed(404, "no such binder");
        }
        File path = new File(data.optString("path"));
        if (!path.isFile()) {
            return MxCore.failed(404, "no such file: " + path);
        }
        String name = data.optString("name").isEmpty() ? path.getName() : data.optString("name");
        Map<String, Object> resource = new HashMap<>();
        resource.put("name", name);
        resource.put("content_path", path.getAbsolutePath());
        resource.put("content_length", path.length());
        resource.put("status", UPLOADED);
        return addResource(in, board, folder, resource);
    }

    /** Copies a resource of the binder into another binder (or a new one of the caller's) as a file of its own. */
    private static JSONObject copyResource(MxCore.Instance in, String board, JSONObject data) throws JSONException {
        String id = data.optString("resource_id");
        Map<String, Map<String, Object>> items = MxCore.store.get(board);
        if (!MxCore.isMember(board, in.userId) || id.isEmpty() || items.get(id) == null
                || !items.get(id).containsKey("content_path")) {
            return MxCore.failed(404, "no such resource");
        }
        String to = data.optString("to_board_id", "");
        if (to.isEmpty() && !data.optString("to_new_board_name").isEmpty()) {
            to = MxCore.userBoards(in.userId).get(MxCore.createBoard(in.userId, data.optString("to_new_board_name"),
                    false, new ArrayList<String>()));
        }
        if (!MxCore.isMember(to, in.userId)) {
            return MxCore.failed(404, "no such binder");
        }
        String folder = data.optString("to_folder_id", "");
        if (!folder.isEmpty() && !MxCore.list(to, "folders").contains(folder)) {
            return MxCore.failed(404, "no such folder");
        }
        addResource(in, to, folder, new HashMap<>(items.get(id)));
        return MxCore.success(null);
    }

    /**
     * The file made as CREATE_FILE makes it, its page converted from the resource by its kind (as
     * the desktop agent's import tells it; else a web page); answers as CREATE_FILE does.
     */
    private static JSONObject addResource(MxCore.Instance in, String board, String folder,
                                          Map<String, Object> resource) throws JSONException {
        String kind = AgentRequests.pageType(resource.get("name").toString());
        JSONObject created = PageRequests.createFile(in, board, folder, new JSONObject()
                .put("type", kind == null ? "web" : kind).put("path", resource.get("content_path"))
                .put("name", resource.get("name")));
        String file = created.getJSONObject("data").getJSONArray("file_id").getJSONObject(0).getString("item_id");
        String id = "RS" + (MxCore.sequence++);
        resource.put("resource_file", file);
        resource.put("url", contentUrl(board, id));
        MxCore.item(board, id).putAll(resource);
        MxCore.item(board, file).put("original_resource", id);
        // the file's feed shows the resource
        MxCore.item(board, MxCore.item(board, "").get("last_feed").toString()).put("resource", id);
        return created;
    }

    /** The address that the resource's content is fetched from, as a server gives it. */
    private static synchronized String contentUrl(String board, String id) {
        if (contentServer == null) {
            try {
                contentServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            contentServer.createContext("/", ModelRequests::content);
            contentServer.start();
        }
        return "http://127.0.0.1:" + contentServer.getAddress().getPort() + "/" + board + "/" + id;
    }

    private static void content(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        Map<String, Map<String, Object>> items = path.length == 3 ? MxCore.store.get(path[1]) : null;
        Object content = items == null || items.get(path[2]) == null ? null : items.get(path[2]).get("content_path");
        File file = content == null ? null : new File(content.toString());
        if (file == null || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
        } else {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            Files.copy(file.toPath(), ex.getResponseBody());
        }
        ex.close();
    }

    /** A new binder of the caller's with the binder's name given and its content (to-dos, files, pages, tags). */
    private static JSONObject duplicate(MxCore.Instance in, String board, String name) throws JSONException {
        if (!MxCore.isMember(board, in.userId)) {
            return MxCore.failed(404, "no such binder");
        }
        String ub = MxCore.createBoard(in.userId, name, false, new ArrayList<String>());
        String copy = MxCore.userBoards(in.userId).get(ub);
        Object description = MxCore.item(board, "").get("description");
        if (description != null) {
            MxCore.item(copy, "").put("description", description);
        }
        for (Map.Entry<String, List<String>> e : MxCore.lists.get(board).entrySet()) {
            if (NOT_COPIED.contains(e.getKey())) {
                continue;
            }
            for (String id : e.getValue()) {
                MxCore.list(copy, e.getKey()).add(id);
                for (Map.Entry<String, Object> p : MxCore.item(board, id).entrySet()) {
                    // an item naming its binder names the copy
                    MxCore.item(copy, id).put(p.getKey(), board.equals(p.getValue()) ? copy : p.getValue());
                }
            }
        }
        return MxCore.success(new JSONObject().put("id", ub));
    }

    /** The binder's feeds (by their text or file name), pages (by name) and to-dos (by name or note) holding the keyword. */
    private static JSONObject searchContent(MxCore.Instance in, String board, String keyword, int from, int size)
            throws JSONException {
        if (!MxCore.isMember(board, in.userId)) {
            return MxCore.failed(404, "no such binder");
        }
        JSONObject found = new JSONObject().put("feeds", new JSONArray()).put("pages", new JSONArray())
                .put("todos", new JSONArray());
        int count = 0;
        for (Map.Entry<String, List<String>> e : MxCore.lists.get(board).entrySet()) {
            String kind = e.getKey().equals("feeds") || e.getKey().equals("todos") ? e.getKey()
                    : e.getKey().startsWith("pages:") ? "pages" : null;
            for (String id : kind == null || keyword.isEmpty() ? new ArrayList<String>() : e.getValue()) {
                Map<String, Object> props = MxCore.item(board, id);
                String text = Objects.toString(props.get("name"), "") + " " + Objects.toString(props.get("note"), "");
                if ("feeds".equals(kind)) {
                    Object comment = props.get("board_comment");
                    Object resource = props.get("resource");
                    text = Objects.toString(comment != null ? MxCore.item(board, comment.toString()).get("text")
                            : resource != null ? MxCore.item(board, resource.toString()).get("name") : null, "");
                }
                if (text.toLowerCase(Locale.ROOT).contains(keyword) && count++ >= from && count <= from + size) {
                    found.getJSONArray(kind).put(new JSONObject().put("id", id));
                }
            }
        }
        return MxCore.success(found);
    }

    /** The caller's binders holding everyone named (users, e-mails, teams' members) besides the caller. */
    private static JSONObject similar(MxCore.Instance in, JSONObject data) throws JSONException {
        Set<String> people = new LinkedHashSet<>(MxCore.invitees(in, data, false));
        JSONArray emails = data.optJSONArray("email");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            String user = MxCore.emails.get(emails.optString(i).trim().toLowerCase(Locale.ROOT));
            people.add(user == null ? "?" + emails.optString(i) : user);
        }
        JSONArray teams = data.optJSONArray("team_ids");
        for (int i = 0; teams != null && i < teams.length(); i++) {
            for (Map.Entry<String, List<String>> e : ChatRequests.teams.entrySet()) {
                if (e.getValue().contains(teams.optString(i))) {
                    people.add(e.getKey());
                }
            }
        }
        people.remove(in.userId);
        List<String> boards = new ArrayList<>();
        for (String board : MxCore.userBoards(in.userId).values()) {
            if (!people.isEmpty() && MxCore.list(board, "users").containsAll(people)) {
                boards.add(board);
            }
        }
        return MxCore.success(new JSONObject().put("boards", userBoards(in.userId, boards)));
    }

    /** Succeeds when everyone named is in the caller's organization; else fails naming those who are not. */
    private static JSONObject checkRestrict(MxCore.Instance in, JSONObject data) throws JSONException {
        String org = orgOf(in.userId);
        if (!inOrg(in.userId, org)) {
            org = null;
        }
        JSONObject outside = new JSONObject();
        JSONArray emails = data.optJSONArray("emails");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            String user = MxCore.emails.get(emails.optString(i).trim().toLowerCase(Locale.ROOT));
            if (user == null || !inOrg(user, org)) {
                outside.append("emails", emails.optString(i));
            }
        }
        JSONArray users = data.optJSONArray("user_ids");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (!MxCore.store.containsKey(users.optString(i)) || !inOrg(users.optString(i), org)) {
                outside.append("user_ids", users.optString(i));
            }
        }
        JSONArray uniqueIds = data.optJSONArray("unique_ids");
        Object client = MxCore.user(in.userId).get("client_id");
        for (int i = 0; uniqueIds != null && i < uniqueIds.length(); i++) {
            String user = MxCore.uniqueIds.get(client + "/" + uniqueIds.optString(i));
            if (user == null || !inOrg(user, org)) {
                outside.append("unique_ids", uniqueIds.optString(i));
            }
        }
        if (outside.length() == 0) {
            return MxCore.success(null);
        }
        return MxCore.failed(403, "people outside the organization").put("data", outside);
    }

    /** The organization's members whose name or e-mail holds the keyword, a page of them from start. */
    private static JSONObject searchOrg(String org, String unit, JSONObject data) throws JSONException {
        if (unit != null && !unit.isEmpty()) {
            // the organizations here have no units
            return MxCore.failed(404, "no such org unit");
        }
        String keyword = data.optString("keyword").toLowerCase(Locale.ROOT);
        int start = data.optInt("start");
        int limit = data.optInt("limit", 100);
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : MxCore.store.entrySet()) {
            Map<String, Object> user = e.getValue().get("");
            if (user == null || !inOrg(e.getKey(), org)) {
                continue;
            }
            String text = MxCore.property(null, e.getKey(), "", "name") + " " + user.get("email");
            if (text.toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(e.getKey());
            }
        }
        JSONArray members = new JSONArray();
        for (String user : found.subList(Math.min(start, found.size()), Math.min(start + limit, found.size()))) {
            // the organization's member item stands for the user
            MxCore.item(org, user).put("org_user", user);
            members.put(new JSONObject().put("id", user));
        }
        return MxCore.success(new JSONObject().put("group_users", members));
    }

    /** An organization's member (UserObject.isOrgMember) of that organization. */
    private static boolean inOrg(String userId, String org) {
        return Integer.valueOf(3).equals(MxCore.user(userId).get("member_type")) && orgOf(userId).equals(org);
    }

    private static String orgOf(String userId) {
        Object org = MxCore.user(userId).get("org_id");
        return org == null ? "" : org.toString();
    }

    private static JSONArray userBoards(String userId, List<String> boards) throws JSONException {
        JSONArray out = new JSONArray();
        for (String board : boards) {
            out.put(new JSONObject().put("id", MxCore.userBoardOf(userId, board)));
        }
        return out;
    }
}
