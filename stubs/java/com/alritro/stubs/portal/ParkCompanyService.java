package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server): the park's companies and people search in the user
 * centre (IUserCenterAPIService findSystemTenantList, joinTenant, outTenant, findInfoByKeyword).
 * Joining asks to join (the user's joinTenantId until the company's administrator answers, which
 * the app has no screen for); leaving withdraws that request, or leaves the user's own company.
 */
public final class ParkCompanyService {
    public static final String INTERFACE = "com.alritro.meap.api.user.service.IUserCenterAPIService";

    private ParkCompanyService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add(INTERFACE, "findSystemTenantList", ParkCompanyService::companies);
        r.add(INTERFACE, "joinTenant", ParkCompanyService::join);
        r.add(INTERFACE, "outTenant", ParkCompanyService::leave);
        r.add(INTERFACE, "findInfoByKeyword", ParkCompanyService::findPeople);
    }

    private static Node companies(PortalServer.Call c) throws PortalServer.ServiceError {
        c.user();
        FeatureState f = FeatureState.get();
        Node tenant = new Node("tenant");
        synchronized (f) {
            for (FeatureState.Company co : f.companies.values()) {
                tenant.child("SysTenant").s("id", co.id).s("tenantName", co.name).s("tenantAddress", co.address)
                        .s("tenantDesc", co.desc).s("logoToken", co.logoToken);
            }
        }
        return new Node("r").add(tenant);
    }

    private static FeatureState.Company company(PortalServer.Call c) throws PortalServer.ServiceError {
        FeatureState.Company co = FeatureState.get().companies.get(c.param("tenantId"));
        if (co == null) {
            throw new PortalServer.ServiceError(1005, "ERR_TENANT_UNKNOWN", "no company " + c.param("tenantId"));
        }
        return co;
    }

    private static Node join(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User u = c.user();
        FeatureState.Company co = company(c);
        synchronized (c.state) {
            if (co.id.equals(u.tenantId)) {
                throw new PortalServer.ServiceError(1006, "ERR_TENANT_JOINED", "already in " + co.name);
            }
            u.joinTenantId = co.id;
        }
        return new Node("r").s("value", "true");
    }

    private static Node leave(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User u = c.user();
        FeatureState.Company co = company(c);
        synchronized (c.state) {
            if (co.id.equals(u.joinTenantId)) {
                u.joinTenantId = "";
            } else if (co.id.equals(u.tenantId)) {
                u.tenantId = "000";
            } else {
                throw new PortalServer.ServiceError(1007, "ERR_TENANT_NOT_JOINED", "not in " + co.name);
            }
        }
        return new Node("r").s("value", "true");
    }

    /** the users whose name, user name or mobile holds the keyword, from offset, at most length */
    private static Node findPeople(PortalServer.Call c) throws PortalServer.ServiceError {
        c.user();
        String keyword = c.param("keyword") == null ? "" : c.param("keyword");
        int offset = MessageBoxService.intParam(c, "offset", 0);
        int length = MessageBoxService.intParam(c, "length", 1000);
        Node r = new Node("r");
        synchronized (c.state) {
            int seen = 0;
            for (PortalState.User u : c.state.users.values()) {
                if (!keyword.isEmpty() && (u.realName.contains(keyword) || u.userName.contains(keyword)
                        || u.mobile.contains(keyword))) {
                    if (seen >= offset && seen < offset + length) {
                        r.add(PortalNodes.account(u));
                    }
                    seen++;
                }
            }
        }
        return r;
    }
}
