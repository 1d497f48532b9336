package com.tencent.download.cache;

/**
 * A queued job: run() does the work; startJob() runs it on its own thread.
 */
public abstract class DownloadJob implements Runnable {

    public void startJob() {
        new RunJobThread(this).start();
    }
}
