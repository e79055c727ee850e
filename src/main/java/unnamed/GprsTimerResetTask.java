package unnamed;

import com.torlazo.hpe.receiver.HpnsNetworkStateReceiver;

import java.util.TimerTask;

/** Ends the 3 s quiet time of mobile network changes. */
public final class GprsTimerResetTask extends TimerTask {
    public GprsTimerResetTask(HpnsNetworkStateReceiver receiver) {
    }

    @Override
    public void run() {
        HpnsNetworkStateReceiver.isGprsTimerIdle = true;
    }
}
