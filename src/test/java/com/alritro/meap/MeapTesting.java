package com.alritro.meap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.park.Wait;
import com.alritro.stubs.StandIns;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: runs the main looper until a condition holds, while the SDK's background threads
 * talk to the portal stand-in.
 */
public final class MeapTesting {
    private MeapTesting() {
    }

    /**
     * starts the stand-in servers. The SDK keeps its files under external storage when it is
     * mounted (FilePathUtil), so it is mounted here: Robolectric's is a temporary folder.
     */
    public static void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIns.startAll();
    }

    /**
     * registers the device with the portal stand-in the way the app does at first start. Tests
     * share one sandbox, so the SDK's process-wide state of an earlier test is first set back to
     * that of a new process.
     */
    public static void register(Context context) {
        try {
            // A primitive boolean field cannot hold null, so it is set to false and the others to
            // null. A renamed or missing field fails the test at once.
            for (String name : new String[] { "saltIsClear", "appToken", "saltKey" }) {
                java.lang.reflect.Field field = NSMeapSdk.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The listener may be called on another thread, so the test thread only polls for a
        // non-empty list.
        final List<Boolean> results = new ArrayList<>();
        NSMeapSdk.launcher(context, NSMeapSdk.TYPE_INNER, new NSMeapSdk.OnRegMeapListener() {
            @Override
            public void onRegPre() {
            }

            @Override
            public void onRegMeapSuccess(boolean success, String msg) {
                results.add(success);
            }

            @Override
            public void onRegFinish() {
            }
        });
        await("registration", () -> !results.isEmpty());
        // Only the first reported result counts.
        if (!results.get(0)) {
            fail("registration failed");
        }
    }

    public static void await(String what, BooleanSupplier done) {
        // Between checks the main looper is idled and the thread sleeps 10 ms, so posted callbacks
        // run and background threads get time.
        Wait.until(what, done::getAsBoolean, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        });
    }
}
