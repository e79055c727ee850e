/*
 * Contract for loading and saving which annotation tools are active, together with the integer id
 * of each tool and the name of the preferences file used to store them.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * Interactor that loads and saves the active annotation tools.
 */
public interface ToolsInteractor extends Interactor {
    int TOOL_ID_PEN = 0;
    int TOOL_ID_TEXT = 1;
    int TOOL_ID_RECT = 2;
    int TOOL_ID_ARROW = 3;
    int TOOL_ID_SIGNATURE = 4;
    int TOOL_ID_ERASER = 5;
    int TOOL_ID_HIGHLIGHT = 6;
    int TOOL_ID_SPEECH_BUBBLES = 7;
    int TOOL_ID_IMAGE = 8;
    int TOOL_ID_OVAL = 9;
    int TOOL_ID_LINE = 10;
    int TOOL_ID_SELECT_TOOL = 11;
    /**
     * Written by ToolsInteractorImpl.save when it is given an empty list; it matches no tool on
     * load.
     */
    int TOOL_ID_INVALID = -1;

    /**
     * Name of the SharedPreferences file where the implementation stores the active ids.
     */
    static final String PREF_NAME = "annotation_tools";
    void initialize(Context context);
    List<ToolEntry> load();
    void save(List<ToolEntry> tools);
    void cleanup();
}
