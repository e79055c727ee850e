package com.alritro.stubs.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The core stand-in's desktop agents (binder-pages part): a desktop app paired with a user shares
 * a folder of this machine. Its agent and the entries of its folders are items of the user's
 * object ("agents", "entries" of the agent or of a folder entry, listed from the folder as it is
 * now). AGENT_REQUEST_LIST_FOLDER and AGENT_REQUEST_UPLOAD_RESOURCE ask the agent, which refuses
 * (40301) while it has a passcode that the user's AGENT_REQUEST_SET_PASSCODE has not matched; the
 * upload copies the file into a binder as a new file of the page type its extension names.
 */
public final class AgentRequests implements MxCore.Requests {

    /** user id to the ids of the user's agents */
    private static final Map<String, List<String>> agents = new HashMap<>();
    /** agent or folder entry id to its folder, file entry id to its file */
    private static final Map<String, File> paths = new HashMap<>();
    /** agent id to its passcode, and to the passcode its user last set */
    private static final Map<String, String> passcodes = new HashMap<>();
    private static final Map<String, String> given = new HashMap<>();

    static {
        MxCore.serve(new AgentRequests(), "RETRIEVE_LIST agents", "RETRIEVE_LIST entries",
                "AGENT_REQUEST_SET_PASSCODE", "AGENT_REQUEST_LIST_FOLDER", "AGENT_REQUEST_UPLOAD_RESOURCE");
        // Entry.getEntries() takes the folder's entries from the call's own answer
        MxCore.answeredAtOnce.add("RETRIEVE_LIST entries");
    }

    /** The desktop app's pairing: an online agent of the user sharing that folder, guarded by the passcode (or null). */
    public static synchronized String pair(String userId, String name, File folder, String passcode) {
        String id = "AG" + (MxCore.sequence++);
        Map<String, Object> agent = MxCore.item(userId, id);
        agent.put("name", name);
        agent.put("agent_id", id);
        agent.put("type", 30);
        agent.put("os_type", 0);
        agent.put("is_online", true);
        agent.put("has_passcode", passcode != null);
        agent.put("modified", folder.lastModified());
        agent.put("length", 0L);
        paths.put(id, folder);
        if (passcode != null) {
            passcodes.put(id, passcode);
        }
        List<String> mine = agents.get(userId);
        if (mine == null) {
            mine = new ArrayList<>();
            agents.put(userId, mine);
        }
        mine.add(id);
        return id;
    }

    @Override
    public JSONObject handle(MxCore.Instance in, String type, String objectId, String itemId, JSONObject data,
                             JSONObject req, String requestId) throws JSONException {
        if (in.userId == null || !in.userId.equals(objectId)) {
            return MxCore.failed(404, "no such user");
        }
        if ("RETRIEVE_LIST".equals(type)) {
            String property = data.optString("property");
            List<String> ids = "agents".equals(property) ? agents.get(in.userId) : entries(in.userId, itemId);
            JSONArray out = new JSONArray();
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                out.put(new JSONObject().put("id", id).put("operation", "ADD"));
            }
            return MxCore.success(new JSONObject().put(property, out));
        }
        String agent = itemId;
        if (!paths.containsKey(agent)) {
            return MxCore.failed(404, "no such agent or folder");
        }
        if ("AGENT_REQUEST_SET_PASSCODE".equals(type)) {
            given.put(agent, data.optString("passcode"));
            return MxCore.success(null);
        }
        String owner = agentOf(in.userId, agent);
        if (passcodes.containsKey(owner) && !passcodes.get(owner).equals(given.get(owner))) {
            return MxCore.failed(40301, "invalid passcode");
        }
        if ("AGENT_REQUEST_LIST_FOLDER".equals(type)) {
            return paths.get(agent).isDirectory() ? MxCore.success(null) : MxCore.failed(40303, "invalid path");
        }
        // AGENT_REQUEST_UPLOAD_RESOURCE
        String board = data.optString("board_id");
        File file = paths.get(data.optString("entry_id"));
        if (!MxCore.isMember(board, in.userId)) {
            return MxCore.failed(404, "no such binder");
        }
        if (file == null || !file.isFile()) {
            return MxCore.failed(40303, "invalid path");
        }
        String pageType = pageType(file.getName());
        if (pageType == null) {
            return MxCore.failed(415, "no page type for " + file.getName());
        }
        File copy = new File(in.cachePath, "agent-" + (MxCore.sequence++) + "-" + file.getName());
        try {
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return MxCore.failed(500, "upload failed: " + e.getMessage());
        }
        return PageRequests.createFile(in, board, "", new JSONObject().put("type", pageType)
                .put("path", copy.getPath()).put("name", file.getName()));
    }

    /** The entries of the agent's or folder entry's folder as it is now, each an item of the user. */
    private static List<String> entries(String userId, String parent) {
        List<String> ids = new ArrayList<>();
        File folder = paths.get(parent);
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return ids;
        }
        Arrays.sort(files);
        for (File f : files) {
            String id = parent + "/" + f.getName();
            Map<String, Object> entry = MxCore.item(userId, id);
            entry.put("name", f.getName());
            entry.put("type", f.isDirectory() ? 20 : 10);
            entry.put("modified", f.lastModified());
            entry.put("length", f.isDirectory() ? (long) (f.list() == null ? 0 : f.list().length) : f.length());
            entry.put("agent", agentOf(userId, parent));
            paths.put(id, f);
            ids.add(id);
        }
        return ids;
    }

    private static String agentOf(String userId, String id) {
        Object agent = MxCore.item(userId, id).get("agent");
        return agent == null ? id : agent.toString();
    }

    static String pageType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
                return "image";
            case "pdf":
                return "pdf";
            case "mp4":
            case "3gp":
            case "mov":
                return "video";
            case "mp3":
            case "m4a":
            case "wav":
            case "amr":
                return "audio";
            default:
                return null;
        }
    }
}
