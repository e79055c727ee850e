package unnamed;

import com.torlazo.hpe.Service;

public final class ReconnectRunnable implements Runnable {
    private final Service service;

    public ReconnectRunnable(Service service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Runs the static reconnect for the service passed at construction.
        Service.notifyReConnect(service);
    }
}
