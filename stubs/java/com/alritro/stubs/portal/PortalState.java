package com.alritro.stubs.portal;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (part of the portal server): the portal's data, held in memory for the JVM's life and
 * seeded with one park, one tenant with two departments, three users and a few apps. Services read
 * and change it under the state's lock (synchronized on the instance).
 */
public final class PortalState {
    /** the key that decrypts the salt of an inner registration (the app's inner_salt fallback) */
    public static final String INNER_SALT_KEY = "INNER_SALT_PLACEHOLDER";
    /** the prefix of the salt key of SMS and e-mail registrations, followed by the code sent */
    public static final String SMS_KEY_PREFIX = "000000000000000000";
    /** a ticket's life in milliseconds */
    public static final long TICKET_LIFE = 7L * 24 * 3600 * 1000;

    public static final class Device {
        public String deviceId;
        public String appToken;
        public String salt;
        public PublicKey publicKey;
        public boolean verified;
        public String pushToken;
        public final Map<String, String> info = new LinkedHashMap<>();
    }

    public static final class Agency {
        public String agencyId;
        public String agencyCode;
        public String agencyName;
        public String agencyPhone = "";
        public String parentId;
        public int order;
        public String info = "";
        public String headName = "";
        public String headJobName = "";
        public String logo = "";
    }

    public static final class Job {
        public String agencyId;
        public String jobName;
        public boolean leader;
        public boolean head;
        public int order;
    }

    public static final class User {
        public String userId;
        public String userName;
        public String passwordMd5;
        public String realName;
        public String nickName = "";
        public String mobile = "";
        public String phone = "";
        public String email = "";
        public String sex = "1";
        public String personSign = "";
        public String minUserHead = "";
        public String maxUserHead = "";
        public String tenantId;
        public String joinTenantId = "";
        public String platformId;
        public boolean executive;
        public boolean manager;
        public boolean bindPhone;
        public String belrazoToken = "0";
        public String school = "";
        public String qualification = "";
        public String nativePlace = "";
        public String interest = "";
        public String contractBegin = "";
        public int passwordCode;
        public final List<Job> jobs = new ArrayList<>();
        public final List<String> commonContacts = new ArrayList<>();
    }

    public static final class Platform {
        public String id;
        public String name;
        public String region;
        public String address;
        public String phone;
    }

    public static final class Tenant {
        public String tenantId;
        /** the alias a phone binds the tenant by (Switch company) */
        public String alias;
        public String title;
        public String logo = "";
        public String leftbg = "";
        public String portalDesc;
        public String profile;
        public final List<String[]> clients = new ArrayList<>();
    }

    public static final class App {
        public String appKey;
        public String appName;
        public String versionNumber;
        public String categoryName;
        public String appType;
        public String technologyType;
        public String appUrl = "";
        public String logoFile = "";
        public String mainXml = "";
        public String downloadFile = "";
        /** the id of the park company that published it (FeatureState's companies) */
        public String publisher = "100";
        /** when it was published: the time it was made */
        public final long publishTime = System.currentTimeMillis();
    }

    public static final class StoredFile {
        public String token;
        public String name;
        public byte[] data;
    }

    public static final class Upload {
        public String fileId;
        public String name;
        public long size;
        public String signature;
        public final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        public String token;
    }

    public static final class Backup {
        public String id;
        public String userId;
        public long fileTotalSize;
        public long backupTime;
        public String fileInfo;
    }

    private static final PortalState INSTANCE = new PortalState();

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Agency> agencies = new LinkedHashMap<>();
    public final Map<String, Platform> platforms = new LinkedHashMap<>();
    public final Map<String, Tenant> tenants = new LinkedHashMap<>();
    public final Map<String, App> apps = new LinkedHashMap<>();
    /** ticket to user id */
    public final Map<String, String> tickets = new ConcurrentHashMap<>();
    public final Map<String, Long> ticketExpiry = new ConcurrentHashMap<>();
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    public final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** "userName/type" to the captcha last sent */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    public final List<Backup> backups = new ArrayList<>();
    public final List<String[]> feedback = new ArrayList<>();
    /** message receipts: user id, message id, status, content */
    public final List<String[]> receipts = new ArrayList<>();
    /** open-API app key to secret */
    public final Map<String, String> openApiApps = new ConcurrentHashMap<>();
    /** the version of the contact data (users, agencies) */
    public int contactVersion = 1;
    private int nextId = 1000;

    public static PortalState get() {
        return INSTANCE;
    }

    private PortalState() {
        Platform p = new Platform();
        p.id = "p-1";
        p.name = "Alritro Science Park";
        p.region = "East";
        p.address = "1 Park Road";
        p.phone = "010-5550100";
        platforms.put(p.id, p);

        // a tenant id has three characters, its departments' codes start with it (IMUserInfoActivity); its root
        // agency's code is the tenant id, which the personal info's Company row compares with
        agency("100", "100", "Alritro Ltd", null, 0);
        agency("a-101", "100001", "Research", "100", 1);
        agency("a-102", "100002", "Operations", "100", 2);

        Tenant t = new Tenant();
        t.tenantId = "100";
        t.alias = "alritro";
        t.title = "Alritro Portal";
        t.portalDesc = "The Alritro park portal.";
        t.profile = "http://127.0.0.1:" + PortalServer.PORT + "/profile?pageUrl=http%3A%2F%2F127.0.0.1%3A"
                + PortalServer.PORT + "%2Fhome.html&logo=&bg=&percentArea=30";
        t.clients.add(new String[] { "app-notice", "notice", "Notices", "open", "1" });
        tenants.put(t.tenantId, t);

        user("u-1", "zhangsan", "123456", "Zhang San", "13800000001", "a-101", "Engineer", true);
        user("u-2", "lisi", "123456", "Li Si", "13800000002", "a-101", "Designer", false);
        user("u-3", "wangwu", "123456", "Wang Wu", "13800000003", "a-102", "Operator", true);

        app("app-notice", "Notices", "1.0", "Office", "1", "html5");
        app("app-visitor", "Visitors", "1.2", "Service", "1", "html5");

        publishContacts();
    }

    private void agency(String id, String code, String name, String parent, int order) {
        Agency a = new Agency();
        a.agencyId = id;
        a.agencyCode = code;
        a.agencyName = name;
        a.parentId = parent;
        a.order = order;
        agencies.put(id, a);
    }

    private void user(String id, String userName, String password, String realName, String mobile, String agencyId, String job, boolean head) {
        User u = new User();
        u.userId = id;
        u.userName = userName;
        u.passwordMd5 = PortalCrypto.md5Hex(password);
        u.realName = realName;
        u.mobile = mobile;
        u.tenantId = "100";
        u.platformId = "p-1";
        Job j = new Job();
        j.agencyId = agencyId;
        j.jobName = job;
        j.head = head;
        j.leader = head;
        u.jobs.add(j);
        if (head) {
            agencies.get(agencyId).headName = realName;
            agencies.get(agencyId).headJobName = job;
        }
        users.put(id, u);
    }

    private void app(String key, String name, String version, String category, String type, String tech) {
        App a = new App();
        a.appKey = key;
        a.appName = name;
        a.versionNumber = version;
        a.categoryName = category;
        a.appType = type;
        a.technologyType = tech;
        apps.put(key, a);
    }

    public synchronized String newId(String prefix) {
        return prefix + (++nextId);
    }

    public User userByName(String userName) {
        synchronized (this) {
            for (User u : users.values()) {
                if (u.userName.equals(userName) || u.mobile.equals(userName)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** the user of a live ticket, or null */
    public User userOfTicket(String ticket) {
        if (ticket == null) {
            return null;
        }
        String id = tickets.get(ticket);
        Long expiry = ticketExpiry.get(ticket);
        if (id == null || expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        synchronized (this) {
            return users.get(id);
        }
    }

    public String issueTicket(User user) {
        String ticket = PortalCrypto.randomHex(16);
        tickets.put(ticket, user.userId);
        ticketExpiry.put(ticket, System.currentTimeMillis() + TICKET_LIFE);
        return ticket;
    }

    public StoredFile storeFile(String name, byte[] data) {
        StoredFile f = new StoredFile();
        f.token = PortalCrypto.randomHex(12);
        f.name = name;
        f.data = data;
        files.put(f.token, f);
        return f;
    }

    /** writes the contact data files (agency.json, user.json) that syncDataFile hands out */
    public synchronized void publishContacts() {
        Node agencyFile = new Node("agencys");
        for (Agency a : agencies.values()) {
            // the data file's roots have the parent "-1" (DepartmentDBUtils.getRootDepartments)
            agencyFile.add(PortalNodes.agency(a).s("parentId", a.parentId == null ? "-1" : a.parentId));
        }
        Node userFile = new Node("users");
        for (User u : users.values()) {
            Node entry = userFile.child("user");
            entry.add(PortalNodes.account(u));
            Node jobs = entry.child("userAgencyJobs");
            for (Job j : u.jobs) {
                jobs.add(PortalNodes.job(this, j, u));
            }
        }
        files.put("contacts-agency-" + contactVersion, named("contacts-agency-" + contactVersion, "agency.json", agencyFile.toJson()));
        files.put("contacts-user-" + contactVersion, named("contacts-user-" + contactVersion, "user.json", userFile.toJson()));
    }

    private static StoredFile named(String token, String name, String text) {
        StoredFile f = new StoredFile();
        f.token = token;
        f.name = name;
        f.data = text.getBytes(StandardCharsets.UTF_8);
        return f;
    }
}
