package com.jeson.cj.view.model;

/**
 * Stand-in for the drag grid's ItemBean (the com.jeson.cj drag-grid library is not served): one
 * cell of the grid. Its type picks the cell's kind (the app uses 0 = section header, 1 = tile,
 * 2 = the first, full-width cell); tiles of one section share a parent id (pID). A cell can be
 * dragged unless it is set not to move.
 */
public class ItemBean {
    private String id;
    private String text;
    private int type;
    private String pID;
    private Object object;
    private boolean move = true;
    private int sec;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getpID() {
        return pID;
    }

    public void setpID(String pID) {
        this.pID = pID;
    }

    public Object getObject() {
        return object;
    }

    public void setObjects(Object object) {
        this.object = object;
    }

    public boolean isMove() {
        return move;
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }
}
