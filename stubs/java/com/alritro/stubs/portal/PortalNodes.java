package com.alritro.stubs.portal;

/**
 * Stand-in (part of the portal server): the nodes of portal records as the app's readers
 * (JsonInflater, UcManager) take them.
 */
public final class PortalNodes {
    private PortalNodes() {
    }

    public static Node account(PortalState.User u) {
        Node n = new Node("UserAccount");
        n.s("userId", u.userId).s("realName", u.realName).s("nickName", u.nickName).s("userName", u.userName)
                .s("userMobile", u.mobile).s("userPhone", u.phone).s("userEmail", u.email)
                .s("minUserHead", u.minUserHead).s("maxUserHead", u.maxUserHead).s("personSign", u.personSign)
                .s("userSex", u.sex).s("isExecutives", u.executive ? "1" : "0").s("belrazoToken", u.belrazoToken)
                .s("tenantId", u.tenantId).s("joinTenantId", u.joinTenantId).s("platformId", u.platformId)
                .s("isManager", u.manager ? "1" : "0").b("bindStatus", u.bindPhone)
                .s("userSchool", u.school).s("userQualification", u.qualification).s("userNativePlace", u.nativePlace)
                .s("userInterest", u.interest).s("userContractBegin", u.contractBegin);
        return n;
    }

    public static Node agency(PortalState.Agency a) {
        Node n = new Node("UserAgency");
        n.s("agencyCode", a.agencyCode).s("agencyId", a.agencyId).s("agencyName", a.agencyName).s("agencyPhone", a.agencyPhone)
                .s("parentId", a.parentId == null ? "" : a.parentId).i("agencyOrder", a.order).s("agencyInfo", a.info)
                .s("headName", a.headName).s("headJobName", a.headJobName).s("agencyLogo", a.logo);
        return n;
    }

    public static Node job(PortalState state, PortalState.Job j, PortalState.User u) {
        PortalState.Agency a = state.agencies.get(j.agencyId);
        Node n = new Node("UserAgencyJob");
        n.s("agencyId", j.agencyId).s("agencyName", a == null ? "" : a.agencyName).s("agencyCode", a == null ? "" : a.agencyCode)
                .s("jobName", j.jobName).s("leaderMobile", "").s("leaderName", "")
                .s("isAgencyLeader", j.leader ? "1" : "0").s("isAgencyHead", j.head ? "1" : "0").i("positionOrder", j.order);
        if (a != null) {
            n.add(agency(a));
        }
        return n;
    }

    public static Node platform(PortalState.Platform p) {
        return new Node("SysPlatform").s("id", p.id).s("platformName", p.name).s("sysRegion", p.region)
                .s("platformAddress", p.address).s("platformPhone", p.phone);
    }
}
