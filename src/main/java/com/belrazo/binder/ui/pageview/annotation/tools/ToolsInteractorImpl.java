/*
 * Keeps the set of active annotation tools in the "annotation_tools" SharedPreferences file, under
 * key "ids", as ids each followed by a semicolon. The constructor marks all twelve tool ids as
 * enabled in a static map. load makes an inactive entry for each enabled id, then activates the
 * ids found in preferences, or a default set of six when none are stored. save writes the ids of
 * the active entries. initialize must come before load or save, since both read the context, and
 * cleanup clears it.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolsInteractorImpl implements ToolsInteractor {
    private static final Logger logger = LoggerFactory.getLogger(ToolsInteractorImpl.class);
    /**
     * Static, so it is shared by every instance; each constructor writes the same true values
     * again. SparseBooleanArray keeps its keys sorted, so load returns tools in id order 0 to 11.
     */
    private static SparseBooleanArray enabledTools = new SparseBooleanArray();
    private Context context;
    private List<ToolEntry> toolEntries = new ArrayList<>();

    public ToolsInteractorImpl() {
        enabledTools.put(ToolsInteractor.TOOL_ID_PEN, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_TEXT, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_RECT, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_ARROW, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_SIGNATURE, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_ERASER, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_HIGHLIGHT, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_SPEECH_BUBBLES, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_IMAGE, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_OVAL, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_LINE, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_SELECT_TOOL, true);
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public List<ToolEntry> load() {
        List<ToolEntry> tools = new ArrayList<>();
        for (int i = 0; i < enabledTools.size(); i ++) {
            // get takes a key, while keyAt takes an index. Keys 0 to 11 are all present, so key i
            // sits at index i and both calls refer to the same tool.
            if (enabledTools.get(i)) {
                tools.add(new ToolEntry(enabledTools.keyAt(i), false));
            }
        }

        SharedPreferences pref = context.getSharedPreferences(
                ToolsInteractor.PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            String ids = pref.getString("ids", "");
            if (TextUtils.isEmpty(ids)) {
                // Default when nothing is stored: the string "3;2;0;1;4;5;". Only which ids appear
                // matters, since the list order comes from tools.
                StringBuffer buf = new StringBuffer();
                buf.append(ToolsInteractor.TOOL_ID_ARROW).append(";");
                buf.append(ToolsInteractor.TOOL_ID_RECT).append(";");
                buf.append(ToolsInteractor.TOOL_ID_PEN).append(";");
                buf.append(ToolsInteractor.TOOL_ID_TEXT).append(";");
                buf.append(ToolsInteractor.TOOL_ID_SIGNATURE).append(";");
                buf.append(ToolsInteractor.TOOL_ID_ERASER).append(";");
                ids = buf.toString();
            }

            // split drops the trailing empty piece, so "3;2;" gives {"3","2"}. A piece that is not
            // a number makes Integer.valueOf throw NumberFormatException, and "-1" matches no
            // entry, so every tool stays inactive.
            String[] arrIds = ids.split(";");
            if (arrIds.length > 0) {
                for(String id : arrIds) {
                    for(ToolEntry entry: tools) {
                        if (entry.getId() == Integer.valueOf(id)) {
                            entry.setActive(true);
                            break;
                        }
                    }
                }
            }
        }

        return tools;
    }

    @Override
    public void save(List<ToolEntry> entries) {
        SharedPreferences pref = context.getSharedPreferences(
                ToolsInteractor.PREF_NAME, Context.MODE_PRIVATE);
        // A null list writes nothing.
        if (pref != null && entries != null) {
            SharedPreferences.Editor editor = pref.edit();
            StringBuffer ids = new StringBuffer();
            for (ToolEntry entry: entries) {
                // Example: active entries with ids 0 and 4 produce "0;4;".
                if (entry.isActive()) {
                    ids.append(entry.getId());
                    ids.append(";");
                }
            }

            logger.debug("save(), ids = " + ids);

            // empty selected tool means user want to hide all tools
            if (entries.isEmpty()) {
                ids.append(ToolsInteractor.TOOL_ID_INVALID);
            }

            editor.putString("ids", ids.toString());
            // commit writes synchronously, so a load right after this call sees the new ids.
            editor.commit();
        }
    }

    @Override
    public void cleanup() {
        // After this call, load and save dereference a null context until initialize is called
        // again.
        context = null;
    }
}
