package com.alritro.stubs.door;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the door server (ml_api, modules sde and property) on 127.0.0.1: form POSTs with
 * api/module/action, answers {state, return_data}. It holds doors (three installed in community
 * "p-1", the park that the portal stand-in binds, one per serial-number length), single-use save
 * tokens, key applications, the keys issued
 * when the property approves an application, open logs and visitor passes, whose QR images it
 * serves under /qr/. Its start() sets the "opendoor.api.host" setting that the app's door requests
 * go to, and starts the door controller (DoorController) that the phone reaches over a door's
 * Wi-Fi. The property's side, for tests and the start, is two more actions: property_admin/approve
 * (apkey_id, or every pending application without it) and property_admin/revoke (sncode).
 */
public final class DoorServer {
    public static final String COMMUNITY = "p-1";
    static final Map<String, JSONObject> DOORS = new HashMap<String, JSONObject>();
    static final List<JSONObject> KEYS = new ArrayList<JSONObject>();
    static final List<JSONObject> APPLICATIONS = new ArrayList<JSONObject>();
    static final List<JSONObject> OPEN_LOGS = new ArrayList<JSONObject>();
    static final List<JSONObject> VISITORS = new ArrayList<JSONObject>();
    private static final Set<String> SAVE_TOKENS = new HashSet<String>();
    private static final Map<String, String> QR_TEXTS = new HashMap<String, String>();
    private static int nextId = 1;
    private static String base;

    private DoorServer() {
    }

    public static synchronized void start() throws IOException {
        if (base != null) {
            return;
        }
        door("d1", "东门", "112312345", "公共门", "N");
        door("d2", "1栋1单元", "2012468ACF0", "单元门", "N");
        door("d3", "2栋1单元", "7A0B1C2D3E4F5", "单元门", "Y");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", DoorServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("opendoor.api.host", base);
        DoorController.open();
    }

    private static void door(String id, String name, String sn, String type, String qrc) {
        JSONObject d = new JSONObject();
        try {
            d.put("door_eq_id", id).put("door_eq_name", name).put("device_sncode", sn).put("deviceId", "DEV-" + id)
                    .put("door_type", type).put("is_WIFI", "Y").put("is_Bluetooth", "Y").put("is_QRC", qrc)
                    .put("is_NFC", "N").put("community_id", COMMUNITY).put("wifiPassword", "pw" + sn);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        DOORS.put(sn, d);
    }

    /** The property approves an application: a key for each door of its type in its community. */
    private static void approve(String apkeyId) throws JSONException {
        for (JSONObject app : APPLICATIONS) {
            if ((apkeyId.isEmpty() || app.getString("apkey_id").equals(apkeyId)) && "N".equals(app.getString("status"))) {
                app.put("status", "Y").put("check_time", now());
                for (JSONObject door : DOORS.values()) {
                    String type = app.getString("door_type");
                    if (door.getString("community_id").equals(app.getString("community_id"))
                            && ("全部".equals(type) || door.getString("door_type").equals(type))) {
                        issue(app.getString("user_id"), door);
                    }
                }
            }
        }
    }

    /** The property withdraws a door's keys: the door refuses them from then on. */
    private static void revoke(String sncode) throws JSONException {
        for (JSONObject key : KEYS) {
            if (key.getString("device_sncode").equals(sncode)) {
                key.put("revoked", true);
            }
        }
    }

    private static void issue(String userId, JSONObject door) throws JSONException {
        String sn = door.getString("device_sncode");
        long now = System.currentTimeMillis();
        String sdkKey = sn.length() == 9 ? DoorKeys.timedKey(sn, now / 1000, 30)
                : DoorKeys.wifiKey(sn, door.getString("wifiPassword"), now + 30L * 24 * 3600 * 1000, "R" + nextId);
        JSONObject key = new JSONObject(door.toString());
        key.remove("wifiPassword");
        key.put("key_id", "k" + nextId++).put("user_id", userId).put("sdkKey", sdkKey)
                .put("sdkKey_time", now()).put("last_open_time", "").put("is_oneline", "Y").put("is_used", "Y")
                .put("revoked", false);
        KEYS.add(key);
    }

    /** The door controller's check: a key issued for this door, not withdrawn. */
    static synchronized int check(String sn, String sdkKey) throws JSONException {
        if (!DOORS.containsKey(sn)) {
            return 5;
        }
        for (JSONObject key : KEYS) {
            if (key.getString("device_sncode").equals(sn) && key.getString("sdkKey").equals(sdkKey)) {
                if (key.getBoolean("revoked")) {
                    return 2;
                }
                key.put("last_open_time", now());
                return 0;
            }
        }
        return 2;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/qr/")) {
                body = qrImage(path.substring(4));
                type = "image/png";
            } else {
                body = answer(form(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = ("{\"state\":\"0\",\"return_data\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buffer.write(b, 0, n);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static JSONObject result(String state, Object data) throws JSONException {
        return new JSONObject().put("state", state).put("return_data", data);
    }

    private static String get(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v;
    }

    private static synchronized JSONObject answer(Map<String, String> f) throws JSONException {
        String action = get(f, "module") + "/" + get(f, "action");
        String user = get(f, "user_id");
        if ("sde/get_save_token".equals(action)) {
            String token = UUID.randomUUID().toString();
            SAVE_TOKENS.add(token);
            return result("1", new JSONObject().put("save_token", token));
        }
        String token = f.containsKey("subd[save_token]") ? f.get("subd[save_token]") : f.get("save_token");
        if (("sde/sdkey_submit".equals(action) || "sde/open_log_submit".equals(action) || "property/visitor".equals(action))
                && !SAVE_TOKENS.remove(token)) {
            return result("4", "save_token invalid");
        }
        if ("property_admin/approve".equals(action)) {
            approve(get(f, "apkey_id"));
            return result("1", "");
        } else if ("property_admin/revoke".equals(action)) {
            revoke(get(f, "sncode"));
            return result("1", "");
        } else if ("sde/get_my_sdkeys".equals(action)) {
            JSONArray mine = new JSONArray();
            for (JSONObject key : KEYS) {
                if (key.getString("user_id").equals(user) && key.getString("community_id").equals(get(f, "community_id"))
                        && !key.getBoolean("revoked")) {
                    mine.put(key);
                }
            }
            return result("1", page(mine, f));
        } else if ("sde/sdkey_submit".equals(action)) {
            JSONObject app = new JSONObject().put("apkey_id", "a" + nextId++).put("user_id", user)
                    .put("community_id", get(f, "subd[community_id]")).put("door_type", get(f, "subd[door_type]"))
                    .put("room_add", get(f, "subd[room_add]")).put("true_name", get(f, "subd[true_name]"))
                    .put("phone", get(f, "subd[phone]")).put("post_time", now()).put("status", "N")
                    .put("remark", "").put("check_time", "");
            APPLICATIONS.add(app);
            return result("1", app.getString("apkey_id"));
        } else if ("sde/get_sdkey_apply_list".equals(action)) {
            return result("1", page(mineIn(APPLICATIONS, user, f), f));
        } else if ("sde/open_log_submit".equals(action)) {
            JSONObject door = null;
            for (JSONObject d : DOORS.values()) {
                if (d.getString("door_eq_id").equals(get(f, "subd[door_eq_id]"))) {
                    door = d;
                }
            }
            if (door == null) {
                return result("0", "no such door");
            }
            JSONObject log = new JSONObject().put("dp_log_id", "l" + nextId++).put("user_id", user)
                    .put("community_id", get(f, "subd[community_id]")).put("door_eq_id", door.getString("door_eq_id"))
                    .put("door_eq_name", door.getString("door_eq_name")).put("open_type", get(f, "subd[open_type]"))
                    .put("link_type", get(f, "subd[link_type]")).put("is_success", get(f, "subd[is_success]"))
                    .put("key_id", get(f, "subd[key_id]")).put("post_time", now());
            OPEN_LOGS.add(0, log);
            return result("1", log.getString("dp_log_id"));
        } else if ("sde/get_open_log".equals(action)) {
            JSONArray mine = new JSONArray();
            for (JSONObject log : OPEN_LOGS) {
                if (log.getString("user_id").equals(user)) {
                    mine.put(log);
                }
            }
            return result("1", page(mine, f));
        } else if ("property/visitor".equals(action)) {
            String passCode = String.valueOf(100000 + nextId++);
            String qrText = "VISITOR:" + passCode + ":" + get(f, "visitor[community_id]") + ":" + get(f, "visitor[room_id]");
            QR_TEXTS.put(passCode, qrText);
            JSONObject v = new JSONObject().put("user_id", user).put("pass_code", passCode)
                    .put("qrc_url", base + "qr/" + passCode + ".png").put("post_time", now());
            for (String field : new String[] {"community_id", "community_name", "room_id", "room_address",
                    "invite_people", "phone", "used_times", "ex_date", "startTime"}) {
                v.put(field, get(f, "visitor[" + field + "]"));
            }
            VISITORS.add(0, v);
            return result("1", new JSONObject().put("qrc_url", v.getString("qrc_url")).put("pass_code", passCode));
        } else if ("property/visitor_history".equals(action)) {
            JSONArray mine = new JSONArray();
            for (JSONObject v : VISITORS) {
                if (v.getString("user_id").equals(user)) {
                    mine.put(v);
                }
            }
            JSONArray page = page(mine, f);
            return page.length() == 0 ? result("0", "暂无访客记录") : result("1", page);
        }
        return result("0", "unknown action " + action);
    }

    private static JSONArray mineIn(List<JSONObject> list, String user, Map<String, String> f) throws JSONException {
        JSONArray mine = new JSONArray();
        for (JSONObject o : list) {
            if (o.getString("user_id").equals(user) && o.getString("community_id").equals(get(f, "community_id"))) {
                mine.put(o);
            }
        }
        return mine;
    }

    private static JSONArray page(JSONArray all, Map<String, String> f) throws JSONException {
        int start = f.containsKey("start_num") && !get(f, "start_num").isEmpty() ? Integer.parseInt(get(f, "start_num")) : 0;
        int size = f.containsKey("per_pager_nums") ? Integer.parseInt(get(f, "per_pager_nums")) : all.length();
        JSONArray page = new JSONArray();
        for (int i = start; i < all.length() && i < start + size; i++) {
            page.put(all.get(i));
        }
        return page;
    }

    private static synchronized byte[] qrImage(String name) throws Exception {
        String text = QR_TEXTS.get(name.replace(".png", ""));
        if (text == null) {
            return null;
        }
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
