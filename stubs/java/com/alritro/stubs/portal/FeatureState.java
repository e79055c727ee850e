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
        /** when it was taken */
        public final long createTime = System.currentTimeMillis();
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
        /** who sent a to-do (its paramUrl's userName) */
        public String userName = "";
        public long createTime;
    }

    /** a remote command for a user's devices, handed out once (kept, for its receipt) */
    public static final class Command {
        public String messageId;
        public String userId;
        public int code;
        public String appKey = "";
        /** the model of the device the user signed in on (other_device_login), "" for none */
        public String deviceModel = "";
        public boolean handedOut;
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

    /** the category ids that the app's Home buttons open (open services, park services, its More lists) */
    public static final String OFFICE = "ff8080815bd7e575015c7c050dc32793";
    public static final String SERVICE = "ff808081593915f101593918dcd3001b";
    public static final String INCUBATION = "ff8080815c8b69ca015ca5ab948a465f";
    public static final String PROPERTY = "ff80808159392bb8015939b07fd301f8";
    public static final String NEARBY = "ff808081593915f10159391ac2240020";

    /**
     * the apps that the Home opens by their fixed keys (its service tiles, Quick booking, Home guard,
     * Start-up grants, Park office, the notice ticker and banner, Park activities) and the Mine's (To do,
     * Done, My delivery), each named as its tile
     */
    static final String[][] HOME_APPS = {
        { "eY7KbiG66qte4N4SlwOFPgiw", "政策引导" }, { "We1937XVtpDmYEAtPTavgRcK", "产业服务" },
        { "GYGz0m2TGyIXHsXBmBUCUxRW", "教学导向" }, { "iotnhyrvF0PCmFqJx83g82op", "科研成果" },
        { "m14keFR1Q9o424Ql8Yi6Xwf3", "金融服务" }, { "7YX5fN5kjSUTG9MNpwHeHBvr", "中介服务" },
        { "vCBOxBXZrrVdhAODvwwWXqsG", "贸易服务" }, { "H5Rn63YJFoUYfE83Ha3uJEU6", "媒体服务" },
        { "dM8LDvsLAYKsfdLgnRfXl4J9", "入园申请" }, { "kNENttinkxIeixLeaznZFDQi", "会议室预订" },
        { "F3KfYP6Cb99uRnUZ9xRS4VYz", "共享空间" }, { "ryR52Y7VSeSTNUNYBjOlYWq4", "在线报修" },
        { "xmS8x0zhYp4D0hD1qfxw8fdT", "物业账单" }, { "26XoYpeEH33z1h76klYfgA9L", "投诉建议" },
        { "OrderingService", "订餐服务" }, { "HotelReservation", "酒店预订" },
        { "TicketBooking", "票务预订" }, { "TaxiService", "打车服务" },
        { "lhln6wcwxiA6ltv5k4eSYLsB", "Quick booking" }, { "Z5oGhAq5IJOdVqRYCgGe0RMY", "Home guard" },
        { "3ZyVzktUvaIa0bgHsMnX7trW", "Start-up grants" }, { "0RZ2SsdgnHvKuJvJHtYY329B", "Park office" },
        { ParkService.NOTICE_APP, "新闻公告" }, { "mk1mfdoupbcvKYh73tMX36yr", "Park activities" },
        { "1mlNLUAWCeD1pY3jD0S13ylo", "待办事项" }, { "XqS7Sj21iB9Zoi9QJN5TELD4", "已办事项" }, { "DeliveryService", "我的配送" },
    };

    private static final FeatureState INSTANCE = new FeatureState();

    public final Map<String, Category> categories = new LinkedHashMap<>();
    /** app key to category id */
    public final Map<String, String> appCategory = new LinkedHashMap<>();
    public final List<String> recommended = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    /** device id to subscribed topics (app keys) */
    public final Map<String, List<String>> subscriptions = new LinkedHashMap<>();
    /**
     * app key to the installs taken: each subscription to the app's topic from a device not subscribed
     * to it then, so a re-subscription after an unsubscribe counts again
     */
    public final Map<String, Integer> installs = new LinkedHashMap<>();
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
        category(OFFICE, "Office", "app-notice");
        category(SERVICE, "Service", "app-visitor");
        publishApps();
        recommended.add("app-notice");
        company("100", "Alritro Ltd", "1 Park Road", "Software for the park.");
        company("t-200", "Bluefield Labs", "2 Park Road", "Materials research.");
        company("t-300", "Greenway Foods", "5 Park Road", "Catering for the park.");
        publicDoc("d-1", "Park handbook.txt", "txt", "Park handbook: gates open 7:00-22:00.");
        publicDoc("d-2", "Parking rules.txt", "txt", "Parking rules: visitors park in lot C.");
        // one message of each kind whose detail the app opens (a page, images, files, a sound, a video, a link)
        String page = "http://127.0.0.1:" + PortalServer.PORT + "/news.html";
        message("m-5", "infoMsg", "Park photos", "The new hall from outside.", "image").msgUrl = store("msg-hall", "hall.png", png());
        message("m-6", "noticeMsg", "Director's talk", "The director on the new term.", "voice").msgUrl = page.replace("news.html", "talk.mp3");
        message("m-7", "infoMsg", "Park tour", "A walk through the park.", "video").msgUrl = page.replace("news.html", "tour.mp4");
        message("m-1", "infoMsg", "Park news", "The east gate opens at 7:00 from Monday.", "text").msgUrl = page;
        message("m-2", "noticeMsg", "Power maintenance", "Building B has no power on Saturday morning.", "file").files =
                "[{\"type\":\"txt\",\"url\":\"" + downloadUrl("doc-d-2") + "\",\"name\":\"Parking rules.txt\"}]";
        Message todo = message("m-3", "todoMsg", "Approve the visit", "Li Si asks to bring two visitors.", "text");
        todo.msgUrl = page.replace("news.html", "visit.html");
        todo.userName = "Li Si";
        message("m-4", "sysMsg", "Welcome", "Welcome to the park portal: read the handbook.", "link").msgUrl = "http://qr.example/w/100:d-1";
    }

    /** the file centre's download address of a stored file */
    public static String downloadUrl(String token) {
        return "http://127.0.0.1:" + PortalServer.PORT + "/fc/file.jws?handler=download&token=" + token;
    }

    static String store(String token, String name, byte[] data) {
        PortalState.StoredFile f = new PortalState.StoredFile();
        f.token = token;
        f.name = name;
        f.data = data;
        PortalState.get().files.put(token, f);
        return downloadUrl(token);
    }

    private static String mainXml(String key, String name, String main) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mainAPP id=\"" + key
                + "\" versionCode=\"1\" versionName=\"1.0\">\n  <uses-sdk minSdkVersion=\"1\" targetSdkVersion=\"8\"/>\n"
                + "  <application name=\"" + name + "\" icon=\"img/icon.png\">\n    <main name=\"" + main + "\"/>\n"
                + "    <use-permission name=\"LIGHT_USER_READ\"/>\n  </application>\n</mainAPP>\n";
    }

    /** a zip light app (main.xml and its page), its package kept by the file centre */
    private static PortalState.App zipApp(String key, String name, String page) {
        java.nio.charset.Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("main.xml"));
            out.write(mainXml(key, name, "www/index.html").getBytes(utf8));
            out.closeEntry();
            out.putNextEntry(new java.util.zip.ZipEntry("www/index.html"));
            out.write(("<html><body><h1>" + page + "</h1></body></html>").getBytes(utf8));
            out.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        PortalState.App a = app(key, name, "3", "1");
        a.downloadFile = store("pkg-" + key, key + ".zip", zip.toByteArray());
        return a;
    }

    /**
     * market apps of each install kind, their packages kept by the file centre: a zip light app
     * (main.xml and its page), a URL light app (its main.xml names a web page) and an Android package;
     * and the Home's apps, zip light apps, those of its incubation, property and nearby tiles in the
     * categories of its More lists
     */
    private void publishApps() {
        java.nio.charset.Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
        PortalState.App zipApp = zipApp("app-handbook", "Handbook", "Park handbook");
        category(OFFICE, "Office", zipApp.appKey);
        zipApp.categoryName = "Office";

        String page = "http://127.0.0.1:" + PortalServer.PORT + "/home.html";
        PortalState.App urlApp = app("app-canteen", "Canteen", "4", "2");
        urlApp.appUrl = page;
        urlApp.mainXml = store("pkg-app-canteen", "main.xml", mainXml("app-canteen", "Canteen", page).getBytes(utf8));
        category(SERVICE, "Service", urlApp.appKey);
        urlApp.categoryName = "Service";

        PortalState.App apk = app("com.bluefield.meeting", "Meeting rooms", "1", "1");
        apk.publisher = "t-200";
        try (java.io.InputStream in = FeatureState.class.getResourceAsStream("meeting.apk")) {
            apk.downloadFile = store("pkg-meeting-apk", "meeting.apk", in.readAllBytes()); // built from stubs/apk/meeting
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        category(SERVICE, "Service", apk.appKey);
        apk.categoryName = "Service";
        recommended.add(zipApp.appKey);
        for (String[] home : HOME_APPS) {
            zipApp(home[0], home[1], home[1]).categoryName = "Service";
        }
        // the Home's More lists of incubation, property and nearby services each hold the Home's tiles of that kind
        for (String key : new String[] { "Z5oGhAq5IJOdVqRYCgGe0RMY", "3ZyVzktUvaIa0bgHsMnX7trW" }) {
            category(INCUBATION, "Incubation services", key);
        }
        for (String key : new String[] { "ryR52Y7VSeSTNUNYBjOlYWq4", "xmS8x0zhYp4D0hD1qfxw8fdT", "26XoYpeEH33z1h76klYfgA9L" }) {
            category(PROPERTY, "Property services", key);
        }
        for (String key : new String[] { "OrderingService", "HotelReservation", "TicketBooking", "TaxiService" }) {
            category(NEARBY, "Nearby services", key);
        }
    }

    private static PortalState.App app(String key, String name, String appType, String technologyType) {
        PortalState.App a = new PortalState.App();
        a.appKey = key;
        a.appName = name;
        a.versionNumber = "1.0";
        a.appType = appType;
        a.technologyType = technologyType;
        PortalState state = PortalState.get();
        synchronized (state) {
            state.apps.put(key, a);
        }
        return a;
    }

    private void category(String id, String name, String appKey) {
        Category c = categories.get(id);
        if (c == null) {
            c = new Category();
            c.id = id;
            c.name = name;
            categories.put(id, c);
        }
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

    private Message message(String id, String module, String title, String summary, String type) {
        Message m = new Message();
        m.messageId = id;
        m.module = module;
        m.type = type;
        m.title = title;
        m.summary = summary;
        m.content = summary;
        m.createTime = 1765500000000L + messages.size() * 60000L;
        messages.add(m);
        return m;
    }

    /** a plain one-colour picture */
    private static byte[] png() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x4a90d9));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        return png(image);
    }

    /** the picture as a PNG file's bytes */
    static byte[] png(java.awt.image.BufferedImage image) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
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
