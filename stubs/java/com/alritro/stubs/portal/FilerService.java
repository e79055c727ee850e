package com.alritro.stubs.portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in (part of the portal server): the document store (IFilerApiService). Each user has
 * folders (Filer) and documents (FilerRelation) under the root filerId ""; the public store is
 * the documents of user ""; a share puts a user's document in another user's "shared with me".
 * A document's bytes stay with the file centre under its fileToken.
 */
public final class FilerService {
    public static final String INTERFACE = "com.alritro.meap.api.filer.service.IFilerApiService";

    private FilerService() {
    }

    public static void register(PortalServer.Registry r) {
        r.add(INTERFACE, "findFilerRelation", c -> folder(c, user(c, true).userId, paramMapValue(c, "filerId"), false));
        r.add(INTERFACE, "getPubFilerRelation", c -> {
            user(c, true);
            return folder(c, "", paramMapValue(c, "filerId"), false);
        });
        r.add(INTERFACE, "getFilerAndRelationByFilerId", c -> folder(c, user(c, false).userId, c.param("filerId"), true));
        r.add(INTERFACE, "getFileRelationBySort", FilerService::bySort);
        r.add(INTERFACE, "getShareFilerRelation", FilerService::sharers);
        r.add(INTERFACE, "getShareFilerRelationByUserId", FilerService::sharedWith);
        r.add(INTERFACE, "getFilerRelationById", FilerService::byId);
        r.add(INTERFACE, "createShareFiler", FilerService::share);
        r.add(INTERFACE, "saveMyFiler", FilerService::saveMine);
        r.add(INTERFACE, "saveFilerRelation", FilerService::saveRelation);
        r.add(INTERFACE, "createFiler", FilerService::createFolder);
        r.add(INTERFACE, "renameFiler", FilerService::rename);
        r.add(INTERFACE, "renameFilerRelation", FilerService::rename);
        r.add(INTERFACE, "delFilerRelation", FilerService::delete);
        r.add(INTERFACE, "moveFilerRelation", FilerService::move);
        r.add(INTERFACE, "checkFilerRelationByName", FilerService::checkName);
        r.add(INTERFACE, "checkFilerRelationByNames", FilerService::checkNames);
        r.add(INTERFACE, "searchFilerRelation", FilerService::search);
    }

    /** the caller, by the body's ssoTicket or (inMap) the one inside the hand-built paramMap */
    private static PortalState.User user(PortalServer.Call c, boolean inMap) throws PortalServer.ServiceError {
        String ticket = inMap ? paramMapValue(c, "ssoTicket") : c.param("ssoTicket");
        PortalState.User u = c.state.userOfTicket(ticket);
        if (u == null) {
            throw new PortalServer.ServiceError(2002, "ERR_LOGGED_REQUIRED", "ticket expired");
        }
        return u;
    }

    private static String paramMapValue(PortalServer.Call c, String key) {
        String v = MarketFeatureService.mapValue(c.param("paramMap"), key);
        return v == null || "null".equals(v) ? "" : v;
    }

    static Node filer(FeatureState.Doc d, String name) {
        return new Node(name).s("id", d.id).s("name", d.name).s("type", "0").s("parentId", d.parentId)
                .s("description", d.description);
    }

    static Node relation(FeatureState.Doc d, String name) {
        return new Node(name).s("id", d.id).s("name", d.name).s("size", String.valueOf(d.size))
                .s("fileType", d.fileType).s("parentId", d.parentId).s("description", d.description)
                .s("fileToken", d.fileToken).s("pdfToken", "");
    }

    private static <T> List<T> page(List<T> all, PortalServer.Call c) {
        int start = Math.max(0, MessageBoxService.intParam(c, "start", 0));
        int size = MessageBoxService.intParam(c, "offset", 1000);
        return all.subList(Math.min(start, all.size()), Math.min(all.size(), start + Math.max(size, 0)));
    }

    private static List<FeatureState.Doc> children(String userId, String filerId, boolean folders) {
        List<FeatureState.Doc> list = new ArrayList<>();
        for (FeatureState.Doc d : FeatureState.get().docs.values()) {
            if (d.userId.equals(userId) && d.parentId.equals(filerId == null ? "" : filerId) && d.folder == folders) {
                list.add(d);
            }
        }
        return list;
    }

    /** a folder's sub-folders and documents, paged by start and offset (under "list" when wrapped) */
    private static Node folder(PortalServer.Call c, String userId, String filerId, boolean wrapped) {
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node into = wrapped ? r.child("list") : r;
        Node filers = into.child("filerList");
        Node relations = into.child("fileRelationList");
        synchronized (f) {
            for (FeatureState.Doc d : children(userId, filerId, true)) {
                filers.add(filer(d, "Filer"));
            }
            for (FeatureState.Doc d : page(children(userId, filerId, false), c)) {
                relations.add(relation(d, "FilerRelation"));
            }
        }
        return r;
    }

    /** the user's documents of a file type ("" any), by name (fileSort "name") or newest first */
    private static Node bySort(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User u = user(c, false);
        String type = c.param("fileType") == null ? "" : c.param("fileType");
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node relations = r.child("fileRelationList");
        synchronized (f) {
            List<FeatureState.Doc> list = new ArrayList<>();
            for (FeatureState.Doc d : f.docs.values()) {
                if (d.userId.equals(u.userId) && !d.folder && (type.isEmpty() || type.equals(d.fileType))) {
                    list.add(d);
                }
            }
            if ("name".equals(c.param("fileSort"))) {
                list.sort(Comparator.comparing(d -> d.name));
            } else {
                java.util.Collections.reverse(list);
            }
            for (FeatureState.Doc d : page(list, c)) {
                relations.add(relation(d, "FilerRelation"));
            }
        }
        return r;
    }

    private static Node person(PortalState.User u, Node n) {
        return n.s("userId", u.userId).s("userName", u.realName).s("userPhoto", u.minUserHead);
    }

    /** the users who shared documents with the caller */
    private static Node sharers(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node users = r.child("userList");
        synchronized (f) {
            List<String> seen = new ArrayList<>();
            for (FeatureState.Share s : f.shares) {
                if (s.toUserId.equals(me.userId) && !seen.contains(s.fromUserId) && c.state.users.containsKey(s.fromUserId)) {
                    seen.add(s.fromUserId);
                }
            }
            for (String id : page(seen, c)) {
                users.add(person(c.state.users.get(id), new Node("user")));
            }
        }
        return r;
    }

    /** what resUserId shared with the caller, and what the caller shared with resUserId */
    private static Node sharedWith(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        PortalState.User other = c.state.users.get(c.param("resUserId"));
        if (other == null) {
            throw new PortalServer.ServiceError(1004, "ERR_USER_UNKNOWN", "no user " + c.param("resUserId"));
        }
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node shareList = r.child("shareList");
        shareList.child("filerList");
        Node theirs = shareList.child("fileRelationList");
        Node mine = shareList.child("myShareList");
        synchronized (f) {
            for (FeatureState.Share s : f.shares) {
                if (s.fromUserId.equals(other.userId) && s.toUserId.equals(me.userId)) {
                    theirs.add(person(other, relation(s.doc, "fileRelation")));
                } else if (s.fromUserId.equals(me.userId) && s.toUserId.equals(other.userId)) {
                    mine.add(person(me, relation(s.doc, "fileRelation")));
                }
            }
        }
        return r;
    }

    /** a document the caller may see: their own, a public one, or one shared with them */
    private static FeatureState.Doc visible(PortalState.User me, String id) {
        FeatureState f = FeatureState.get();
        FeatureState.Doc d = f.docs.get(id);
        if (d != null && !d.folder && (d.userId.isEmpty() || d.userId.equals(me.userId))) {
            return d;
        }
        for (FeatureState.Share s : f.shares) {
            if (s.doc.id.equals(id) && s.toUserId.equals(me.userId)) {
                return s.doc;
            }
        }
        return null;
    }

    private static Node byId(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        FeatureState f = FeatureState.get();
        synchronized (f) {
            FeatureState.Doc d = visible(me, c.param("id"));
            if (d == null) {
                throw new PortalServer.ServiceError(1201, "ERR_FILE_UNKNOWN", "文档不存在");
            }
            return new Node("r").add(relation(d, "FilerRelation"));
        }
    }

    /** the relations of a dataBean parameter ({"relationList":[{"relation":[{name,fileToken,size}]}]}) */
    private static List<Node> relationsOf(PortalServer.Call c) throws PortalServer.ServiceError {
        try {
            Node n = Node.parse(c.param("dataBean"));
            return n.all("relation");
        } catch (Exception e) {
            throw new PortalServer.ServiceError(1002, "ERR_PARAM", "bad dataBean");
        }
    }

    private static long size(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String type(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static FeatureState.Doc copy(String userId, String parentId, String name, String token, long size) {
        FeatureState.Doc d = FeatureState.get().doc(userId, null, name, size, type(name));
        d.parentId = parentId == null ? "" : parentId;
        if (token != null && !token.isEmpty()) {
            d.fileToken = token;
        }
        return d;
    }

    private static List<String> csv(String s) {
        List<String> list = new ArrayList<>();
        if (s != null) {
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    private static Node share(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        List<String> to = csv(c.param("toUserIds"));
        if (to.isEmpty()) {
            throw new PortalServer.ServiceError(1002, "ERR_PARAM", "no users");
        }
        FeatureState f = FeatureState.get();
        synchronized (f) {
            for (Node rel : relationsOf(c)) {
                for (String userId : to) {
                    FeatureState.Share s = new FeatureState.Share();
                    s.fromUserId = me.userId;
                    s.toUserId = userId;
                    s.doc = new FeatureState.Doc();
                    s.doc.id = c.state.newId("s-");
                    s.doc.userId = me.userId;
                    s.doc.name = rel.text("name");
                    s.doc.fileToken = rel.text("fileToken");
                    s.doc.size = size(rel.text("size"));
                    s.doc.fileType = type(s.doc.name);
                    f.shares.add(s);
                }
            }
        }
        return new Node("r").s("value", "true");
    }

    /** copies documents (public or shared ones) into the caller's folder toFilerId */
    private static Node saveMine(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        FeatureState f = FeatureState.get();
        synchronized (f) {
            for (Node rel : relationsOf(c)) {
                String name = rel.text("name");
                for (FeatureState.Doc d : children(me.userId, c.param("toFilerId"), false)) {
                    if (d.name.equals(name)) {
                        f.docs.remove(d.id);
                    }
                }
                copy(me.userId, c.param("toFilerId"), name, rel.text("fileToken"), size(rel.text("size")));
            }
        }
        return new Node("r").s("value", "true");
    }

    private static Node saveRelation(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        String token = c.param("fileToken");
        if (token == null || !c.state.files.containsKey(token)) {
            throw new PortalServer.ServiceError(1202, "ERR_FILE_UNKNOWN", "no file " + token);
        }
        FeatureState f = FeatureState.get();
        synchronized (f) {
            FeatureState.Doc d = copy(me.userId, c.param("filerId"), c.param("name"), token, size(c.param("size")));
            return new Node("r").add(relation(d, "FilerRelation"));
        }
    }

    private static Node createFolder(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        FeatureState f = FeatureState.get();
        synchronized (f) {
            for (FeatureState.Doc d : children(me.userId, c.param("parentId"), true)) {
                if (d.name.equals(c.param("name"))) {
                    throw new PortalServer.ServiceError(1203, "ERR_SAME_NAME", "同名文件夹已存在");
                }
            }
            FeatureState.Doc d = f.doc(me.userId, null, c.param("name"), 0, "");
            d.folder = true;
            d.fileToken = "";
            d.parentId = c.param("parentId") == null ? "" : c.param("parentId");
            return new Node("r").add(filer(d, "Filer"));
        }
    }

    private static FeatureState.Doc own(PortalState.User me, String id) throws PortalServer.ServiceError {
        FeatureState.Doc d = FeatureState.get().docs.get(id);
        if (d == null || !d.userId.equals(me.userId)) {
            throw new PortalServer.ServiceError(1201, "ERR_FILE_UNKNOWN", "文档不存在");
        }
        return d;
    }

    private static Node rename(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        String name = c.param("name");
        if (name == null || name.trim().isEmpty()) {
            throw new PortalServer.ServiceError(1002, "ERR_PARAM", "no name");
        }
        FeatureState f = FeatureState.get();
        synchronized (f) {
            FeatureState.Doc d = own(me, c.param("id"));
            for (FeatureState.Doc other : children(me.userId, d.parentId, d.folder)) {
                if (other != d && other.name.equals(name)) {
                    throw new PortalServer.ServiceError(1204, "ERR_SAME_NAME", "同名文档已存在");
                }
            }
            d.name = name;
            if (!d.folder) {
                d.fileType = type(name);
            }
        }
        return new Node("r").s("value", "true");
    }

    private static Node delete(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        FeatureState f = FeatureState.get();
        synchronized (f) {
            List<String> ids = new ArrayList<>(csv(c.param("ids")));
            ids.addAll(csv(c.param("filerIds")));
            for (String id : ids) {
                removeTree(own(me, id));
            }
        }
        return new Node("r").s("value", "true");
    }

    private static void removeTree(FeatureState.Doc d) {
        FeatureState f = FeatureState.get();
        f.docs.remove(d.id);
        if (d.folder) {
            for (boolean folders : Arrays.asList(true, false)) {
                for (FeatureState.Doc child : children(d.userId, d.id, folders)) {
                    removeTree(child);
                }
            }
        }
    }

    private static Node move(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        String to = c.param("toFilerId") == null ? "" : c.param("toFilerId");
        FeatureState f = FeatureState.get();
        synchronized (f) {
            if (!to.isEmpty() && !own(me, to).folder) {
                throw new PortalServer.ServiceError(1205, "ERR_NOT_FOLDER", "不是文件夹");
            }
            List<String> ids = new ArrayList<>(csv(c.param("relationIds")));
            ids.addAll(csv(c.param("filerIds")));
            for (String id : ids) {
                own(me, id).parentId = to;
            }
        }
        return new Node("r").s("value", "true");
    }

    private static boolean exists(String userId, String filerId, String name) {
        for (FeatureState.Doc d : children(userId, filerId, false)) {
            if (d.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** result 0: the name is free in the folder, -1: a document has it */
    private static Node checkName(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        FeatureState f = FeatureState.get();
        synchronized (f) {
            return new Node("r").add(new Node("fileRelation")
                    .i("result", exists(me.userId, c.param("filerId"), c.param("name")) ? -1 : 0));
        }
    }

    private static Node checkNames(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        List<Node> names;
        try {
            names = Node.parse(c.param("dataNames")).all("dataName");
        } catch (Exception e) {
            throw new PortalServer.ServiceError(1002, "ERR_PARAM", "bad dataNames");
        }
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node list = r.child("fileRelationList");
        synchronized (f) {
            for (Node n : names) {
                list.child("fileRelation").s("fileToken", n.text("fileToken")).s("name", n.text("name"))
                        .i("result", exists(me.userId, c.param("filerId"), n.text("name")) ? -1 : 0);
            }
        }
        return r;
    }

    /** the caller's, the public and the shared-with-them documents whose name holds the keyword */
    private static Node search(PortalServer.Call c) throws PortalServer.ServiceError {
        PortalState.User me = user(c, false);
        String keyword = c.param("keyword") == null ? "" : c.param("keyword");
        FeatureState f = FeatureState.get();
        Node r = new Node("r");
        Node relations = r.child("fileRelationList");
        synchronized (f) {
            List<FeatureState.Doc> found = new ArrayList<>();
            for (FeatureState.Doc d : f.docs.values()) {
                if (!d.folder && (d.userId.isEmpty() || d.userId.equals(me.userId)) && d.name.contains(keyword)) {
                    found.add(d);
                }
            }
            for (FeatureState.Share s : f.shares) {
                if (s.toUserId.equals(me.userId) && s.doc.name.contains(keyword)) {
                    found.add(s.doc);
                }
            }
            for (FeatureState.Doc d : page(found, c)) {
                relations.add(relation(d, "FilerRelation"));
            }
        }
        return r;
    }
}
