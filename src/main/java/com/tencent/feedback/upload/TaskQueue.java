/*
 * Hands each submitted task to a single-thread executor built with TaskScheduler.DAEMON, so
 * process runs for one task at a time in submission order on that thread; subclasses define what
 * processing a task means.
 */
package com.tencent.feedback.upload;

import com.tencent.feedback.common.TaskScheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs request tasks one after another on a background thread.
 */
public abstract class TaskQueue {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(TaskScheduler.DAEMON);

    public void submit(final RequestTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                process(task);
            }
        });
    }

    protected abstract void process(RequestTask task);
}
