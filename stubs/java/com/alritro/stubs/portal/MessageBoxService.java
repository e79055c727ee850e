package com.alritro.stubs.portal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (part of the portal server): the message box (IMixMessageBoxerApi takeLastestMessage,
 * takeOneMessage, takeMessage) and message search (ISendOperationApi searchMessage). A message
 * is {messageId, module, paramUrl "msg://box?topic=..&reply=.." (and a to-do's sender, userName), msgContent JSON {type, body}};
 * takeLastestMessage also hands out, once, the remote commands queued for the user.
 */
public final class MessageBoxService {
    public static final String BOX = "com.alritro.meap.api.basic.service.IMixMessageBoxerApi";
    public static final String SEND = "com.alritro.meap.api.basic.service.ISendOperationApi";

    private MessageBoxService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add(BOX, "takeLastestMessage", MessageBoxService::latest);
        r.add(BOX, "takeOneMessage", MessageBoxService::one);
        r.add(BOX, "takeMessage", MessageBoxService::ofModule);
        r.add(SEND, "searchMessage", MessageBoxService::search);
    }

    static Node msg(FeatureState.Message m) {
        StringBuilder body = new StringBuilder();
        body.append("{\"type\":").append(quote(m.type)).append(",\"body\":{\"title\":").append(quote(m.title))
                .append(",\"summary\":").append(quote(m.summary)).append(",\"content\":").append(quote(m.content))
                .append(",\"createTime\":").append(quote(String.valueOf(m.createTime)));
        if ("image".equals(m.type)) {
            body.append(",\"msgUrl\":[");
            String[] urls = m.msgUrl.isEmpty() ? new String[0] : m.msgUrl.split(",");
            for (int i = 0; i < urls.length; i++) {
                body.append(i > 0 ? "," : "").append(quote(urls[i]));
            }
            body.append("]");
        } else if ("file".equals(m.type)) {
            body.append(",\"files\":").append(m.files.isEmpty() ? "[]" : m.files);
        } else {
            body.append(",\"msgUrl\":").append(quote(m.msgUrl));
        }
        body.append("}}");
        return new Node("msg").s("messageId", m.messageId).s("module", m.module)
                .s("paramUrl", "msg://box?topic=" + m.topic + "&reply=" + m.reply + (m.userName.isEmpty() ? "" : "&userName=" + m.userName))
                .s("msgContent", body.toString());
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : (s == null ? "" : s).toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }

    private static boolean isFor(FeatureState.Message m, PortalState.User u) {
        return m.toUserId.isEmpty() || (u != null && m.toUserId.equals(u.userId));
    }

    /** the newest message of each module, and the user's queued commands */
    private static Node latest(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User u = c.user();
        FeatureState f = FeatureState.get();
        Node multi = new Node("multi");
        synchronized (f) {
            List<String> modules = new ArrayList<>();
            for (int i = f.messages.size() - 1; i >= 0; i--) {
                FeatureState.Message m = f.messages.get(i);
                if (isFor(m, u) && !modules.contains(m.module)) {
                    modules.add(m.module);
                    multi.add(msg(m));
                }
            }
            for (FeatureState.Command cmd : f.commands) {
                if (cmd.userId.equals(u.userId) && !cmd.handedOut) {
                    cmd.handedOut = true;
                    multi.child("cmd").s("messageId", cmd.messageId).i("code", cmd.code).s("module", "cmd")
                            // userId is the account name the user signs in with, which the app compares it with
                            .s("paramUrl", "cmd://box?topic=N/A&reply=0&userId=" + u.userName + "&tenantId=" + u.tenantId
                                    + "&appKey=" + cmd.appKey + "&createTime=" + System.currentTimeMillis()
                                    + (cmd.deviceModel.isEmpty() ? "" : "&deviceModel=" + cmd.deviceModel));
                }
            }
        }
        return new Node("r").add(multi);
    }

    private static Node one(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User u = c.user();
        String id = c.param("messageId");
        FeatureState f = FeatureState.get();
        synchronized (f) {
            for (FeatureState.Message m : f.messages) {
                if (m.messageId.equals(id) && isFor(m, u)) {
                    return new Node("r").add(msg(m));
                }
            }
        }
        throw new PortalServer.ServiceError(1101, "ERR_MESSAGE_UNKNOWN", "no message " + id);
    }

    /** a module's messages (and a topic's, when one is given), newest first */
    private static Node ofModule(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User u = c.user();
        String topic = c.param("topic");
        String module = c.param("module");
        FeatureState f = FeatureState.get();
        Node multi = new Node("multi");
        synchronized (f) {
            for (int i = f.messages.size() - 1; i >= 0; i--) {
                FeatureState.Message m = f.messages.get(i);
                if (isFor(m, u) && m.module.equals(module) && (topic == null || topic.isEmpty() || topic.equals(m.topic))) {
                    multi.add(msg(m));
                }
            }
        }
        return new Node("r").add(multi);
    }

    /**
     * messages whose title or summary holds the keyword, pageSize from startRow; the app sends no
     * ssoTicket here, so without one only the messages for everyone are searched
     */
    private static Node search(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User u = c.state.userOfTicket(c.param("ssoTicket"));
        String keyword = c.param("keyword") == null ? "" : c.param("keyword");
        int start = intParam(c, "startRow", 0);
        int size = intParam(c, "pageSize", 10);
        FeatureState f = FeatureState.get();
        Node multi = new Node("multi");
        synchronized (f) {
            int seen = 0;
            for (int i = f.messages.size() - 1; i >= 0; i--) {
                FeatureState.Message m = f.messages.get(i);
                if (isFor(m, u) && (m.title.contains(keyword) || m.summary.contains(keyword))) {
                    if (seen >= start && seen < start + size) {
                        multi.add(msg(m));
                    }
                    seen++;
                }
            }
        }
        return new Node("r").add(multi);
    }

    static int intParam(PortalServer.Call c, String name, int def) {
        try {
            return Integer.parseInt(c.param(name));
        } catch (RuntimeException e) {
            return def;
        }
    }
}
