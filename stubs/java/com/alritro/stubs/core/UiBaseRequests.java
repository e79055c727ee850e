package com.alritro.stubs.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat server's account side, as the SDK's own screens use it (part
 * binder-ui-base): sign-up by e-mail and sign-in with its password, the profile's e-mail and its
 * verification mail, organizations (create, invite, accept, decline) with their branding tags,
 * the plan catalogue, and the user's binder categories (a default one, and those the user makes,
 * orders, renames and deletes, with the binders put in each). No payment is taken: a paid plan is refused, and a user's plan changes
 * only by joining or creating a free organization.
 */
public final class UiBaseRequests implements MxCore.Requests {
    static final String FREE = "belrazo-business-free";

    /** e-mail to user id (the core's) */
    static final Map<String, String> emails = MxCore.emails;
    /** the verification mails sent: e-mail to the user it verifies */
    static final Map<String, String> outbox = new HashMap<>();

    static {
        MxCore.serve(new UiBaseRequests(), "REGISTER", "UPDATE_ME_EMAIL", "UPDATE_ME_CLEAR_THUMBNAIL",
                "RESEND_VERIFY_EMAIL", "CREATE_GROUP", "GROUP_ADD_MEMBER", "GROUP_ACCEPT", "GROUP_DECLINE",
                "GET_PLAN_PACK_INFO", "USER_SEND_ABOUT_BUSINESS_PRO_EMAIL", "RETRIEVE_LIST categories",
                "RETRIEVE_LIST boards", "CREATE_CATEGORY", "UPDATE_CATEGORY", "DELETE_CATEGORY",
                "ASSIGN_BOARD_TO_CATEGORY", "USER_REORDER_CATEGORY");
    }

    /** user id to the ids of the user's categories, in the user's order (the default one first) */
    static final Map<String, List<String>> categories = new HashMap<>();

    /** The user's default category (category_type 0), made on first use; returns its id. */
    static String defaultCategory(String userId) {
        String id = "CAT-" + userId;
        MxCore.item(userId, id).put("category_type", 0L);
        return id;
    }

    static List<String> categories(String userId) {
        List<String> ids = categories.get(userId);
        if (ids == null) {
            ids = new ArrayList<>();
            ids.add(defaultCategory(userId));
            categories.put(userId, ids);
        }
        return ids;
    }

    /** The userboards of the user in the category (a binder put in none is in the default one). */
    static List<String> boards(String userId, String category) {
        List<String> ubs = new ArrayList<>();
        for (String ub : MxCore.userBoards(userId).keySet()) {
            if (category.equals(MxCore.property(userId, userId, ub, "category"))) {
                ubs.add(ub);
            }
        }
        return ubs;
    }

    static JSONObject category(String userId, String id, String operation) throws JSONException {
        return new JSONObject().put("id", id).put("operation", operation).put("boards_count", boards(userId, id).size());
    }

    /** Tells the user's category subscriptions of the change. */
    static void pushCategory(String userId, String id, String operation) throws JSONException {
        JSONObject changed = MxCore.success(new JSONObject().put("categories", new JSONArray().put(category(userId, id, operation))));
        for (MxCore.Instance in : MxCore.instances.values()) {
            for (Map.Entry<String, MxCore.Sub> e : in.subs.entrySet()) {
                if (userId.equals(e.getValue().objectId) && "categories".equals(e.getValue().property)) {
                    MxCore.post(in, e.getKey(), changed);
                }
            }
        }
    }

    /** Puts the user's binder in the category; both categories' counts change. */
    static void assign(String userId, String ub, String category) throws JSONException {
        Object old = MxCore.property(userId, userId, ub, "category");
        MxCore.item(userId, ub).put("category", category);
        MxCore.pushTimeline(userId, ub, "UPDATE");
        pushCategory(userId, category, "UPDATE");
        if (old != null && !old.equals(category) && categories(userId).contains(old.toString())) {
            pushCategory(userId, old.toString(), "UPDATE");
        }
    }

    @Override
    public JSONObject handle(MxCore.Instance in, String type, String objectId, String itemId, JSONObject data,
                             JSONObject req, String requestId) throws JSONException {
        Map<String, Object> me = in.userId == null ? null : MxCore.user(in.userId);
        switch (type) {
            case "REGISTER": {
                JSONObject result = MxCore.register(in, data);
                if (in.userId != null) {
                    MxCore.user(in.userId).put("is_email_verified", false);
                    outbox.put(String.valueOf(MxCore.user(in.userId).get("email")), in.userId);
                }
                return result;
            }
            case "UPDATE_ME_EMAIL": {
                String email = data.optString("email").trim().toLowerCase();
                String old = String.valueOf(me.get("email"));
                if (email.equals(old)) {
                    return MxCore.success(null);
                }
                if (emails.containsKey(email)) {
                    return MxCore.failed(409, "this e-mail is already registered");
                }
                emails.remove(old);
                emails.put(email, in.userId);
                me.put("email", email);
                me.put("is_email_verified", false);
                outbox.put(email, in.userId);
                MxCore.userChanged(in.userId);
                return MxCore.success(null);
            }
            case "UPDATE_ME_CLEAR_THUMBNAIL":
                me.remove("picture");
                me.remove("picture2x");
                me.remove("picture4x");
                MxCore.userChanged(in.userId);
                return MxCore.success(null);
            case "RESEND_VERIFY_EMAIL":
                if (me.get("email") == null) {
                    return MxCore.failed(400, "no e-mail to verify");
                }
                outbox.put(String.valueOf(me.get("email")), in.userId);
                return MxCore.success(null);
            case "CREATE_GROUP": {
                if (!FREE.equals(data.optString("plan_code"))) {
                    return MxCore.failed(402, "payment required for plan " + data.optString("plan_code"));
                }
                if (!Boolean.TRUE.equals(me.get("is_email_verified"))) {
                    return MxCore.failed(403, "verify your e-mail first");
                }
                if (!String.valueOf(me.get("org_id") == null ? "" : me.get("org_id")).isEmpty()) {
                    return MxCore.failed(409, "already in an organization");
                }
                String org = "O" + (MxCore.sequence++);
                Map<String, Object> o = MxCore.item(org, "");
                o.put("name", data.optString("name"));
                o.put("owner", in.userId);
                o.put("plan_code", FREE);
                join(in.userId, org, true);
                return MxCore.success(new JSONObject().put("id", org));
            }
            case "GROUP_ADD_MEMBER": {
                if (ChatRequests.teamsOf(in.userId).contains(objectId)) {
                    // an invite to one of the user's teams (when it is made, or from its profile), not the organization's
                    return ChatRequests.inviteToTeam(in, objectId, data);
                }
                String org = objectId != null ? objectId : String.valueOf(me.get("org_id"));
                if (!in.userId.equals(MxCore.item(org, "").get("owner"))) {
                    return MxCore.failed(403, "only the organization's owner invites");
                }
                List<String> invited = new ArrayList<>();
                JSONArray a = data.optJSONArray("emails");
                for (int i = 0; a != null && i < a.length(); i++) {
                    String id = emails.get(a.optString(i).trim().toLowerCase());
                    if (id != null) {
                        invited.add(id);
                    }
                }
                a = data.optJSONArray("user_ids");
                for (int i = 0; a != null && i < a.length(); i++) {
                    invited.add(a.optString(i));
                }
                for (String id : invited) {
                    Map<String, Object> user = MxCore.user(id);
                    user.put("is_org_invited", true);
                    user.put("invited_org_id", org);
                    user.put("org_name", MxCore.item(org, "").get("name"));
                    for (MxCore.Instance other : MxCore.instances.values()) {
                        if (id.equals(other.userId)) {
                            MxCore.pushType(other, "SUBSCRIBE_GROUP_STATE", MxCore.success(new JSONObject()
                                    .put("org_id", org).put("org_name", MxCore.item(org, "").get("name"))));
                        }
                    }
                }
                return MxCore.success(null);
            }
            case "GROUP_ACCEPT":
            case "GROUP_DECLINE": {
                String org = data.optString("id");
                if (!Boolean.TRUE.equals(me.get("is_org_invited")) || !org.equals(me.get("invited_org_id"))) {
                    return MxCore.failed(404, "no invitation to this organization");
                }
                me.remove("is_org_invited");
                me.remove("invited_org_id");
                if ("GROUP_DECLINE".equals(type)) {
                    me.remove("org_name");
                    MxCore.userChanged(in.userId);
                } else {
                    join(in.userId, org, false);
                }
                return MxCore.success(null);
            }
            case "RETRIEVE_LIST": {
                if ("boards".equals(data.optString("property"))) {
                    if (!categories(in.userId).contains(itemId)) {
                        return MxCore.failed(404, "no such category");
                    }
                    JSONArray boards = new JSONArray();
                    for (String ub : boards(in.userId, itemId)) {
                        boards.put(new JSONObject().put("id", ub));
                    }
                    return MxCore.success(new JSONObject().put("boards", boards));
                }
                // the user's binder categories: the default one, that holds each binder not put in another, and the user's own
                JSONArray list = new JSONArray();
                for (String id : categories(in.userId)) {
                    list.put(category(in.userId, id, "ADD"));
                }
                return MxCore.success(new JSONObject().put("categories", list));
            }
            case "CREATE_CATEGORY": {
                String name = data.optString("category_name").trim();
                if (name.isEmpty()) {
                    return MxCore.failed(400, "a category needs a name");
                }
                String id = "CAT" + (MxCore.sequence++);
                Map<String, Object> c = MxCore.item(in.userId, id);
                c.put("name", name);
                c.put("category_type", 10L);
                categories(in.userId).add(id);
                c.put("sequence", (long) categories(in.userId).size());
                pushCategory(in.userId, id, "ADD");
                return MxCore.success(new JSONObject().put("category_id", id));
            }
            case "UPDATE_CATEGORY":
            case "DELETE_CATEGORY": {
                String id = "UPDATE_CATEGORY".equals(type) ? itemId : data.optString("category_id");
                if (!categories(in.userId).contains(id) || id.equals(defaultCategory(in.userId))) {
                    return MxCore.failed(404, "no such category of the user's own");
                }
                if ("UPDATE_CATEGORY".equals(type)) {
                    MxCore.item(in.userId, id).put("name", data.optString("category_name"));
                    pushCategory(in.userId, id, "UPDATE");
                    return MxCore.success(null);
                }
                // its binders go back to the default category
                for (String ub : boards(in.userId, id)) {
                    assign(in.userId, ub, defaultCategory(in.userId));
                }
                categories(in.userId).remove(id);
                pushCategory(in.userId, id, "DELETE");
                return MxCore.success(null);
            }
            case "ASSIGN_BOARD_TO_CATEGORY": {
                String id = data.optString("category_id");
                if (!MxCore.userBoards(in.userId).containsKey(itemId) || !categories(in.userId).contains(id)) {
                    return MxCore.failed(404, "no such binder or category");
                }
                assign(in.userId, itemId, id);
                return MxCore.success(null);
            }
            case "USER_REORDER_CATEGORY": {
                List<String> ids = categories(in.userId);
                String src = data.optString("src_category");
                String before = data.optString("before_category", null);
                if (!ids.contains(src) || (before != null && !ids.contains(before))) {
                    return MxCore.failed(404, "no such category");
                }
                // put before the given category, or last
                ids.remove(src);
                ids.add(before == null ? ids.size() : ids.indexOf(before), src);
                for (int i = 0; i < ids.size(); i++) {
                    MxCore.item(in.userId, ids.get(i)).put("sequence", (long) i + 1);
                    pushCategory(in.userId, ids.get(i), "UPDATE");
                }
                return MxCore.success(null);
            }
            case "GET_PLAN_PACK_INFO":
                return MxCore.success(new JSONObject().put("plan_pack_info", planPack().toString()));
            case "USER_SEND_ABOUT_BUSINESS_PRO_EMAIL":
                // the sales team answers by e-mail; the plan does not change
                return MxCore.success(null);
            default:
                return MxCore.failed(400, "request type not served: " + type);
        }
    }

    /** The user opens the link of the verification mail sent to the e-mail; false if none was sent. */
    public static synchronized boolean openVerificationMail(String email) throws JSONException {
        String userId = outbox.remove(email);
        if (userId == null || !email.equals(MxCore.user(userId).get("email"))) {
            return false;
        }
        MxCore.user(userId).put("is_email_verified", true);
        JSONObject event = new JSONObject().put("name", "EMAIL_VERIFY_CHANGED").put("is_verified", true);
        for (MxCore.Instance in : MxCore.instances.values()) {
            if (userId.equals(in.userId)) {
                MxCore.pushType(in, "SUBSCRIBE_USER", MxCore.success(new JSONObject().put("event", new JSONArray().put(event))));
            }
        }
        return true;
    }

    /** The organization's admin console sets its branding tags, which its members' apps read. */
    public static synchronized void setOrgTags(String org, JSONObject tags) {
        MxCore.item(org, "").put("org_has_branding", tags.length() > 0);
        MxCore.item(org, "").put("tags", tags.toString());
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : MxCore.store.entrySet()) {
            Map<String, Object> user = e.getValue().get("");
            if (user != null && org.equals(user.get("org_id"))) {
                user.put("org_tags", tags.toString());
                MxCore.userChanged(e.getKey());
            }
        }
    }

    private static void join(String userId, String org, boolean owner) throws JSONException {
        Map<String, Object> user = MxCore.user(userId);
        Map<String, Object> o = MxCore.item(org, "");
        user.put("org_id", org);
        user.put("org_name", o.get("name"));
        user.put("org_type", o.get("plan_code"));
        user.put("is_org_owner", owner);
        user.put("member_type", 3);
        if (o.get("tags") != null) {
            user.put("org_tags", o.get("tags"));
        }
        final JSONObject changed = MxCore.success(new JSONObject().put("event", new JSONArray()
                .put(new JSONObject().put("name", "SUBCRIBE_ORG_CHANGED").put("is_successed", true))));
        for (final MxCore.Instance in : MxCore.instances.values()) {
            if (userId.equals(in.userId)) {
                // the server tells of the change after it has answered the request
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MxCore.pushType(in, "SUBSCRIBE_USER", changed);
                    }
                });
            }
        }
    }

    /** What the user's plan allows: a free organization's member has the business plan's (1) caps, anyone else the individual one's (0). */
    static JSONObject userCap(String userId) throws JSONException {
        int plan = FREE.equals(MxCore.user(userId).get("org_type")) ? 1 : 0;
        return planPack().getJSONArray("plan").getJSONObject(plan).getJSONObject("plan_cap");
    }

    /** The plans the server offers, with what each allows (0: no limit). */
    private static JSONObject planPack() throws JSONException {
        JSONArray plans = new JSONArray();
        plans.put(plan("individual", false, 30L * 24 * 3600 * 1000, 2, 100L << 20, 5, 40L * 60 * 1000));
        plans.put(plan("business", true, 0, 5, 200L << 20, 10, 0));
        plans.put(plan("business-pro", true, 0, 0, 1L << 30, 100, 0));
        return new JSONObject().put("plan", plans).put("plan_limit_start_date", 0);
    }

    private static JSONObject plan(String name, boolean business, long history, int integrations, long bodySize,
                                   int sessionUsers, long meetDuration) throws JSONException {
        JSONObject feature = new JSONObject();
        for (String f : new String[]{"admin_console", "kick_user", "csv_import_user", "transfer_board_ownership",
                "delete_user", "branding", "usage_statistics", "biz_dir"}) {
            feature.put(f, business);
        }
        boolean pro = "business-pro".equals(name);
        for (String f : new String[]{"priority_support", "domain_sso", "ldap_dir", "identity_management"}) {
            feature.put(f, pro);
        }
        return new JSONObject().put("name", name).put("feature", feature).put("plan_cap", new JSONObject()
                .put("board_history_max", history).put("user_integrations_max", integrations)
                .put("client_max_body_size", bodySize).put("session_users_max", sessionUsers)
                .put("meet_duration_max", meetDuration)
                .put("allow_meet_voip", true).put("allow_meet_telephony", true).put("allow_meet_recording", true));
    }
}
