/*
 * A timer that the reactor polls. On each pass, XeBinderReactor compares getNextFireTime with the
 * current time and calls fire when it is due. fire updates the count and last fire time, then
 * posts an event whose onEventFire calls run() on the reactor thread. The first run is due one
 * interval after construction.
 */
package com.belrazo.binder.websocket;

import com.belrazo.binder.Logger;

public abstract class XeBinderTimerTask {

    private static final Logger logger = Logger.getInstance();

    private String              name;

    private long                interval;

    private long                lastFireTime = -1;

    private int                 remainingTimes;

    public XeBinderTimerTask(String name, long interval, int times) {
        this.name = name;
        // A negative interval becomes 0, which makes the task due on every reactor pass.
        this.interval = interval < 0 ? 0 : interval;
        // times of 0 or less is stored as -1, meaning unlimited. For example, times 3 gives three
        // runs, after which the count is 0 and the reactor drops the task.
        this.remainingTimes = times <= 0 ? -1 : times;

        lastFireTime = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    int getRemainingTimes() {
        return remainingTimes;
    }

    void fire(long ts) {
        if (remainingTimes > 0) {
            remainingTimes--;
        }

        // The next due time is counted from the pass time, not from the planned time, so delays
        // add up. With interval 1000, a fire at 10050 makes the next one due at 11050.
        lastFireTime = ts;

        XeBinderEvent event = new XeBinderAbstractEvent(name) {

            @Override
            public void onEventFire() {
                run();
            }
        };

        XeBinderReactor.getInstance().postEvent(event, true);
    }

    long getNextFireTime() {
        return lastFireTime + interval;
    }

    public abstract void run();

}
