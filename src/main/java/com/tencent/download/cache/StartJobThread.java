/*
 * Calls the held DownloadJob's startJob method on a separate thread once started.
 */
package com.tencent.download.cache;

final class StartJobThread extends Thread {

    final DownloadJob job;

    StartJobThread(DownloadJob downloadJob) {
        this.job = downloadJob;
    }

    @Override
    public final void run() {
        this.job.startJob();
    }
}
