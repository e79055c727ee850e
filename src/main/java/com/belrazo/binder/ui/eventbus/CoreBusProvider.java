/*
 * Holds one process-wide Otto Bus created with ThreadEnforcer.ANY, so events can be posted and
 * handled from any thread.
 */
package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class CoreBusProvider {
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return bus;
    }

    private CoreBusProvider() {
    }
}
