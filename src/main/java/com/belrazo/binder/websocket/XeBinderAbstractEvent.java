/*
 * Base for reactor events. It stores the name returned by getName and a finished flag that callers
 * can set and read, and leaves onEventFire to subclasses.
 */
package com.belrazo.binder.websocket;

public abstract class XeBinderAbstractEvent implements XeBinderEvent {

    protected String  m_eventName = null;

    protected boolean m_finished  = false;

    public XeBinderAbstractEvent(String eventName) {
        m_eventName = eventName;
    }

    @Override
    public String getName() {
        return m_eventName;
    }

    public void setFinished(boolean value) {
        m_finished = value;
    }

    public boolean isFinished() {
        return m_finished;
    }

}
