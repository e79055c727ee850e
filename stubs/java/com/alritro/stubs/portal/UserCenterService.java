package com.alritro.stubs.portal;

import java.util.Iterator;

/**
 * Stand-in (part of the portal server): the user centre,
 * com.alritro.meap.api.user.service.IUserCenterAPIService: contact data (sync files, users and
 * agencies), captchas, registration and passwords, profile edits, parks, chat tokens, common
 * contacts and backups.
 */
public final class UserCenterService {
    public static final String INTERFACE = "com.alritro.meap.api.user.service.IUserCenterAPIService";

    private UserCenterService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add(INTERFACE, "syncDataFile", UserCenterService::syncDataFile);
        r.add(INTERFACE, "checkVersion", c -> {
            Node n = new Node("r");
            n.child("UserVersion").i("versionNumber", c.state.contactVersion);
            return n;
        });
        r.add(INTERFACE, "getUserInfoBySearchUserId", UserCenterService::userInfo);
        r.add(INTERFACE, "getChlidInfoByAgencyId", UserCenterService::childInfo);
        r.add(INTERFACE, "getAgencyInfoByAgencyId", UserCenterService::agencyInfo);
        r.add(INTERFACE, "getCaptcha", UserCenterService::captcha);
        r.add(INTERFACE, "checkCaptcha", UserCenterService::checkCaptcha);
        r.add(INTERFACE, "userRegister", UserCenterService::userRegister);
        r.add(INTERFACE, "findPassword", UserCenterService::findPassword);
        r.add(INTERFACE, "editPassword", UserCenterService::editPassword);
        r.add(INTERFACE, "editUser", UserCenterService::editUser);
        r.add(INTERFACE, "findSystemPlatformList", c -> {
            Node n = new Node("r");
            Node list = n.child("platform");
            synchronized (c.state) {
                for (PortalState.Platform p : c.state.platforms.values()) {
                    list.add(PortalNodes.platform(p));
                }
            }
            return n;
        });
        r.add(INTERFACE, "getBelrazoLoginToken", c -> {
            PortalState.User u = c.user();
            Node n = new Node("r");
            n.child("belrazoInfo").s("access_token", "chat-" + u.userId).s("expires_in", String.valueOf(PortalState.TICKET_LIFE / 1000));
            return n;
        });
        r.add(INTERFACE, "saveBelrazoLoginToken", c -> {
            PortalState.User u = c.user();
            u.belrazoToken = c.param("belrazoToken");
            return new Node("r").s("value", "success");
        });
        r.add(INTERFACE, "findCommonContactByUserId", UserCenterService::commonContacts);
        r.add(INTERFACE, "addCommonContact", c -> changeContacts(c, true));
        r.add(INTERFACE, "deleteCommonContact", c -> changeContacts(c, false));
        r.add(INTERFACE, "findBackupFileList", UserCenterService::backups);
        r.add(INTERFACE, "userBackupFile", UserCenterService::addBackup);
        r.add(INTERFACE, "deleteBackupFile", UserCenterService::deleteBackup);
    }

    /** the contact files of the current version, for download from the file centre */
    private static Node syncDataFile(PortalServer.Call call) throws PortalServer.ServiceError {
        call.user();
        PortalState s = call.state;
        Node r = new Node("r");
        Node files = r.child("userSyncAllFiles");
        synchronized (s) {
            files.child("UserInfoFile").s("fileToken", "contacts-agency-" + s.contactVersion).s("fileType", "agency").i("versionEnd", s.contactVersion);
            files.child("UserInfoFile").s("fileToken", "contacts-user-" + s.contactVersion).s("fileType", "user").i("versionEnd", s.contactVersion);
        }
        return r;
    }

    private static PortalState.User byId(PortalState s, String id) throws PortalServer.ServiceError {
        synchronized (s) {
            PortalState.User u = s.users.get(id);
            if (u == null) {
                throw new PortalServer.ServiceError(1004, "ERR_USER_UNKNOWN", "no user " + id);
            }
            return u;
        }
    }

    private static Node userInfo(PortalServer.Call call) throws PortalServer.ServiceError {
        call.user();
        PortalState.User u = byId(call.state, call.param("searchUserId"));
        Node r = new Node("r");
        r.add(PortalNodes.account(u));
        Node jobs = r.child("jobInfos");
        synchronized (call.state) {
            for (PortalState.Job j : u.jobs) {
                jobs.add(PortalNodes.job(call.state, j, u));
            }
        }
        return r;
    }

    /** the users of an agency (each account carrying its post there) and its child agencies */
    private static Node childInfo(PortalServer.Call call) throws PortalServer.ServiceError {
        call.user();
        String agencyId = call.param("agencyId");
        PortalState s = call.state;
        Node r = new Node("r");
        Node users = r.child("users");
        Node agencies = r.child("agencys");
        synchronized (s) {
            if (!s.agencies.containsKey(agencyId)) {
                throw new PortalServer.ServiceError(1038, "ERR_AGENCY_UNKNOWN", "no agency " + agencyId);
            }
            for (PortalState.User u : s.users.values()) {
                for (PortalState.Job j : u.jobs) {
                    if (j.agencyId.equals(agencyId)) {
                        Node account = PortalNodes.account(u);
                        Node post = PortalNodes.job(s, j, u);
                        for (String k : new String[] { "agencyId", "agencyName", "agencyCode", "jobName", "leaderMobile", "leaderName", "isAgencyLeader", "isAgencyHead" }) {
                            account.s(k, post.text(k));
                        }
                        account.i("positionOrder", j.order);
                        users.add(account);
                    }
                }
            }
            for (PortalState.Agency a : s.agencies.values()) {
                if (agencyId.equals(a.parentId)) {
                    agencies.add(PortalNodes.agency(a));
                }
            }
        }
        r.child("updateTime").s("updateTime", String.valueOf(System.currentTimeMillis()));
        return r;
    }

    private static Node agencyInfo(PortalServer.Call call) throws PortalServer.ServiceError {
        call.user();
        synchronized (call.state) {
            PortalState.Agency a = call.state.agencies.get(call.param("agencyId"));
            if (a == null) {
                throw new PortalServer.ServiceError(1038, "ERR_AGENCY_UNKNOWN", "no agency");
            }
            return new Node("r").add(PortalNodes.agency(a));
        }
    }

    /** sends (here: answers) a six-digit captcha for register, password or active */
    private static Node captcha(PortalServer.Call call) throws PortalServer.ServiceError {
        String type = call.param("captchaType");
        String userName = call.param("userName");
        PortalState.User u = call.state.userByName(userName);
        if (!"register".equals(type) && u == null) {
            throw new PortalServer.ServiceError(1004, "ERR_USER_UNKNOWN", "no user " + userName);
        }
        String code = String.format("%06d", PortalCrypto.RANDOM.nextInt(1000000));
        call.state.captchas.put(userName + "/" + type, code);
        Node r = new Node("r").s("captcha", code);
        r.child("UserSecurityStrategy").s("code", "low");
        return r;
    }

    private static void checkCode(PortalServer.Call call, String type) throws PortalServer.ServiceError {
        String code = call.state.captchas.get(call.param("userName") + "/" + type);
        if (code == null || !code.equals(call.param("captcha"))) {
            throw new PortalServer.ServiceError(1005, "ERR_CAPTCHA", "wrong captcha");
        }
    }

    private static Node checkCaptcha(PortalServer.Call call) throws PortalServer.ServiceError {
        checkCode(call, "active");
        return new Node("r").s("value", "success").s("isActive", "1");
    }

    private static void samePasswords(PortalServer.Call call) throws PortalServer.ServiceError {
        String p = call.param(call.param("newPassword") != null ? "newPassword" : "password");
        if (p == null || !p.equals(call.param("confirmPassword"))) {
            throw new PortalServer.ServiceError(1006, "ERR_PASSWORD_CONFIRM", "passwords differ");
        }
    }

    private static Node userRegister(PortalServer.Call call) throws PortalServer.ServiceError {
        checkCode(call, "register");
        samePasswords(call);
        PortalState s = call.state;
        if (s.userByName(call.param("userName")) != null) {
            throw new PortalServer.ServiceError(1007, "ERR_USER_EXISTS", "user exists");
        }
        PortalState.User u = new PortalState.User();
        u.userId = s.newId("u-");
        u.userName = call.param("userName");
        u.realName = u.userName;
        u.mobile = u.userName;
        u.passwordMd5 = call.param("password");
        u.tenantId = "000";
        u.platformId = "p-1";
        synchronized (s) {
            s.users.put(u.userId, u);
        }
        return new Node("r").s("value", "success");
    }

    private static Node findPassword(PortalServer.Call call) throws PortalServer.ServiceError {
        checkCode(call, "password");
        samePasswords(call);
        PortalState.User u = call.state.userByName(call.param("userName"));
        if (u == null) {
            throw new PortalServer.ServiceError(1004, "ERR_USER_UNKNOWN", "no user");
        }
        u.passwordMd5 = call.param("newPassword");
        return new Node("r").s("value", "success");
    }

    private static Node editPassword(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState.User u = call.state.userByName(call.param("userName"));
        if (u == null || !u.passwordMd5.equalsIgnoreCase(String.valueOf(call.param("oldPassword")))) {
            throw new PortalServer.ServiceError(1008, "ERR_OLD_PASSWORD", "old password is wrong");
        }
        samePasswords(call);
        u.passwordMd5 = call.param("newPassword");
        u.passwordCode = 0;
        return new Node("r").s("value", "success");
    }

    private static Node editUser(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState s = call.state;
        PortalState.User u = call.param("ssoTicket") != null ? call.user() : byId(s, call.param("userId"));
        synchronized (s) {
            if (call.param("realName") != null) u.realName = call.param("realName");
            if (call.param("userSex") != null) u.sex = call.param("userSex");
            if (call.param("userMobile") != null) u.mobile = call.param("userMobile");
            if (call.param("userEmail") != null) u.email = call.param("userEmail");
            if (call.param("userPhone") != null) u.phone = call.param("userPhone");
            if (call.param("personSign") != null) u.personSign = call.param("personSign");
            if (call.param("maxUserHead") != null) u.maxUserHead = call.param("maxUserHead");
            if (call.param("minUserHead") != null) u.minUserHead = call.param("minUserHead");
            if (call.param("userSchool") != null) u.school = call.param("userSchool");
            if (call.param("userQualification") != null) u.qualification = call.param("userQualification");
            if (call.param("userNativePlace") != null) u.nativePlace = call.param("userNativePlace");
            if (call.param("userInterest") != null) u.interest = call.param("userInterest");
            s.contactVersion++;
            s.publishContacts();
        }
        return new Node("r").s("value", "success");
    }

    private static Node commonContacts(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState.User me = call.user();
        Node r = new Node("r");
        Node users = r.child("users");
        synchronized (call.state) {
            for (String id : me.commonContacts) {
                PortalState.User u = call.state.users.get(id);
                if (u != null) {
                    users.child("user").s("userId", u.userId).s("realName", u.realName).s("minUserHead", u.minUserHead);
                }
            }
        }
        return r;
    }

    private static Node changeContacts(PortalServer.Call call, boolean add) throws PortalServer.ServiceError {
        PortalState.User me = call.user();
        Node users = call.body.first("users");
        if (users == null) {
            throw new PortalServer.ServiceError(102, "ERR_INVALID_PARAMETER", "users missing");
        }
        synchronized (call.state) {
            for (Node user : users.all("user")) {
                String id = user.text("userId");
                me.commonContacts.remove(id);
                if (add) {
                    me.commonContacts.add(id);
                }
            }
        }
        return new Node("r").s("value", "success");
    }

    private static Node backups(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState.User me = call.user();
        Node r = new Node("r");
        Node list = r.child("userBackupFiles");
        synchronized (call.state) {
            for (PortalState.Backup b : call.state.backups) {
                if (b.userId.equals(me.userId)) {
                    list.child("UserBackupFile").s("id", b.id).l("fileTotalSize", b.fileTotalSize).l("backupTime", b.backupTime).s("fileInfo", b.fileInfo);
                }
            }
        }
        return r;
    }

    private static Node addBackup(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState.User me = call.user();
        PortalState.Backup b = new PortalState.Backup();
        b.id = call.state.newId("bk-");
        b.userId = me.userId;
        b.fileInfo = call.param("fileInfo");
        b.fileTotalSize = Long.parseLong(call.param("fileTotalSize"));
        b.backupTime = Long.parseLong(call.param("backupTime"));
        synchronized (call.state) {
            call.state.backups.add(b);
        }
        return new Node("r").s("value", "success");
    }

    private static Node deleteBackup(PortalServer.Call call) throws PortalServer.ServiceError {
        PortalState.User me = call.user();
        String id = call.param("backupFileId");
        synchronized (call.state) {
            for (Iterator<PortalState.Backup> it = call.state.backups.iterator(); it.hasNext();) {
                PortalState.Backup b = it.next();
                if (b.id.equals(id) && b.userId.equals(me.userId)) {
                    it.remove();
                    return new Node("r").s("value", "success");
                }
            }
        }
        throw new PortalServer.ServiceError(1010, "ERR_FILE_NOT_EXISTS", "no backup " + id);
    }
}
