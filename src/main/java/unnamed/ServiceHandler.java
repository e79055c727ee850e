package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torlazo.hpe.Service;

/**
 * The push service's worker: what 1 is a result or message from the engine, what 2 an intent
 * started on the service.
 */
public final class ServiceHandler extends Handler {
    private final Service service;

    /**
     * Runs on the given looper, so engine results and intents are handled one at a time on that
     * thread.
     */
    public ServiceHandler(Service service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == 1) {
            Service.handleInternalMsg(service, msg);
        } else if (msg.what == 2) {
            service.onHandleIntent((Intent) msg.obj);
        }
    }
}
