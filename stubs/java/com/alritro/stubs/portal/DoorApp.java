package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server, device part): the market's door-access app, under the key
 * that the Mine screen's "智能门禁" button opens (AppKeyConfig.MINE_WIFI). A URL light app like the
 * market's others (its download is its main.xml); the app opens it as its own door screens
 * (LightManager).
 */
public final class DoorApp {
    static final String APP_KEY = "t1vmVlumHpCAYIfdKV1Y5A0q";

    private DoorApp() {
    }

    public static void register(PortalServer.Registry r) {
        PortalState.App a = new PortalState.App();
        a.appKey = APP_KEY;
        a.appName = "智能门禁";
        a.versionNumber = "1.0";
        a.categoryName = "Service";
        a.appType = "4";
        a.technologyType = "2";
        PortalState.StoredFile main = new PortalState.StoredFile();
        main.token = "pkg-app-door";
        main.name = "main.xml";
        main.data = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mainAPP id=\"" + APP_KEY
                + "\" versionCode=\"1\" versionName=\"1.0\">\n  <uses-sdk minSdkVersion=\"1\" targetSdkVersion=\"8\"/>\n"
                + "  <application name=\"" + a.appName + "\" icon=\"img/icon.png\">\n    <main name=\"index.html\"/>\n"
                + "  </application>\n</mainAPP>\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        a.mainXml = FeatureState.downloadUrl(main.token);
        PortalState state = PortalState.get();
        synchronized (state) {
            state.files.put(main.token, main);
            state.apps.put(APP_KEY, a);
        }
    }
}
