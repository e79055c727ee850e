package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server): the app list, com.alritro.meap.api.app.service.IAppApiService
 * findAppList.
 */
public final class AppService {
    public static final String INTERFACE = "com.alritro.meap.api.app.service.IAppApiService";

    private AppService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add(INTERFACE, "findAppList", c -> {
            c.user();
            Node n = new Node("r");
            Node list = n.child("List");
            synchronized (c.state) {
                for (PortalState.App a : c.state.apps.values()) {
                    list.child("App").s("appKey", a.appKey).s("logoAppFile", a.logoFile).s("appName", a.appName)
                            .s("versionNumber", a.versionNumber).s("categoryName", a.categoryName).s("mainXml", a.mainXml)
                            .s("appType", a.appType).s("downloadAppVersionFile", a.downloadFile).s("appUrl", a.appUrl)
                            .s("technologyType", a.technologyType);
                }
            }
            return n;
        });
    }
}
