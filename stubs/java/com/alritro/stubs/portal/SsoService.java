package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server): sign-on, com.alritro.meap.api.sso.service.ISsoAPIService.
 * login checks the user name (or mobile) and the MD5 of the password, issues a ticket and answers
 * the user's park, account, ticket, password strategy, posts and organisation (tenant and departments).
 */
public final class SsoService {
    public static final String INTERFACE = "com.alritro.meap.api.sso.service.ISsoAPIService";

    private SsoService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add(INTERFACE, "login", SsoService::login);
        r.add(INTERFACE, "logout", SsoService::logout);
        r.add(INTERFACE, "checkTicket", SsoService::checkTicket);
    }

    private static Node login(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState state = call.state;
        PortalState.User u = state.userByName(call.param("userName"));
        if (u == null || !u.passwordMd5.equalsIgnoreCase(String.valueOf(call.param("password")))) {
            throw new PortalServer.ServiceError(1001, "ERR_LOGIN", "wrong user name or password");
        }
        String ticket = state.issueTicket(u);
        Node r = new Node("r");
        PortalState.Platform p = state.platforms.get(u.platformId);
        if (p != null) {
            r.add(PortalNodes.platform(p));
        }
        r.add(PortalNodes.account(u));
        r.child("ssoCertification").s("access_token", ticket).l("expires_in", PortalState.TICKET_LIFE);
        r.child("UserSecurityStrategy").s("passwordStrategy", "1").i("code", u.passwordCode).s("agencyCode", u.tenantId);
        Node jobs = r.child("jobInfos");
        synchronized (state) {
            for (PortalState.Job j : u.jobs) {
                jobs.add(PortalNodes.job(state, j, u));
            }
            Node organization = r.child("organization");
            PortalState.Agency tenant = state.agencies.get(u.tenantId);
            if (tenant != null) {
                organization.add(PortalNodes.agency(tenant));
            }
            // then the user's departments, which the app keeps as its local departments (本部门 reads them)
            for (PortalState.Job j : u.jobs) {
                organization.add(PortalNodes.agency(state.agencies.get(j.agencyId)));
            }
        }
        return r;
    }

    private static Node logout(PortalServer.Call call) {
        String ticket = call.param("ssoTicket");
        if (ticket != null) {
            call.state.tickets.remove(ticket);
            call.state.ticketExpiry.remove(ticket);
        }
        return new Node("r");
    }

    private static Node checkTicket(PortalServer.Call call) throws PortalServer.ServiceError {
        call.user();
        return new Node("r").s("value", "success");
    }
}
