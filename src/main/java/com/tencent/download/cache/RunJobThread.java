/*
 * Runs the held DownloadJob's run method on a separate thread once started.
 */
package com.tencent.download.cache;

final class RunJobThread extends Thread {

    final DownloadJob job;

    RunJobThread(DownloadJob downloadJob) {
        this.job = downloadJob;
    }

    @Override
    public final void run() {
        this.job.run();
    }
}
