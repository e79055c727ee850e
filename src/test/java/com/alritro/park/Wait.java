package com.alritro.park;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper: the tests' one wait for what the app, its threads and the stand-ins do. It repeats
 * a step until a condition holds, bounded by real time (generously, so a busy machine passes),
 * not by a count of steps.
 */
public final class Wait {
    /** how long a wait may take, in real time */
    public static final long LIMIT_MILLIS = 120_000;

    /** one step of a wait */
    public interface Step {
        void run() throws Exception;
    }

    private Wait() {
    }

    /** a step: the main looper run for {@code idleMillis} of its clock, then {@code sleepMillis} of real time */
    public static Step step(long idleMillis, long sleepMillis) {
        return () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMillis));
            Thread.sleep(sleepMillis);
        };
    }

    /** repeats {@code step} until {@code done} holds; fails naming {@code what} past the limit */
    public static void until(String what, Callable<Boolean> done, Step step) {
        // The deadline is real time, so slow steps mean fewer tries, never a longer wait.
        long end = System.currentTimeMillis() + LIMIT_MILLIS;
        try {
            // The condition is checked before the deadline, so one that already holds passes even
            // when the last step ran past the limit.
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                step.run();
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
