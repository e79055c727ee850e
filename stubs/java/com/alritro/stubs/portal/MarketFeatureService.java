package com.alritro.stubs.portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (part of the portal server): the market's calls (IAppApiService findAppList with the
 * paramMap filters the app sends, findAppCategoryList, getApp, checkAppVersionList,
 * findAppCommentList, addAppComment), app topic subscription (IReg subscribe, unsubscribe) and the
 * portal's own update check (IPortalApiService checkPortal). Its findAppList, registered after
 * {@link AppService}'s, answers the same fields and also honours the filters.
 */
public final class MarketFeatureService {
    public static final String APP = "com.alritro.meap.api.app.service.IAppApiService";
    public static final String REG = "com.alritro.meap.api.basic.service.IReg";
    public static final String PORTAL = "com.alritro.meap.api.portal.service.IPortalApiService";

    private MarketFeatureService() {
    }

    public static void register(PortalServer.Registry r) {
        // the market's apps are published into the portal's app list before the first call
        FeatureState.get();
        r.add(APP, "findAppList", MarketFeatureService::findApps);
        r.add(APP, "findAppCategoryList", MarketFeatureService::categories);
        r.add(APP, "getApp", MarketFeatureService::getApp);
        r.add(APP, "checkAppVersionList", MarketFeatureService::checkVersions);
        r.add(APP, "findAppCommentList", MarketFeatureService::comments);
        r.add(APP, "addAppComment", MarketFeatureService::addComment);
        r.add(REG, "subscribe", c -> subscribe(c, true));
        r.add(REG, "unsubscribe", c -> subscribe(c, false));
        r.add(PORTAL, "checkPortal", MarketFeatureService::checkPortal);
    }

    /** a value of the hand-built paramMap JSON, e.g. "appKey" of {"LI_platformType":"2","appKey":"k"} */
    static String mapValue(String paramMap, String key) {
        if (paramMap == null) {
            return null;
        }
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"?([^\",}]*)").matcher(paramMap);
        return m.find() ? m.group(1) : null;
    }

    static Node app(PortalState.App a, FeatureState f) {
        // its download count is the installs taken, its grade the mean level of its comments ("" with none); its
        // developer the company that published it, its update time when it was published, its size its package's, and
        // its system Android, the platform of every version it serves (the app asks for LI_platformType "2")
        int installs;
        String score = "";
        synchronized (f) {
            installs = f.installs.getOrDefault(a.appKey, 0);
            int sum = 0;
            int count = 0;
            for (FeatureState.Comment m : f.comments) {
                if (m.appKey.equals(a.appKey)) {
                    sum += m.level;
                    count++;
                }
            }
            if (count > 0) {
                score = String.format(Locale.ROOT, "%.1f", (double) sum / count);
            }
        }
        FeatureState.Company publisher = f.companies.get(a.publisher);
        String category = f.categories.containsKey(f.appCategory.get(a.appKey))
                ? f.categories.get(f.appCategory.get(a.appKey)).name : a.categoryName;
        return new Node("App").s("appKey", a.appKey).s("appName", a.appName).s("versionNumber", a.versionNumber)
                .s("appType", a.appType).s("technologyType", a.technologyType).s("categoryName", category)
                .s("logoAppFile", a.logoFile).s("mainXml", a.mainXml).s("downloadAppVersionFile", a.downloadFile)
                .s("appUrl", a.appUrl).s("appVersionId", a.appKey + "-" + a.versionNumber)
                .i("isEnforce", 0).i("downloadCount", installs).s("score", score)
                .s("appCreateUserName", publisher == null ? null : publisher.name).t("updateTime", a.publishTime)
                .l("downloadFileSize", packageSize(a)).s("versionSystem", "Android");
    }

    /** the size of the package the file centre serves for it (its download file, a URL light app's main.xml), 0 for none */
    static long packageSize(PortalState.App a) {
        String url = a.downloadFile.isEmpty() ? a.mainXml : a.downloadFile;
        int token = url.indexOf("token=");
        PortalState.StoredFile f = token < 0 ? null : PortalState.get().files.get(url.substring(token + 6));
        return f == null ? 0 : f.data.length;
    }

    /**
     * the apps matching the paramMap's appKey, appCategory.id, isRecommand "1" and LI_appName
     * (a part of the name), maxLength of them from offset
     */
    private static Node findApps(PortalServer.Call c) throws PortalServer.ServiceError {
        c.user();
        String map = c.param("paramMap");
        String key = mapValue(map, "appKey");
        String category = mapValue(map, "appCategory.id");
        String recommend = mapValue(map, "isRecommand");
        String name = mapValue(map, "LI_appName");
        int offset = MessageBoxService.intParam(c, "offset", 0);
        int max = MessageBoxService.intParam(c, "maxLength", 100);
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node list = r.child("List");
        synchronized (c.state) {
            int seen = 0;
            for (PortalState.App a : c.state.apps.values()) {
                if ((key == null || key.equals(a.appKey))
                        && (category == null || category.isEmpty() || category.equals(f.appCategory.get(a.appKey)))
                        && (!"1".equals(recommend) || f.recommended.contains(a.appKey))
                        && (name == null || a.appName.contains(name))) {
                    if (seen >= offset && seen < offset + max) {
                        list.add(app(a, f));
                    }
                    seen++;
                }
            }
        }
        return r;
    }

    private static Node categories(PortalServer.Call c) throws PortalServer.ServiceError {
        c.user();
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node list = r.child("List");
        synchronized (f) {
            for (FeatureState.Category cat : f.categories.values()) {
                list.child("AppCategory").s("categoryId", cat.id).s("categoryName", cat.name);
            }
        }
        return r;
    }

    private static Node getApp(PortalServer.Call c) throws PortalServer.ServiceError {
        c.user();
        String key = mapValue(c.param("paramMap"), "appKey");
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node list = r.child("List");
        synchronized (c.state) {
            PortalState.App a = c.state.apps.get(key);
            if (a == null) {
                throw new PortalServer.ServiceError(1001, "ERR_APP_UNKNOWN", "该应用不存在");
            }
            list.add(app(a, f));
        }
        return r;
    }

    /** the installed apps (Array of {appKey, versionNumber}) whose version differs from the market's */
    private static Node checkVersions(PortalServer.Call c) throws PortalServer.ServiceError {
        c.user();
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node list = r.child("List");
        String array = c.param("array");
        if (array == null) {
            throw new PortalServer.ServiceError(1002, "ERR_PARAM", "no array");
        }
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(array);
        synchronized (c.state) {
            while (m.find()) {
                PortalState.App a = c.state.apps.get(mapValue(m.group(), "appKey"));
                if (a != null && !a.versionNumber.equals(mapValue(m.group(), "versionNumber"))) {
                    list.add(app(a, f));
                }
            }
        }
        return r;
    }

    private static Node comments(PortalServer.Call c) throws PortalServer.ServiceError {
        c.user();
        String appKey = c.param("appKey");
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node list = r.child("List");
        int[] counts = new int[6];
        synchronized (f) {
            List<FeatureState.Comment> of = new ArrayList<>();
            for (FeatureState.Comment m : f.comments) {
                if (m.appKey.equals(appKey)) {
                    of.add(0, m);
                }
            }
            for (FeatureState.Comment m : of) {
                list.child("AppComment").s("appKey", m.appKey).s("appVersionId", m.appVersionId)
                        .s("commentContent", m.content).i("commentLevel", m.level).i("commentType", m.type)
                        .s("commentUser", m.user).s("commentUserId", m.userId)
                        .t("createTime", m.createTime);
                if (m.level >= 1 && m.level <= 5) {
                    counts[m.level]++;
                }
            }
        }
        for (int level = 1; level <= 5; level++) {
            list.child("CommentLevel").s("level", String.valueOf(level)).i("count", counts[level]);
        }
        return r;
    }

    private static Node addComment(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User u = c.user();
        String appKey = c.param("appKey");
        String content = c.param("commentContent");
        int level;
        try {
            level = Integer.parseInt(c.param("commentLevel"));
        } catch (RuntimeException e) {
            level = 0;
        }
        if (appKey == null || !c.state.apps.containsKey(appKey) || content == null || content.isEmpty()
                || level < 1 || level > 5) {
            return new Node("r").s("value", "false");
        }
        FeatureState.Comment m = new FeatureState.Comment();
        m.appKey = appKey;
        m.appVersionId = c.param("appVersionId");
        m.content = content;
        m.level = level;
        m.type = 1;
        m.user = u.realName;
        m.userId = u.userId;
        FeatureState f = FeatureState.get();
        synchronized (f) {
            f.comments.add(m);
        }
        return new Node("r").s("value", "true");
    }

    private static Node subscribe(PortalServer.Call c, boolean on) throws PortalServer.ServiceError {
        String topic = c.param("topic");
        if (c.device == null || topic == null) {
            throw new PortalServer.ServiceError(1002, "ERR_PARAM", "no device or topic");
        }
        FeatureState f = FeatureState.get();
        synchronized (f) {
            List<String> topics = f.subscriptions.computeIfAbsent(c.device.deviceId, k -> new ArrayList<>());
            boolean had = topics.remove(topic);
            if (on) {
                topics.add(topic);
                if (!had) {
                    f.installs.merge(topic, 1, Integer::sum);
                }
            }
        }
        return new Node("r").s("value", "true");
    }

    private static Node checkPortal(PortalServer.Call c) throws PortalServer.ServiceError {
        FeatureState f = FeatureState.get();
        PortalState.Tenant t = c.state.tenants.get(c.param("tenantId"));
        Node r = new Node("r");
        synchronized (f) {
            r.child("portal").s("android", f.portalUrl).s("androidVersion", f.portalVersion)
                    .s("updateInfo", f.portalUpdateInfo).i("isEnforce", f.portalEnforce)
                    .s("portalDesc", t == null ? "" : t.portalDesc);
        }
        return r;
    }
}
