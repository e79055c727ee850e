package com.alritro.nest.go;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行器: runs at most coreSize tasks at once; up to queueSize more wait in order, and a
 * waiting task can be taken back out before it starts.
 */
public class SmartExecutor {

    private final ThreadPoolExecutor executor;

    public SmartExecutor(int coreSize, int queueSize) {
        // Fixed pool with a bounded queue. When coreSize tasks are running and the queue is full,
        // execute throws RejectedExecutionException.
        executor = new ThreadPoolExecutor(coreSize, coreSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(queueSize));
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** 取消等待中的任务; true when it was still waiting. */
    public boolean cancelWaitingTask(Runnable task) {
        // Only a task still waiting in the queue can be removed. A task that has started keeps
        // running.
        return executor.getQueue().remove(task);
    }
}
