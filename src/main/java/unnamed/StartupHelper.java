package unnamed;

import android.content.Context;

import com.torlazo.hpe.Service;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Service start-up: the registration results, the first one's time kept for the statistics.
 */
public final class StartupHelper {
    private StartupHelper() {
    }

    public static void init() {
        Logger2.info("StartupHelper", "init | first registration time: "
                + PhoneUtil.getFirstRegTime(Service.getContext()));
    }

    public static void recordRegResult(String packageName, int appId, String regId, int code) {
        Logger2.info("StartupHelper", "registration | package=" + packageName + ", appId=" + appId
                + ", regId=" + regId + ", code=" + code);
        Context context = Service.getContext();
        // The time is recorded only for code 0 with a context, and saveFirstRegTime keeps just the
        // first one.
        if (code == 0 && context != null) {
            // Device-local time in the yyyy-MM-dd HH:mm:ss format.
            PhoneUtil.saveFirstRegTime(context, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
    }
}
