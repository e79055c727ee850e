/*
 * A unit of work that XeBinderReactor runs on its own thread. The name shows up in slow-event log
 * lines.
 */
package com.belrazo.binder.websocket;

public interface XeBinderEvent {

    public String getName();

    public void onEventFire();

}
