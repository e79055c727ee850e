/*
 * Runs a single background loop that alternates timer tasks and posted events. Each pass fires the
 * timer tasks that are due, waits on the selector up to the nearest due time (at most
 * maxSelectWait), then drains and runs the posted events. Other threads add work through postEvent
 * and schedule, which wake the selector so the wait ends early. A timer task fires by posting an
 * event, so its run() executes in the event phase of the same pass.
 */
package com.belrazo.binder.websocket;

import com.belrazo.binder.Logger;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XeBinderReactor implements Runnable {

    private static final Logger          logger        = Logger.getInstance();

    /**
     * The instance is created eagerly, so loading this class starts the reactor thread.
     */
    private static XeBinderReactor       instance      = new XeBinderReactor();

    private static long                  maxSelectWait = 1000L;

    private Thread                       reactorThread = null;

    private Selector                     selector      = null;

    private List<XeBinderEvent>          pendingEvents = new ArrayList<XeBinderEvent>();

    private List<XeBinderTimerTask>      timerTasks    = new ArrayList<XeBinderTimerTask>();

    /**
     * If the selector cannot be opened, the error is only logged and the thread is still started.
     */
    private XeBinderReactor() {
        try {
            selector = Selector.open();
        } catch (IOException e) {
            logger.error(e.toString(), e);
        }

        reactorThread = new Thread(this, "ReactorThread");
        // As a daemon thread, the reactor does not keep the process alive.
        reactorThread.setDaemon(true);
        reactorThread.setPriority(Thread.NORM_PRIORITY + 2);
        reactorThread.start();
    }

    public static XeBinderReactor getInstance() {
        return instance;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

        long lastTime = System.currentTimeMillis();
        long t1 = 0;
        long t2 = 0;

        while (true) {
            long timeout = maxSelectWait;
            long ts = System.currentTimeMillis();

            // A pass is reported as slow when more than 5000 ms passed since the previous pass
            // began. t1 and t2 hold that previous pass's select time and event time.
            if (ts - lastTime > 5000) {
                logger.error("last run is slow, ts=" + (ts - lastTime) + ", t1=" + t1 + ", t2=" + t2);
            }

            lastTime = ts;

            // fire due timer tasks and shorten the select wait to the next due one
            synchronized (timerTasks) {
                Iterator<XeBinderTimerTask> iter = timerTasks.iterator();
                while (iter.hasNext()) {
                    XeBinderTimerTask task = iter.next();
                    if (task.getNextFireTime() <= ts) {
                        // fire posts its event on this thread. enqueueEvent calls selector.wakeup,
                        // so the select below returns at once and the event runs in this pass.
                        task.fire(ts);
                        // A count of 0 means a limited task has used up all its runs. Unlimited
                        // tasks hold -1 and are never removed here.
                        if (task.getRemainingTimes() == 0) {
                            iter.remove();
                        }
                    } else {
                        // The wait is cut to the nearest due task. For example, at ts 10000 a task
                        // due at 10300 gives a delay of 300, so select waits at most 300 ms
                        // instead of 1000.
                        long delay = task.getNextFireTime() - ts;
                        if (delay < timeout) {
                            timeout = delay;
                        }
                    }
                }
            }

            try {
                // Select returns on timeout or wakeup. An IOException ends the loop and the thread
                // for good.
                selector.select(timeout);
            } catch (IOException e) {
                logger.error(e.toString(), e);
                return;
            }

            t1 = System.currentTimeMillis() - ts;

            // The queue is copied and cleared under the lock, so events run without holding it.
            // Anything posted while they run waits for the next pass.
            ArrayList<XeBinderEvent> events = new ArrayList<XeBinderEvent>();

            synchronized (pendingEvents) {
                events.addAll(pendingEvents);
                pendingEvents.clear();
            }

            Iterator<XeBinderEvent> iter = events.iterator();
            while (iter.hasNext()) {
                XeBinderEvent event = iter.next();

                long ts1 = System.currentTimeMillis();
                // A runtime exception here is logged and the loop goes on.
                try {
                    event.onEventFire();
                } catch (RuntimeException e) {
                    logger.error(e.toString(), e);
                }
                ts1 = System.currentTimeMillis() - ts1;
                // Any single event taking 5000 ms or more is logged by name.
                if (ts1 >= 5000) {
                    logger.error("run event, name=" + event.getName());
                }
                iter.remove();
            }

            // t2 is the time spent running events in this pass, kept for the next slow-pass
            // report.
            t2 = System.currentTimeMillis() - ts - t1;

        }
    }

    public void postEvent(XeBinderEvent event) {
        postEvent(event, false);
    }

    /**
     * isTimer only changes what gets logged about the calling thread. Both branches queue the
     * event the same way.
     */
    public void postEvent(XeBinderEvent event, boolean isTimer) {
        // handle timer event
        if (isTimer) {
            if (Thread.currentThread() != reactorThread) {
                logger.error("timer event should always in reactor thread");
            }

            enqueueEvent(event);
        } else {
            // handle non-timer event
            if (Thread.currentThread() == reactorThread) {
                logger.warn("posting in reactor thread, event=" + event.getName());
            }

            enqueueEvent(event);
        }
    }

    private void enqueueEvent(XeBinderEvent event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
        // Waking the selector ends the current wait so the new event runs without waiting out the
        // timeout.
        selector.wakeup();
    }

    /**
     * The contains check uses equals, so a task already scheduled is not added twice. The wakeup
     * makes the loop recompute its wait with the new task included.
     */
    public void schedule(XeBinderTimerTask task) {
        synchronized (timerTasks) {
            if (!timerTasks.contains(task)) {
                timerTasks.add(task);
            }
        }
        selector.wakeup();
    }

    /**
     * No wakeup is made. The removal simply takes effect at the loop's next pass over the list.
     */
    public void remove(XeBinderTimerTask task) {
        synchronized (timerTasks) {
            timerTasks.remove(task);
        }
    }

    public boolean isCurrentThread() {
        return Thread.currentThread() == reactorThread;
    }
}
