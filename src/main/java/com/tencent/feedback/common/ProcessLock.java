/*
 * Gives each key one file, named lock_ plus the key, and takes an exclusive FileLock on that
 * file's channel. The lock is kept in a map and its file is never closed, so the lock stays held.
 * A later call for the same key is answered from the map.
 */
package com.tencent.feedback.common;

import android.content.Context;

import com.tencent.qqbrowsertv.util.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

/**
 * Named locks shared by the app's processes: a file lock in the app's files folder, held until
 * the process ends.
 */
public final class ProcessLock {

    private static ProcessLock instance = null;

    private final Context context;

    private final Map<String, FileLock> held = new HashMap<String, FileLock>();

    private ProcessLock(Context context) {
        this.context = context;
    }

    public static synchronized ProcessLock getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessLock(context);
        }
        return instance;
    }

    /**
     * True when this process holds the lock, now or already.
     */
    public synchronized boolean tryLock(String key) {
        FileLock lock = held.get(key);
        // A lock this process already holds answers true without touching the file; a lock that is
        // no longer valid is taken again.
        if (lock != null && lock.isValid()) {
            return true;
        }
        RandomAccessFile raf = null;
        try {
            File file = new File(context.getFilesDir(), "lock_" + key);
            raf = new RandomAccessFile(file, "rw");
            lock = raf.getChannel().tryLock();
        } catch (Exception e) {
            Logger.warn("rqdp{  lock %s failed} %s", key, e.toString());
            FileUtils.closeQuietly(raf);
            return false;
        }
        // tryLock() returns null when another process holds the file, so the file is closed and
        // false is returned.
        if (lock == null) {
            FileUtils.closeQuietly(raf);
            return false;
        }
        held.put(key, lock);
        return true;
    }
}
