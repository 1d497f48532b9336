/*
 * Wraps a single-thread ScheduledThreadPoolExecutor whose daemon thread runs every task in turn,
 * so a slow task delays the rest. Two maps link ids to futures and runnables to ids. All methods
 * are synchronized, so the two maps always change together.
 */
package com.tencent.feedback.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's delayed and periodic tasks on one background thread. A periodic task is known by
 * its id and by its runnable; scheduling an id again replaces the task.
 */
public final class TaskScheduler {

    /** The SDK's threads do not keep the process alive. */
    public static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "feedback");
            t.setDaemon(true);
            return t;
        }
    };

    private static TaskScheduler instance = null;

    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, DAEMON);

    private final Map<Integer, ScheduledFuture<?>> byId = new HashMap<Integer, ScheduledFuture<?>>();

    private final Map<Runnable, Integer> ids = new HashMap<Runnable, Integer>();

    private TaskScheduler() {
        // Cancelled tasks leave the queue at once instead of waiting for their time.
        executor.setRemoveOnCancelPolicy(true);
    }

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public synchronized void schedule(int id, Runnable task, long first, long period) {
        cancel(id);
        // A negative first becomes 0, and a period below 1 becomes 1 ms, because
        // scheduleAtFixedRate rejects a zero period. For example, first -5 and period 0 run the
        // task now and then every 1 ms.
        byId.put(id, executor.scheduleAtFixedRate(task, Math.max(0, first), Math.max(1, period),
                TimeUnit.MILLISECONDS));
        ids.put(task, id);
    }

    public synchronized void postDelayed(Runnable task, long delay) {
        // One-shot tasks are not recorded in the maps, so neither cancel method can stop them.
        executor.schedule(task, Math.max(0, delay), TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel(int id) {
        ScheduledFuture<?> future = byId.remove(id);
        if (future != null) {
            // false lets a run already in progress finish; only later runs are stopped.
            future.cancel(false);
        }
        // Removes only the first runnable entry that maps to this id.
        ids.values().remove(Integer.valueOf(id));
    }

    public synchronized void cancel(Runnable task) {
        Integer id = ids.get(task);
        if (id != null) {
            cancel(id);
        }
    }
}
