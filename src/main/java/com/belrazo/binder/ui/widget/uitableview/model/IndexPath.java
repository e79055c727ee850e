package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * Where a cell stands in a grouped table: its row in its group, and the group count. A header has
 * row -1; the row count is taken for the callers' sake and not kept.
 */
public class IndexPath {
    /**
     * position counts headers and cells together across all groups, in the order ListViewLayout
     * adds them.
     */
    private final int position;
    private final int group;
    private final int row;
    private final int groupCount;
    private final int id;

    public IndexPath(int position, int group, int row, int groupCount, int rowCount) {
        // Paths made without an id get -1.
        this(position, group, row, groupCount, rowCount, -1);
    }

    public IndexPath(int position, int group, int row, int groupCount, int rowCount, int id) {
        this.position = position;
        this.group = group;
        this.row = row;
        this.groupCount = groupCount;
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public int getGroup() {
        return group;
    }

    public int getRow() {
        return row;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public int getId() {
        return id;
    }

    /**
     * Any negative row counts as a header, not just -1.
     */
    public boolean isHeader() {
        return row < 0;
    }
}
