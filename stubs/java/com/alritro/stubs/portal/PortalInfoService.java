package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server): the tenant's portal look
 * (com.alritro.meap.api.portal.service.IPortalApiService getPortal, getPortalClient) and profiles
 * (com.alritro.meap.api.profile.service.IProfileApiService getPortalProfile, getAppProfile).
 */
public final class PortalInfoService {
    public static final String PORTAL = "com.alritro.meap.api.portal.service.IPortalApiService";
    public static final String PROFILE = "com.alritro.meap.api.profile.service.IProfileApiService";

    private PortalInfoService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add(PORTAL, "getPortal", c -> {
            PortalState.Tenant t = tenant(c);
            Node n = new Node("r");
            n.child("Portal").s("leftbg", t.leftbg).s("title", t.title).s("logo", t.logo).s("portalDesc", t.portalDesc);
            return n;
        });
        r.add(PORTAL, "getPortalClient", c -> {
            PortalState.Tenant t = tenant(c);
            Node n = new Node("r");
            Node portal = n.child("Portal");
            for (String[] client : t.clients) {
                portal.child("PortalClient").s("appKey", client[0]).s("client", client[1]).s("entranceName", client[2])
                        .s("clientAction", client[3]).s("entrancePos", client[4]);
            }
            return n;
        });
        r.add(PROFILE, "getPortalProfile", c -> {
            Node n = new Node("r");
            n.child("Protal").s("profile", tenant(c).profile);
            return n;
        });
        r.add(PROFILE, "getAppProfile", c -> {
            PortalState.App app;
            synchronized (c.state) {
                app = c.state.apps.get(c.param("appKey"));
            }
            if (app == null) {
                throw new PortalServer.ServiceError(1020, "ERR_APP_UNKNOWN", "no app " + c.param("appKey"));
            }
            Node n = new Node("r");
            n.child("App").s("profile", "http://127.0.0.1:" + PortalServer.PORT + "/profile?appKey=" + app.appKey + "&appName=" + app.appName);
            return n;
        });
    }

    private static PortalState.Tenant tenant(PortalServer.Call c) throws PortalServer.ServiceError {
        synchronized (c.state) {
            PortalState.Tenant t = c.state.tenants.get(c.param("tenantId"));
            if (t == null) {
                throw new PortalServer.ServiceError(108, "ERR_TENANT_UNKNOWN", "no tenant " + c.param("tenantId"));
            }
            return t;
        }
    }
}
