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
 * the plan catalogue, and the user's binder categories (a default one). No payment is taken: a paid plan is refused, and a user's plan changes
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
                "GET_PLAN_PACK_INFO", "USER_SEND_ABOUT_BUSINESS_PRO_EMAIL", "RETRIEVE_LIST categories");
    }

    /** The user's default category (category_type 0), made on first use; returns its id. */
    static String defaultCategory(String userId) {
        String id = "CAT-" + userId;
        MxCore.item(userId, id).put("category_type", 0L);
        return id;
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
                // the user's binder categories: the default one, that holds each binder not put in another
                JSONArray categories = new JSONArray().put(new JSONObject().put("id", defaultCategory(in.userId)).put("operation", "ADD"));
                return MxCore.success(new JSONObject().put("categories", categories));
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
                .put("meet_duration_max", meetDuration));
    }
}
