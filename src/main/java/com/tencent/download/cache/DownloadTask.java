package com.tencent.download.cache;

/**
 * A download job with its TaskInfo and state: mStatus is 2 while running, 3 when done and 5 when
 * failed (mErrorCode tells why). Each change is told to the StateListener.
 */
public abstract class DownloadTask extends DownloadJob {

    public interface StateListener {
        void onStateChanged(DownloadTask task);
    }

    protected TaskInfo mTaskInfo = new TaskInfo();
    protected volatile boolean mCanceled;
    protected int mStatus;
    protected int mErrorCode;
    private volatile StateListener mStateListener;

    public abstract int getType();

    public abstract void execute();

    @Override
    public void run() {
        this.mStatus = 2;
        notifyStateChanged();
        execute();
    }

    public final TaskInfo getTaskInfo() {
        return this.mTaskInfo;
    }

    public final int getStatus() {
        return this.mStatus;
    }

    public final int getErrorCode() {
        return this.mErrorCode;
    }

    public final void setStateListener(StateListener listener) {
        this.mStateListener = listener;
    }

    public void reportCostTime() {
    }

    public void handleCanceled() {
        reportCostTime();
        notifyStateChanged();
    }

    public void notifyStateChanged() {
        StateListener listener = this.mStateListener;
        if (listener != null) {
            listener.onStateChanged(this);
        }
    }
}
