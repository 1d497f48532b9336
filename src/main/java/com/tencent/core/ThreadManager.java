package com.tencent.core;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * Owns one shared background looper. PushClient builds its read-timeout handler on it.
 */
public final class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private HandlerThread thread;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the looper thread on the first call; later calls do nothing.
     */
    public synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread("ThreadManager");
            thread.start();
        }
    }

    public synchronized Looper getLooper() {
        return thread == null ? null : thread.getLooper();
    }
}
