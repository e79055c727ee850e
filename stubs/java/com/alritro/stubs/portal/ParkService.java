package com.alritro.stubs.portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (part of the portal server): the app shell's calls.
 * <ul>
 * <li>com.alritro.meap.api.park.service.IParkApiService: findNoticeList (appKey, start, limit:
 * the notices or banner ads of that CMS app, cmsList.cms[]), findPropertyList (start, limit: the
 * park office entries as a JSON array in "value"), findActivityList (start, limit:
 * activityList.activity[]).</li>
 * <li>com.alritro.meap.api.tenant.service.ITenantApiService: findTenantByAlias (tenantAlias, the
 * tenant's alias: SysTenant, or 108 when unknown) and bindTenantDevice
 * (tenantId: binds the calling device to the tenant).</li>
 * <li>com.alritro.meap.api.user.service.IUserCenterAPIService bindDevice (isBind: the user's
 * bind-phone flag, which login reports as bindStatus).</li>
 * </ul>
 * Notices, ads, offices and activities are kept here, per CMS app key (each office's icon in the
 * file centre, a plain disc), and the to-do app's
 * approval counts per user (read by MiscService's getMyCount); a second park, p-2. One more user, zhaoliu
 * (password 123456), must change the password at the next login (code 1036).
 */
public final class ParkService {
    public static final String PARK = "com.alritro.meap.api.park.service.IParkApiService";
    public static final String TENANT = "com.alritro.meap.api.tenant.service.ITenantApiService";
    public static final String NOTICE_APP = "eEjGb8v7DxpQfbbESV36So4v";
    public static final String AD_APP = "uSHVaymfDTKKalWAfro5r2Nv";

    /** app key to its entries, each {id, title, summary, coverImageUrl, source, createTime} */
    static final Map<String, List<String[]>> CMS = new LinkedHashMap<>();
    /** {id, name, icon}; the file centre holds each icon under its name without the extension */
    static final List<String[]> OFFICES = new ArrayList<>();
    /** the colour of each office's icon, in OFFICES' order */
    private static final int[] OFFICE_COLOURS = { 0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00 };
    /** {id, title, coverImageUrl, source} */
    static final List<String[]> ACTIVITIES = new ArrayList<>();
    /** user id to the counts of the approvals waiting for them and done by them (the to-do app's) */
    static final Map<String, int[]> APPROVALS = new LinkedHashMap<>();
    /** device id to bound tenant id */
    static final Map<String, String> BOUND = new LinkedHashMap<>();

    static {
        List<String[]> notices = new ArrayList<>();
        notices.add(new String[] { "n-1", "Park library opens on Saturdays", "Opening hours 9:00-17:00.", "", "network", "2026-12-01 09:00:00" });
        notices.add(new String[] { "n-2", "Water cut on Building 3, Friday", "From 14:00 to 16:00.", "", "network", "2026-12-02 10:30:00" });
        CMS.put(NOTICE_APP, notices);
        List<String[]> ads = new ArrayList<>();
        ads.add(new String[] { "ad-1", "Start-up week", "", "http://127.0.0.1:" + PortalServer.PORT + "/ad1.png", "network", "2026-12-01 09:00:00" });
        ads.add(new String[] { "ad-2", "Meeting rooms online", "", "http://127.0.0.1:" + PortalServer.PORT + "/ad2.png", "network", "2026-12-01 09:00:00" });
        CMS.put(AD_APP, ads);
        OFFICES.add(new String[] { "o-1", "Overtime", "overtime.png" });
        OFFICES.add(new String[] { "o-2", "Business trip", "trip.png" });
        OFFICES.add(new String[] { "o-3", "Leave", "leave.png" });
        OFFICES.add(new String[] { "o-4", "Attendance", "attendance.png" });
        ACTIVITIES.add(new String[] { "act-1", "Winter run", "http://127.0.0.1:" + PortalServer.PORT + "/run.png", "network" });
        ACTIVITIES.add(new String[] { "act-2", "Founders' talk", "talk.png", "" });
        APPROVALS.put("u-2", new int[] { 2, 5 });
    }

    private ParkService() {
    }

    public static void register(PortalServer.Registry r) {
        PortalState state = PortalState.get();
        synchronized (state) {
            if (state.userByName("zhaoliu") == null) {
                PortalState.User u = new PortalState.User();
                u.userId = "u-4";
                u.userName = "zhaoliu";
                u.passwordMd5 = PortalCrypto.md5Hex("123456");
                u.realName = "Zhao Liu";
                u.mobile = "13800000004";
                u.tenantId = "100";
                u.platformId = "p-1";
                u.passwordCode = 1036;
                PortalState.Job j = new PortalState.Job();
                j.agencyId = "a-102";
                j.jobName = "Clerk";
                u.jobs.add(j);
                state.users.put(u.userId, u);
                state.publishContacts();
            }
            for (int i = 0; i < OFFICES.size(); i++) {
                // the app fetches an office's icon by its name without the extension (ParkOfficeAdapter)
                String icon = OFFICES.get(i)[2];
                FeatureState.store(icon.substring(0, icon.lastIndexOf('.')), icon, icon(OFFICE_COLOURS[i]));
            }
            if (!state.platforms.containsKey("p-2")) {
                PortalState.Platform p = new PortalState.Platform();
                p.id = "p-2";
                p.name = "North Innovation Park";
                p.region = "North";
                p.address = "9 Lake Avenue";
                p.phone = "010-5550200";
                state.platforms.put(p.id, p);
            }
        }
        r.add(PARK, "findNoticeList", c -> {
            c.user();
            Node n = new Node("r");
            Node list = n.child("cmsList");
            synchronized (CMS) {
                List<String[]> entries = CMS.get(c.param("appKey"));
                for (String[] e : page(entries == null ? new ArrayList<String[]>() : entries, c)) {
                    list.child("cms").s("id", e[0]).s("title", e[1]).s("summary", e[2]).s("coverImageUrl", e[3])
                            .s("source", e[4]).s("createTime", e[5]);
                }
            }
            return n;
        });
        r.add(PARK, "findPropertyList", c -> {
            c.user();
            StringBuilder json = new StringBuilder("[");
            synchronized (CMS) {
                for (String[] e : page(OFFICES, c)) {
                    if (json.length() > 1) {
                        json.append(',');
                    }
                    json.append("{\"id\":\"").append(e[0]).append("\",\"name\":\"").append(e[1])
                            .append("\",\"icon\":\"").append(e[2]).append("\",\"resId\":-1}");
                }
            }
            return new Node("r").s("value", json.append(']').toString());
        });
        r.add(PARK, "findActivityList", c -> {
            c.user();
            Node n = new Node("r");
            Node list = n.child("activityList");
            synchronized (CMS) {
                for (String[] e : page(ACTIVITIES, c)) {
                    list.child("activity").s("id", e[0]).s("title", e[1]).s("coverImageUrl", e[2]).s("source", e[3]);
                }
            }
            return n;
        });
        r.add(TENANT, "findTenantByAlias", c -> {
            String alias = c.param("tenantAlias");
            synchronized (c.state) {
                for (PortalState.Tenant t : c.state.tenants.values()) {
                    PortalState.Agency root = c.state.agencies.get(t.tenantId);
                    if (root != null && t.alias.equals(alias)) {
                        Node n = new Node("r");
                        n.child("SysTenant").s("tenantId", t.tenantId).s("tenantName", root.agencyName)
                                .s("tenantContact", root.agencyPhone).s("status", "1");
                        return n;
                    }
                }
            }
            throw new PortalServer.ServiceError(108, "ERR_TENANT_UNKNOWN", "no tenant " + alias);
        });
        r.add(TENANT, "bindTenantDevice", c -> {
            String tenantId = c.param("tenantId");
            synchronized (c.state) {
                if (!c.state.tenants.containsKey(tenantId)) {
                    throw new PortalServer.ServiceError(108, "ERR_TENANT_UNKNOWN", "no tenant " + tenantId);
                }
            }
            synchronized (BOUND) {
                BOUND.put(c.device.deviceId, tenantId);
            }
            return new Node("r").s("value", "success");
        });
        r.add(UserCenterService.INTERFACE, "bindDevice", c -> {
            PortalState.User u = c.user();
            synchronized (c.state) {
                u.bindPhone = "1".equals(c.param("isBind")) || "true".equals(c.param("isBind"));
            }
            return new Node("r").s("value", "success");
        });
    }

    /** a plain icon: one solid disc of the colour */
    private static byte[] icon(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new java.awt.Color(rgb));
        g.fillOval(2, 2, 44, 44);
        g.dispose();
        return FeatureState.png(image);
    }

    /** {waiting, done} approvals of a user (the to-do app's counts) */
    static int[] approvals(String userId) {
        synchronized (APPROVALS) {
            int[] n = APPROVALS.get(userId);
            return n == null ? new int[2] : n.clone();
        }
    }

    private static List<String[]> page(List<String[]> all, PortalServer.Call c) {
        int start = parse(c.param("start"), 0);
        int limit = parse(c.param("limit"), all.size());
        List<String[]> page = new ArrayList<>();
        for (int i = start; i < all.size() && i < start + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
