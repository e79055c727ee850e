/*
 * Carries core viewer events such as a confirmed single tap or a request to play video or audio.
 * Each event holds an id from 501 to 503 plus two int arguments and one object, in the manner of a
 * message.
 */
package com.belrazo.binder.ui.eventbus;

public class CoreEvent {
    public static final int CORE_EVENT_BASE = 500;

    public static final int EVENT_SINGLE_TAP_CONFIRMED = CORE_EVENT_BASE + 1;

    public static final int EVENT_PLAY_VIDEO = CORE_EVENT_BASE + 2;

    public static final int EVENT_PLAY_AUDIO = CORE_EVENT_BASE + 3;

    private Object source;
    private int eventId;

    public int arg1;

    public int arg2;

    public Object obj;

    /**
     * Private, so instances come only from obtain(). Each obtain call builds a fresh event, with
     * arg1 and arg2 set to 0 and obj set to null when the overload leaves them out.
     */
    private CoreEvent(Object source, int id) {
        this.source = source;
        this.eventId = id;
    }

    public int getId() {
        return eventId;
    }

    public Object getSource() {
        return this.source;
    }

    public static CoreEvent obtain(Object source, int what) {
        return obtain(source, what, null);
    }

    public static CoreEvent obtain(Object source, int what, Object obj) {
        return obtain(source, what, 0, 0, obj);
    }

    public static CoreEvent obtain(Object source, int what, int arg1, int arg2) {
        return obtain(source, what, arg1, arg2, null);
    }

    public static CoreEvent obtain(Object source, int what, int arg1, int arg2, Object obj) {

        CoreEvent event = new CoreEvent(source, what);
        event.arg1 = arg1;
        event.arg2 = arg2;
        event.obj = obj;

        return event;
    }

}
