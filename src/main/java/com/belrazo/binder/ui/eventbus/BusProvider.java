package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the one process-wide bus for UI action events; posters and subscribers must use
 * getInstance() to see the same events.
 */
public final class BusProvider {
    /**
     * ThreadEnforcer.ANY lets any thread post; subscribers run on the posting thread.
     */
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return bus;
    }

    private BusProvider() {
    }
}
