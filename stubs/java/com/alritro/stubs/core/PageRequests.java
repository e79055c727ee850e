package com.alritro.stubs.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The core stand-in's answers about a binder's files and pages (binder-pages part): folders, files
 * and their pages, page elements (annotations as svg tags with their resources), page comments,
 * and the actions on them (rename, rotate, delete, copy, move, merge, public links). They live in
 * MxCore's store: each folder, file, page, element and comment is an item of its board, and the
 * board's lists "folders", "files", "pages:&lt;file&gt;", "elements:&lt;page&gt;" and
 * "page_comments:&lt;page&gt;" keep their order. Each change is pushed to the list subscriptions of
 * its folder or page and to the pages' SUBSCRIBE_BOARD_PAGE subscriptions.
 */
final class PageRequests implements MxCore.Requests {

    /** request id of a list or page subscription to the folder or page it names ("" for the root) */
    private static final Map<String, String> subItems = new HashMap<>();

    private static final Map<String, Integer> PAGE_TYPES = new HashMap<>();

    static {
        PAGE_TYPES.put("whiteboard", 0);
        PAGE_TYPES.put("image", 10);
        PAGE_TYPES.put("web", 20);
        PAGE_TYPES.put("video", 30);
        PAGE_TYPES.put("audio", 40);
        PAGE_TYPES.put("pdf", 50);
        PAGE_TYPES.put("url", 60);
        PAGE_TYPES.put("note", 70);
        PAGE_TYPES.put("geo_location", 90);
        // a file's pages are read from the cache: BinderFile.getPages() takes them from the call's own answer
        MxCore.answeredAtOnce.add("RETRIEVE_LIST pages");
        PageRequests requests = new PageRequests();
        MxCore.serve(requests, "RETRIEVE_LIST files", "RETRIEVE_LIST folders", "RETRIEVE_LIST pages",
                "RETRIEVE_LIST elements", "RETRIEVE_LIST page_comments", "RETRIEVE_PROPERTY",
                "CREATE_FILE", "CREATE_FOLDER", "UPDATE_FOLDER", "DELETE_FOLDER", "FILE_PAGE", "DELETE_FILE",
                "BOARD_MOVE_FILE", "BOARD_COPY_FILE", "BOARD_MERGE_FILE", "BOARD_DELETE_PAEG", "BOARD_COPY_PAGE",
                "BOARD_MOVE_PAEG", "UPDATE_PAGE", "UPDATE_PAGE_VECTOR", "GET_PAGES_FILES_FOLDERS_PUBLIC_URL",
                "GET_RESOURCE_PUBLIC_URL", "SUBSCRIBE_BOARD_PAGE", "CREATE_PAGE_ELEMENT", "UPDATE_PAGE_ELEMENT",
                "DELETE_PAGE_ELEMENT", "HAS_RESOURCE", "GET_RESOURCE_PATH", "CREATE_PAGE_COMMENT",
                "UPLOAD_PAGE_COMMENT", "UPDATE_PAGE_COMMENT", "DELETE_PAGE_COMMENT", "REQUEST_PAGE_EDITOR_LOCK",
                "REMOVE_PAGE_EDITOR_LOCK", "SET_LOCAL_MODE");
    }

    @Override
    public JSONObject handle(MxCore.Instance in, String type, String board, String itemId, JSONObject data,
                             JSONObject req, String requestId) throws JSONException {
        if (!MxCore.isMember(board, in.userId)) {
            return MxCore.failed(404, "no such binder");
        }
        String item = itemId == null ? "" : itemId;
        switch (type) {
            case "RETRIEVE_LIST":
                return retrieve(in, board, item, data.optString("property"), req, requestId);
            case "RETRIEVE_PROPERTY": {
                JSONObject props = new JSONObject();
                JSONArray names = data.optJSONArray("properties");
                for (int i = 0; names != null && i < names.length(); i++) {
                    Object v = MxCore.item(board, item).get(names.optString(i));
                    if (v != null) {
                        props.put(names.optString(i), v);
                    }
                }
                // an item without the resource has nothing to download
                return props.length() == 0 ? MxCore.failed(404, "no such resource")
                        : MxCore.success(new JSONObject().put("properties", props));
            }
            case "CREATE_FILE":
                return createFile(in, board, item, data);
            case "CREATE_FOLDER": {
                String id = "FD" + (MxCore.sequence++);
                Map<String, Object> folder = newItem(board, id);
                folder.put("name", data.optString("name"));
                folder.put("parent", item);
                MxCore.list(board, "folders").add(id);
                push(board, "folders", item, entry(id, "ADD"));
                return MxCore.success(new JSONObject().put("folder_id", id));
            }
            case "UPDATE_FOLDER":
            case "FILE_PAGE": {
                Map<String, Object> target = MxCore.item(board, item);
                target.put("name", data.optString("name", data.optString("new_name")));
                touch(target);
                if ("UPDATE_FOLDER".equals(type)) {
                    push(board, "folders", parent(board, item), entry(item, "UPDATE"));
                } else {
                    push(board, "files", parent(board, item), entry(item, "UPDATE"));
                }
                return MxCore.success(null);
            }
            case "DELETE_FOLDER":
                deleteFolder(board, data.optString("folder_id"));
                return MxCore.success(null);
            case "DELETE_FILE":
                for (String file : strings(data.optJSONArray("files"))) {
                    deleteFile(board, file);
                }
                return MxCore.success(null);
            case "BOARD_MOVE_FILE":
            case "BOARD_COPY_FILE": {
                String to = target(in, data);
                if (to == null) {
                    return MxCore.failed(404, "no such binder");
                }
                String folder = data.optString("to_folder_id", "");
                for (String file : strings(data.optJSONArray("files"))) {
                    if ("BOARD_MOVE_FILE".equals(type) && to.equals(board)) {
                        push(board, "files", parent(board, file), entry(file, "DELETE"));
                        MxCore.item(board, file).put("parent", folder);
                        push(board, "files", folder, entry(file, "ADD"));
                        continue;
                    }
                    copyFile(board, file, to, folder, null, true, true);
                    if ("BOARD_MOVE_FILE".equals(type)) {
                        deleteFile(board, file);
                    }
                }
                return MxCore.success(null);
            }
            case "BOARD_MERGE_FILE": {
                List<String> files = strings(data.optJSONArray("files"));
                String into = data.optString("to_file_id", null);
                if (into == null) {
                    into = newFile(board, "", data.optString("new_file_name"));
                    push(board, "files", "", entry(into, "ADD"));
                }
                for (String file : files) {
                    if (file.equals(into)) {
                        continue;
                    }
                    for (String page : new ArrayList<>(MxCore.list(board, "pages:" + file))) {
                        movePage(board, page, into);
                    }
                    deleteFile(board, file);
                }
                return MxCore.success(null);
            }
            case "BOARD_DELETE_PAEG":
                for (String page : strings(data.optJSONArray("pages"))) {
                    deletePage(board, page);
                }
                return MxCore.success(null);
            case "BOARD_COPY_PAGE":
            case "BOARD_MOVE_PAEG": {
                String to = target(in, data);
                if (to == null) {
                    return MxCore.failed(404, "no such binder");
                }
                List<String> pages = strings(data.optJSONArray("pages"));
                String name = data.optString("new_file_name", "");
                if (name.isEmpty() && !pages.isEmpty()) {
                    name = String.valueOf(MxCore.item(board, fileOf(board, pages.get(0))).get("name"));
                }
                String folder = data.optString("to_folder_id", "");
                String file = newFile(to, folder, name);
                for (String page : pages) {
                    copyPage(board, page, to, file, data.optBoolean("copy_annotations"), data.optBoolean("copy_comments"));
                    if ("BOARD_MOVE_PAEG".equals(type)) {
                        deletePage(board, page);
                    }
                }
                push(to, "files", folder, entry(file, "ADD"));
                return MxCore.success(null);
            }
            case "UPDATE_PAGE": {
                Map<String, Object> page = MxCore.item(board, item);
                if (data.has("rotate")) {
                    page.put("rotate", data.optLong("rotate"));
                    page.put("thumbnail_rotate", data.optLong("rotate"));
                }
                if (data.has("new_name")) {
                    page.put("name", data.optString("new_name"));
                }
                pageChanged(board, item, "PAGE_UPDATED");
                return MxCore.success(null);
            }
            case "UPDATE_PAGE_VECTOR": {
                Map<String, Object> page = MxCore.item(board, item);
                page.put("vector_path", data.optString("file_path"));
                page.put("vector_url", new File(data.optString("file_path")).toURI().toString());
                page.put("has_vector", true);
                page.put("vector_size", new File(data.optString("file_path")).length());
                pageChanged(board, item, "PAGE_VECTOR_UPDATED");
                return MxCore.success(null);
            }
            case "GET_PAGES_FILES_FOLDERS_PUBLIC_URL":
            case "GET_RESOURCE_PUBLIC_URL": {
                String token = "P" + (MxCore.sequence++);
                String url = "http://127.0.0.1:18080/binder/view/" + board + "/" + token;
                return MxCore.success(new JSONObject().put("url", url).put("picture_url", url + "/picture")
                        .put("download_url", url + "/download?d=&t=" + token));
            }
            case "SUBSCRIBE_BOARD_PAGE": {
                MxCore.Sub sub = new MxCore.Sub(type, board, null, new ArrayList<String>());
                sub.itemId = item;
                in.subs.put(requestId, sub);
                subItems.put(requestId, item);
                return MxCore.success(null);
            }
            case "CREATE_PAGE_ELEMENT": {
                String id = "E" + (MxCore.sequence++);
                Map<String, Object> element = newItem(board, id);
                element.put("page", item);
                element.put("actor", in.userId);
                element.put("svg_tag_type", data.optLong("type"));
                setElement(element, data);
                MxCore.list(board, "elements:" + item).add(id);
                elementsChanged(board, item, id, "ADD");
                return MxCore.success(new JSONObject().put("item_id", id));
            }
            case "UPDATE_PAGE_ELEMENT": {
                Map<String, Object> element = MxCore.item(board, item);
                if (!element.containsKey("page")) {
                    return MxCore.failed(404, "no such element");
                }
                setElement(element, data);
                touch(element);
                elementsChanged(board, (String) element.get("page"), item, "UPDATE");
                return MxCore.success(new JSONObject().put("item_id", item));
            }
            case "DELETE_PAGE_ELEMENT":
                for (String id : strings(data.optJSONArray("elements"))) {
                    if (MxCore.list(board, "elements:" + item).remove(id)) {
                        MxCore.item(board, id).put("is_deleted", true);
                        elementsChanged(board, item, id, "DELETE");
                    }
                }
                return MxCore.success(null);
            case "HAS_RESOURCE":
            case "GET_RESOURCE_PATH": {
                Object path = resources(MxCore.item(board, item)).get(data.optString("resource_name"));
                if ("HAS_RESOURCE".equals(type)) {
                    return MxCore.success(new JSONObject().put("result", path != null));
                }
                return path == null ? MxCore.failed(404, "no such resource")
                        : MxCore.success(new JSONObject().put("properties", new JSONObject().put("resource_path", path)));
            }
            case "CREATE_PAGE_COMMENT":
            case "UPLOAD_PAGE_COMMENT": {
                String id = "PC" + (MxCore.sequence++);
                Map<String, Object> comment = newItem(board, id);
                comment.put("actor", in.userId);
                comment.put("page", item);
                comment.put("is_server_comment", true);
                if (data.has("text")) {
                    comment.put("text", data.optString("text"));
                }
                if (data.has("path")) {
                    comment.put("has_media", true);
                    comment.put("media_path", data.optString("path"));
                    comment.put("media_duration", data.optLong("duration"));
                    comment.put("media_size", new File(data.optString("path")).length());
                }
                MxCore.list(board, "page_comments:" + item).add(id);
                commentsChanged(board, item, id, "ADD");
                return MxCore.success(new JSONObject().put("item_id", id));
            }
            case "UPDATE_PAGE_COMMENT": {
                Map<String, Object> comment = MxCore.item(board, item);
                if (!comment.containsKey("page")) {
                    return MxCore.failed(404, "no such comment");
                }
                comment.put("text", data.optString("text"));
                touch(comment);
                commentsChanged(board, (String) comment.get("page"), item, "UPDATE");
                return MxCore.success(new JSONObject().put("item_id", item));
            }
            case "DELETE_PAGE_COMMENT": {
                String id = data.optString("comment_id");
                if (!MxCore.list(board, "page_comments:" + item).remove(id)) {
                    return MxCore.failed(404, "no such comment");
                }
                MxCore.item(board, id).put("is_deleted", true);
                commentsChanged(board, item, id, "DELETE");
                return MxCore.success(null);
            }
            case "REQUEST_PAGE_EDITOR_LOCK": {
                Object editor = MxCore.item(board, item).get("editor");
                if (editor != null && !editor.equals(in.userId)) {
                    return MxCore.failed(409, "the page is being edited");
                }
                MxCore.item(board, item).put("editor", in.userId);
                return MxCore.success(null);
            }
            case "REMOVE_PAGE_EDITOR_LOCK":
                MxCore.item(board, item).remove("editor");
                return MxCore.success(null);
            default: // SET_LOCAL_MODE
                MxCore.item(board, "").put("is_local_mode", data.optBoolean("is_local_mode"));
                return MxCore.success(null);
        }
    }

    private static JSONObject retrieve(MxCore.Instance in, String board, String item, String property,
                                       JSONObject req, String requestId) throws JSONException {
        if (in.subs.containsKey(requestId)) {
            subItems.put(requestId, item);
        }
        JSONArray out = new JSONArray();
        if ("files".equals(property) || "folders".equals(property)) {
            boolean withPages = String.valueOf(req.optJSONArray("filters")).contains("is_load_pages");
            for (String id : MxCore.list(board, property)) {
                if (!item.equals(parent(board, id))) {
                    continue;
                }
                if (!withPages) {
                    out.put(id);
                    continue;
                }
                JSONArray pages = new JSONArray();
                for (String page : MxCore.list(board, "pages:" + id)) {
                    pages.put(new JSONObject().put("id", page));
                }
                out.put(entry(id, "ADD").put("pages", pages));
            }
            return withPages ? MxCore.success(new JSONObject().put(property, out))
                    : new JSONObject().put("code", "RESPONSE_SUCCESS").put("data", out);
        }
        String list = "pages".equals(property) ? "pages:" + item : property + ":" + item;
        for (String id : MxCore.list(board, list)) {
            out.put(entry(id, "ADD"));
        }
        return MxCore.success(new JSONObject().put(property, out));
    }

    static JSONObject createFile(MxCore.Instance in, String board, String folder, JSONObject data)
            throws JSONException {
        Integer pageType = PAGE_TYPES.get(data.optString("type"));
        if (pageType == null) {
            return MxCore.failed(400, "no such file type: " + data.optString("type"));
        }
        String path = data.optString("path", null);
        if (path != null && !new File(path).isFile()) {
            return MxCore.failed(404, "no such file: " + path);
        }
        String name = data.optString("name");
        if (name.isEmpty() && path != null) {
            name = new File(path).getName();
        }
        String file = newFile(board, folder, name);
        String page = "P" + (MxCore.sequence++);
        Map<String, Object> props = newItem(board, page);
        props.put("page_type", pageType);
        props.put("name", name);
        props.put("width", data.optLong("width", 768));
        props.put("height", data.optLong("height", 1024));
        props.put("is_empty_whiteBoard", pageType == 0);
        props.put("vector_duration", data.optLong("media_length"));
        props.put("creator", in.userId);
        if (data.has("url")) {
            props.put("url", data.optString("url"));
        }
        if (path != null) {
            // an image, PDF or media page shows the file as its background; web and note pages as their vector
            String key = pageType == 20 || pageType == 70 ? "vector" : "background";
            props.put("has_" + key, true);
            props.put(key + "_path", path);
            props.put(key + "_url", new File(path).toURI().toString());
            props.put(key + "_size", new File(path).length());
            props.put("has_original_resource", true);
            props.put("original_resource", path);
            props.put("original_resource_name", new File(path).getName());
        }
        String background = data.optString("background_path", null);
        if (background != null) {
            props.put("has_background", true);
            props.put("background_path", background);
        }
        String thumbnail = data.optString("thumbnail_path", pageType == 10 ? path : null);
        if (thumbnail != null) {
            props.put("has_thumbnail", true);
            props.put("thumbnail_path", thumbnail);
        }
        addPage(board, file, page, -1);
        push(board, "files", folder, entry(file, "ADD"));
        push(board, "files", folder, entry(file, "PAGE_CREATE", page));
        // the new file shows in the binder's chat as a pages-created feed
        Map<String, Object> feed = MxCore.item(board, MxCore.addFeed(board, in.userId, 200, null));
        feed.put("file", file);
        feed.put("file_name", name);
        feed.put("first_page", page);
        // the new file's item, then its page's (the meet's whiteboard reads the list; the importer either shape)
        return MxCore.success(new JSONObject().put("file_id", new JSONArray().put(new JSONObject().put("item_id", file)).put(new JSONObject().put("item_id", page))));
    }

    private static String newFile(String board, String folder, String name) {
        String file = "F" + (MxCore.sequence++);
        Map<String, Object> props = newItem(board, file);
        props.put("name", name);
        props.put("parent", folder == null ? "" : folder);
        props.put("board_id", board);
        props.put("is_server_file", true);
        props.put("page_count", 0L);
        MxCore.list(board, "files").add(file);
        return file;
    }

    /** Puts a page into a file at the index (or at its end), numbering the file's pages again. */
    private static void addPage(String board, String file, String page, int index) {
        List<String> pages = MxCore.list(board, "pages:" + file);
        pages.add(index < 0 ? pages.size() : index, page);
        Map<String, Object> props = MxCore.item(board, page);
        props.put("file", file);
        props.put("binder_id", board);
        props.put("is_server_page", true);
        renumber(board, file);
    }

    private static void renumber(String board, String file) {
        List<String> pages = MxCore.list(board, "pages:" + file);
        for (int i = 0; i < pages.size(); i++) {
            MxCore.item(board, pages.get(i)).put("page_number", i + 1);
        }
        Map<String, Object> props = MxCore.item(board, file);
        props.put("page_count", (long) pages.size());
        props.put("first_page", pages.isEmpty() ? null : pages.get(0));
        touch(props);
    }

    private static void movePage(String board, String page, String into) {
        String from = fileOf(board, page);
        MxCore.list(board, "pages:" + from).remove(page);
        renumber(board, from);
        addPage(board, into, page, -1);
        push(board, "files", parent(board, into), entry(into, "PAGE_CREATE", page));
    }

    private static void deletePage(String board, String page) {
        String file = fileOf(board, page);
        if (file == null || !MxCore.list(board, "pages:" + file).remove(page)) {
            return;
        }
        MxCore.item(board, page).put("is_deleted", true);
        renumber(board, file);
        pageChanged(board, page, "PAGE_DELETED");
        push(board, "files", parent(board, file), entry(file, "PAGE_DELETE", page));
        if (MxCore.list(board, "pages:" + file).isEmpty()) {
            deleteFile(board, file);
        }
    }

    private static void deleteFile(String board, String file) {
        if (!MxCore.list(board, "files").remove(file)) {
            return;
        }
        MxCore.item(board, file).put("is_deleted", true);
        for (String page : MxCore.list(board, "pages:" + file)) {
            MxCore.item(board, page).put("is_deleted", true);
            pageChanged(board, page, "PAGE_DELETED");
        }
        push(board, "files", parent(board, file), entry(file, "DELETE"));
    }

    private static void deleteFolder(String board, String folder) {
        if (!MxCore.list(board, "folders").remove(folder)) {
            return;
        }
        for (String file : new ArrayList<>(MxCore.list(board, "files"))) {
            if (folder.equals(parent(board, file))) {
                deleteFile(board, file);
            }
        }
        for (String sub : new ArrayList<>(MxCore.list(board, "folders"))) {
            if (folder.equals(parent(board, sub))) {
                deleteFolder(board, sub);
            }
        }
        MxCore.item(board, folder).put("is_deleted", true);
        push(board, "folders", parent(board, folder), entry(folder, "DELETE"));
    }

    private static void copyFile(String board, String file, String to, String folder, String name,
                                 boolean annotations, boolean comments) {
        String copy = newFile(to, folder, name == null ? String.valueOf(MxCore.item(board, file).get("name")) : name);
        for (String page : MxCore.list(board, "pages:" + file)) {
            copyPage(board, page, to, copy, annotations, comments);
        }
        push(to, "files", folder, entry(copy, "ADD"));
        // as for a new file, its pages' creation too (a meet shares the first page that comes)
        for (String page : MxCore.list(to, "pages:" + copy)) {
            push(to, "files", folder, entry(copy, "PAGE_CREATE", page));
        }
    }

    private static void copyPage(String board, String page, String to, String file, boolean annotations,
                                 boolean comments) {
        String copy = "P" + (MxCore.sequence++);
        Map<String, Object> props = newItem(to, copy);
        for (Map.Entry<String, Object> e : MxCore.item(board, page).entrySet()) {
            if (!e.getKey().equals("editor") && !props.containsKey(e.getKey())) {
                props.put(e.getKey(), e.getValue());
            }
        }
        addPage(to, file, copy, -1);
        for (String kind : new String[]{"elements", "page_comments"}) {
            if (kind.equals("elements") ? !annotations : !comments) {
                continue;
            }
            for (String id : MxCore.list(board, kind + ":" + page)) {
                String c = (kind.equals("elements") ? "E" : "PC") + (MxCore.sequence++);
                MxCore.item(to, c).putAll(MxCore.item(board, id));
                MxCore.item(to, c).put("page", copy);
                MxCore.list(to, kind + ":" + copy).add(c);
            }
        }
    }

    private static void setElement(Map<String, Object> element, JSONObject data) {
        element.put("svg_tag", data.optString("svg_tag"));
        List<String> names = strings(data.optJSONArray("resource_names"));
        List<String> paths = strings(data.optJSONArray("resource_paths"));
        Map<String, Object> resources = resources(element);
        for (int i = 0; i < names.size() && i < paths.size(); i++) {
            resources.put(names.get(i), paths.get(i));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> resources(Map<String, Object> element) {
        Object r = element.get("resources");
        if (r == null) {
            r = new HashMap<String, Object>();
            element.put("resources", r);
        }
        return (Map<String, Object>) r;
    }

    /** The board of to_board_id, to_new_board_name (a new binder of the caller) or the request's own. */
    private static String target(MxCore.Instance in, JSONObject data) {
        String name = data.optString("to_new_board_name", null);
        if (name != null) {
            String ub = MxCore.createBoard(in.userId, name, false, new ArrayList<String>());
            return MxCore.userBoards(in.userId).get(ub);
        }
        String to = data.optString("to_board_id");
        return MxCore.isMember(to, in.userId) ? to : null;
    }

    private static void elementsChanged(String board, String page, String id, String operation) {
        push(board, "elements", page, entry(id, operation));
        MxCore.item(board, page).put("elements_count", (long) MxCore.list(board, "elements:" + page).size());
    }

    private static void commentsChanged(String board, String page, String id, String operation) {
        push(board, "page_comments", page, entry(id, operation));
        MxCore.item(board, page).put("comments_count", (long) MxCore.list(board, "page_comments:" + page).size());
    }

    /** The page's own subscriptions hear the event; its file's list subscriptions hear PAGE_UPDATE. */
    private static void pageChanged(String board, String page, String event) {
        touch(MxCore.item(board, page));
        for (MxCore.Instance in : MxCore.instances.values()) {
            for (Map.Entry<String, MxCore.Sub> e : in.subs.entrySet()) {
                MxCore.Sub sub = e.getValue();
                if ("SUBSCRIBE_BOARD_PAGE".equals(sub.type) && board.equals(sub.objectId)
                        && page.equals(subItems.get(e.getKey()))) {
                    try {
                        MxCore.post(in, e.getKey(), MxCore.success(new JSONObject()
                                .put("event", new JSONArray().put(new JSONObject().put("name", event)))));
                    } catch (JSONException ignored) {
                        // plain values
                    }
                }
            }
        }
        if (!"PAGE_DELETED".equals(event)) {
            String file = fileOf(board, page);
            push(board, "files", parent(board, file), entry(file, "PAGE_UPDATE", page));
        }
    }

    /** Pushes one entry to the subscriptions of the board's list of that folder or page. */
    private static void push(String board, String property, String item, JSONObject entry) {
        for (MxCore.Instance in : MxCore.instances.values()) {
            for (Map.Entry<String, MxCore.Sub> e : in.subs.entrySet()) {
                MxCore.Sub sub = e.getValue();
                if (board.equals(sub.objectId) && property.equals(sub.property)
                        && String.valueOf(item).equals(subItems.get(e.getKey()))) {
                    try {
                        MxCore.post(in, e.getKey(), MxCore.success(new JSONObject().put(property, new JSONArray().put(entry))));
                    } catch (JSONException ignored) {
                        // plain values
                    }
                }
            }
        }
    }

    private static Map<String, Object> newItem(String board, String id) {
        Map<String, Object> props = MxCore.item(board, id);
        props.put("created_time", System.currentTimeMillis());
        props.put("sequence", MxCore.sequence++);
        touch(props);
        return props;
    }

    private static void touch(Map<String, Object> props) {
        props.put("updated_time", System.currentTimeMillis());
    }

    private static String parent(String board, String id) {
        Object parent = MxCore.item(board, id).get("parent");
        return parent == null ? "" : parent.toString();
    }

    private static String fileOf(String board, String page) {
        Object file = MxCore.item(board, page).get("file");
        return file == null ? null : file.toString();
    }

    private static JSONObject entry(String id, String operation) {
        return entry(id, operation, null);
    }

    private static JSONObject entry(String id, String operation, String page) {
        try {
            return new JSONObject().put("id", id).put("operation", operation).putOpt("page_id", page);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }
}
