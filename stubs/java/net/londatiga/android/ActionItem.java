package net.londatiga.android;

/**
 * Stand-in for QuickAction's ActionItem (the app's fork of the library, not served): one action of
 * a QuickAction popup or action sheet, an id and the string resource of its title.
 */
public class ActionItem {
    private final int actionId;
    private final int titleResId;

    public ActionItem(int actionId, int titleResId) {
        this.actionId = actionId;
        this.titleResId = titleResId;
    }

    public int getActionId() {
        return actionId;
    }

    /** The title's string resource id. */
    public int getTitle() {
        return titleResId;
    }
}
