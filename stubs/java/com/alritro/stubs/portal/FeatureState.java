package com.alritro.stubs.portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (part of the portal server): the state behind the app's feature calls (market
 * categories and comments, the portal's own version, park companies, the message box, the
 * document store). Users, devices, apps and files are {@link PortalState}'s.
 */
public final class FeatureState {
    public static final class Category {
        public String id;
        public String name;
    }

    public static final class Comment {
        public String appKey;
        public String appVersionId;
        public String content;
        public int level;
        public int type;
        public String user;
        public String userId;
    }

    public static final class Company {
        public String id;
        public String name;
        public String address;
        public String desc;
        public String logoToken = "";
    }

    /** a message of the message box; an empty toUserId means every user */
    public static final class Message {
        public String messageId;
        public String toUserId = "";
        public String module;
        public String topic = "N/A";
        public String reply = "0";
        public String type = "text";
        public String title;
        public String summary = "";
        public String content = "";
        public String msgUrl = "";
        public String files = "";
        public long createTime;
    }

    /** a remote command for a user's devices, handed out once */
    public static final class Command {
        public String messageId;
        public String userId;
        public int code;
        public String appKey = "";
    }

    /** a folder (filer) or a document (filer relation) of a user, or of the public store when userId is "" */
    public static final class Doc {
        public String id;
        public String userId;
        public boolean folder;
        public String name;
        public String parentId = "";
        public long size;
        public String fileToken = "";
        public String fileType = "";
        public String description = "";
    }

    /** a document shared by one user with another */
    public static final class Share {
        public String fromUserId;
        public String toUserId;
        public Doc doc;
    }

    private static final FeatureState INSTANCE = new FeatureState();

    public final Map<String, Category> categories = new LinkedHashMap<>();
    /** app key to category id */
    public final Map<String, String> appCategory = new LinkedHashMap<>();
    public final List<String> recommended = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    /** device id to subscribed topics (app keys) */
    public final Map<String, List<String>> subscriptions = new LinkedHashMap<>();
    /** the portal's Android client: version, package URL, notes, enforced */
    public String portalVersion = "1.0";
    public String portalUrl = "";
    public String portalUpdateInfo = "";
    public int portalEnforce = 0;
    public final Map<String, Company> companies = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Command> commands = new ArrayList<>();
    public final Map<String, Doc> docs = new LinkedHashMap<>();
    public final List<Share> shares = new ArrayList<>();

    public static FeatureState get() {
        return INSTANCE;
    }

    private FeatureState() {
        category("c-1", "Office", "app-notice");
        category("c-2", "Service", "app-visitor");
        recommended.add("app-notice");
        company("t-100", "Alritro Ltd", "1 Park Road", "Software for the park.");
        company("t-200", "Bluefield Labs", "2 Park Road", "Materials research.");
        company("t-300", "Greenway Foods", "5 Park Road", "Catering for the park.");
        message("m-1", "infoMsg", "Park news", "The east gate opens at 7:00 from Monday.");
        message("m-2", "noticeMsg", "Power maintenance", "Building B has no power on Saturday morning.");
        message("m-3", "todoMsg", "Approve the visit", "Li Si asks to bring two visitors.");
        message("m-4", "sysMsg", "Welcome", "Welcome to the park portal.");
        publicDoc("d-1", "Park handbook.txt", "txt", "Park handbook: gates open 7:00-22:00.");
        publicDoc("d-2", "Parking rules.txt", "txt", "Parking rules: visitors park in lot C.");
    }

    private void category(String id, String name, String appKey) {
        Category c = new Category();
        c.id = id;
        c.name = name;
        categories.put(id, c);
        appCategory.put(appKey, id);
    }

    private void company(String id, String name, String address, String desc) {
        Company c = new Company();
        c.id = id;
        c.name = name;
        c.address = address;
        c.desc = desc;
        companies.put(id, c);
    }

    private void message(String id, String module, String title, String summary) {
        Message m = new Message();
        m.messageId = id;
        m.module = module;
        m.title = title;
        m.summary = summary;
        m.content = summary;
        m.createTime = 1765500000000L + messages.size() * 60000L;
        messages.add(m);
    }

    /** a public document (userId "") or a user's, in the folder parentId ("" is the root) */
    public synchronized Doc doc(String userId, String id, String name, long size, String fileType) {
        Doc d = new Doc();
        d.id = id == null ? PortalState.get().newId("d-") : id;
        d.userId = userId;
        d.name = name;
        d.size = size;
        d.fileType = fileType;
        d.fileToken = "doc-" + d.id;
        docs.put(d.id, d);
        return d;
    }

    /** a seeded public document, its bytes kept by the file centre under its token */
    private void publicDoc(String id, String name, String fileType, String text) {
        byte[] data = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        Doc d = doc("", id, name, data.length, fileType);
        PortalState.StoredFile f = new PortalState.StoredFile();
        f.token = d.fileToken;
        f.name = name;
        f.data = data;
        PortalState.get().files.put(f.token, f);
    }

    /** queues a message for a user ("" for everyone) and returns it */
    public synchronized Message post(String toUserId, String module, String type, String title, String summary) {
        Message m = new Message();
        m.messageId = PortalState.get().newId("m-");
        m.toUserId = toUserId;
        m.module = module;
        m.type = type;
        m.title = title;
        m.summary = summary;
        m.content = summary;
        m.createTime = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    /** queues a remote command for a user's devices */
    public synchronized Command command(String userId, int code, String appKey) {
        Command c = new Command();
        c.messageId = PortalState.get().newId("cmd-");
        c.userId = userId;
        c.code = code;
        c.appKey = appKey == null ? "" : appKey;
        commands.add(c);
        return c;
    }
}
