/*
 * Drives one video download through WonderCacheManager and mirrors its progress into the inherited
 * task info, status and listeners. execute creates the save directory, then passes the URL, file
 * name, path, playlist flag and this task to WonderCacheManager.startDownload. The callbacks
 * updateProgress, updateProgressThrottled and onFailed update the sizes, set mStatus and call
 * notifyStateChanged. Completion and failure both stop the manager's work for the URL.
 * setDownloadFlag must be called before execute for its value to reach startDownload.
 */
package com.tencent.download.cache;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.video.WonderCacheManager;

import java.io.File;

public final class VideoDownloadTask extends DownloadTask {
    protected int mPriority;
    /**
     * Time of the last notification sent by updateProgressThrottled; it starts at 0, so the first
     * growing report notifies unless the task is canceled.
     */
    private long lastProgressReportTime;
    private int progressState;
    private boolean downloadFlag;

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final void execute() {
        if (this.mCanceled) {
            return;
        }
        File file = new File(this.mTaskInfo.savePath);
        if (!file.exists()) {
            file.mkdir();
        }
        // Converts the flag into the int form that startDownload takes.
        int i = this.downloadFlag ? 1 : 0;
        WonderCacheManager.startDownload(this.mTaskInfo.url, this.mTaskInfo.fileName, this.mTaskInfo.savePath, i, this, 1);
        // Checked again after startDownload returns, so a cancel set while it ran still reaches
        // handleCanceled.
        if (this.mCanceled) {
            Logger.log("VideoDownloadTask", "[" + this.mTaskInfo.taskId + "]: mCanceled==true");
            handleCanceled();
        }
    }

    /** True downloads an HLS playlist and its segments, false a single file. */
    public final void setDownloadFlag(boolean isM3U8) {
        this.downloadFlag = isM3U8;
    }

    public final void setCacheEnabled(boolean enabled) {
        this.mTaskInfo.cacheEnabled = enabled;
    }

    @Override
    public final void reportCostTime() {
        WonderCacheManager.updateCostTime(this.mTaskInfo.url);
    }

    public final void setTotalSize(long totalSize) {
        this.mTaskInfo.totalSize = totalSize;
    }

    public final void setPriority(int priority) {
        this.mPriority = priority;
    }

    public final void onFailed(int errorCode) {
        this.mErrorCode = errorCode;
        Logger.log("VideoDownloadTask", "handleTaskFailed");
        this.mStatus = 5;
        // Deletes the partial output file, then notifies listeners before telling the manager to
        // stop this URL.
        File file = new File(this.mTaskInfo.savePath, this.mTaskInfo.fileName);
        if (file.exists()) {
            file.delete();
        }
        notifyStateChanged();
        WonderCacheManager.stop(this.mTaskInfo.url, 1);
    }

    public final void setTimeout(long timeout) {
        this.mTaskInfo.timeout = timeout;
    }

    public final void updateProgress(long downloadedSize, long totalSize) {
        // Once status 3 is set, later reports change no sizes and never repeat the completion
        // step.
        if (this.mStatus == 3) {
            return;
        }
        // Sizes are overwritten even when smaller; the nonzero check below keeps a 0-of-0 report
        // from counting as complete.
        this.mTaskInfo.totalSize = totalSize;
        this.mTaskInfo.downloadedSize = downloadedSize;
        // Download is complete once every byte has arrived
        if (downloadedSize != 0 && downloadedSize == totalSize) {
            this.mStatus = 3;
            notifyStateChanged();
            WonderCacheManager.stop(this.mTaskInfo.url, 1);
        }
    }

    public final void updateProgressThrottled(int state, long downloadedSize) {
        // Reports that don't grow the downloaded size are dropped whole, so stale values never
        // lower it or notify.
        if (downloadedSize <= this.mTaskInfo.downloadedSize) {
            return;
        }
        this.progressState = state;
        this.mTaskInfo.downloadedSize = downloadedSize;
        long currentTimeMillis = System.currentTimeMillis();
        // A canceled task still records the new size but sends no notification.
        if (this.mCanceled) {
            return;
        }
        // Notify listeners at most once per second
        if (currentTimeMillis - this.lastProgressReportTime > 1000) {
            // For example, with reports 600 ms and 1200 ms after the last notification, only the
            // 1200 ms one notifies and becomes the new baseline.
            this.lastProgressReportTime = currentTimeMillis;
            this.mStatus = 2;
            notifyStateChanged();
        }
    }
}
