package unnamed;

import com.torlazo.hpe.receiver.HpnsNetworkStateReceiver;

import java.util.TimerTask;

/** Ends the 3 s quiet time of Wi-Fi changes. */
public final class WifiTimerResetTask extends TimerTask {
    public WifiTimerResetTask(HpnsNetworkStateReceiver receiver) {
    }

    @Override
    public void run() {
        HpnsNetworkStateReceiver.isWifiTimerIdle = true;
    }
}
