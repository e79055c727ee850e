package com.alritro.nest.qrcode;

/**
 * 二维码模块入口, in the form of the other modules' managers.
 */
public class IERCodeManager {
    private static IERCodeManager manager;
    private IERCodeCI ci;

    private IERCodeManager() {
    }

    /**
     * Synchronized so first calls from two threads still share one manager; the implementation is
     * likewise made once, on first use.
     */
    public static synchronized IERCodeManager getIntance() {
        if (manager == null) {
            manager = new IERCodeManager();
        }
        return manager;
    }

    public synchronized IERCodeCI getIERCodeCI() {
        if (ci == null) {
            ci = new IERCodeCIImp();
        }
        return ci;
    }
}
