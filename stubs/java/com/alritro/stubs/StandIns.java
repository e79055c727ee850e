package com.alritro.stubs;

/**
 * Stand-in: starts the stand-in servers of stubs/ (portal server, chat core, push and door
 * servers) that the app talks to on this machine, once per JVM. The start and the tests call it.
 * Each server is named here by class; its static {@code start()} is called when the class exists.
 * Robolectric loads this class anew in each sandbox, so "started" is kept in a system property,
 * which the whole JVM shares.
 */
public final class StandIns {
    private static final String[] SERVERS = {
        "com.alritro.stubs.portal.PortalServer",
        "com.alritro.stubs.meet.DsServer",
        "com.alritro.stubs.door.DoorServer",
        "com.alritro.stubs.push.PushServer",
    };
    private static final String STARTED = "com.alritro.stubs.started";

    private StandIns() {
    }

    public static synchronized void startAll() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        System.setProperty(STARTED, "true");
        for (String name : SERVERS) {
            try {
                Class.forName(name).getMethod("start").invoke(null);
            } catch (ClassNotFoundException e) {
                System.err.println("stand-in not built yet: " + name);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in " + name + " failed to start", e);
            }
        }
    }
}
