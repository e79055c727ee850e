/*
 * Mutable holder for one annotation tool: its id, whose values are the ToolsInteractor TOOL_ID
 * constants, whether the user has it active, and a view id that stays 0 unless set.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

public class ToolEntry {
    private int id;
    private boolean active;
    private int viewId;

    public ToolEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Returns true whatever the entry's id or active state.
     */
    public boolean isEnabled() {
        // default enable all tools
        return true;
    }

}
