/*
 * Presenter that supplies the action panel with its active annotation tools. It loads them from a
 * ToolsInteractor when the view is created, and rebuilds them whenever the "ids" entry of the
 * private "annotation_tools" preferences changes. initialize must run before onViewCreate, because
 * it sets the context and creates the interactor that onViewCreate reads. The preference listener
 * is registered in initialize and removed in onViewDestroy, while cleanup releases the interactor.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractorImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionPanelPresenterImpl implements
        SharedPreferences.OnSharedPreferenceChangeListener, ActionPanelPresenter {
    private static final Logger logger = LoggerFactory.getLogger(ActionPanelPresenterImpl.class);

    private ActionPanelView actionPanel;
    private Context context;
    private ToolsInteractor toolsInteractor;

    @Override
    public void initialize(Context data) {
        this.context = data;
        // A new interactor is created and initialized on every call, so onViewCreate and cleanup
        // always work on the one from the latest initialize.
        toolsInteractor = new ToolsInteractorImpl();
        toolsInteractor.initialize(data);
        // listen for changes of the stored annotation tools
        SharedPreferences pref = context.getSharedPreferences("annotation_tools",
                Context.MODE_PRIVATE);
        if (pref != null) {
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        if (toolsInteractor != null) {
            toolsInteractor.cleanup();
            toolsInteractor = null;
        }
    }

    @Override
    public void onViewCreate(ActionPanelView view) {
        this.actionPanel = view;
        // Needs a non-null interactor, so this must come after initialize and before cleanup.
        List<ToolEntry> data = toolsInteractor.load();
        actionPanel.setActiveTools(data);
    }

    @Override
    public void onViewDestroy() {
        this.actionPanel = null;
        // Uses the same preferences file name as initialize, so the listener that was registered
        // there is the one removed.
        SharedPreferences pref = context.getSharedPreferences("annotation_tools",
                Context.MODE_PRIVATE);
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        logger.debug("onSharedPreferenceChanged(), key={}", key);
        // Changes to any other key are ignored, and the panel keeps its current tools.
        if ("ids".equals(key)) {
            List<ToolEntry> list = new ArrayList<>();
            // A removed key returns the default "", which gives an empty list, so the panel is
            // cleared rather than left stale.
            String content = sharedPreferences.getString(key, "");
            if (StringUtils.isNotEmpty(content)) {
                // Ids are separated by semicolons. For example "3;7" becomes two entries, 3 and 7,
                // each created as active (true). A part that is not a number makes Integer.valueOf
                // throw NumberFormatException.
                String[] arrIds = content.split(";");
                if (arrIds != null && arrIds.length > 0) {
                    for (String id : arrIds) {
                        ToolEntry entry = new ToolEntry(Integer.valueOf(id), true);
                        list.add(entry);
                    }
                }
            }

            // The change can arrive after onViewDestroy has cleared the view, so the update is
            // dropped then.
            if (actionPanel != null) {
                this.actionPanel.setActiveTools(list);
            }
        }
    }
}
