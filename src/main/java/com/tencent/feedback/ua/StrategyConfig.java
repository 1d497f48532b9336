package com.tencent.feedback.ua;

/**
 * The user-action strategy: the local defaults, or the server's values (EventStrategy) once a
 * reply brings them. comNumUp is how many stored records one upload takes, realNumUp how many
 * events the real-time buffer holds, realDelay its flush interval in minutes.
 */
public final class StrategyConfig implements Cloneable {

    private int comNumUp = 20;

    private int realNumUp = 10;

    private int realDelay = 10;

    /** Upload plus download bytes allowed a day. */
    private long dailyLimit = 2 * 1024 * 1024;

    /** Minutes between periodic uploads of the stored records. */
    private int firstInterval = 30;

    /** Minutes between refreshes of the device information. */
    private int secondInterval = 60;

    private boolean autoLaunch = true;

    /** Seconds between checks for a return to the foreground. */
    private int autoLaunchInterval = 30;

    public long getDailyLimit() {
        return dailyLimit;
    }

    public boolean isUsable() {
        return firstInterval > 0 && secondInterval > 0;
    }

    public int getFirstInterval() {
        return firstInterval;
    }

    public int getSecondInterval() {
        return secondInterval;
    }

    public boolean isAutoLaunchEnabled() {
        return autoLaunch;
    }

    public int getAutoLaunchInterval() {
        return autoLaunchInterval;
    }

    public StrategyConfig copy() {
        try {
            return (StrategyConfig) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getComNumUp() {
        return comNumUp;
    }

    public void setComNumUp(int comNumUp) {
        this.comNumUp = comNumUp;
    }

    public int getRealNumUp() {
        return realNumUp;
    }

    public void setRealNumUp(int realNumUp) {
        this.realNumUp = realNumUp;
    }

    public int getRealDelay() {
        return realDelay;
    }

    public void setRealDelay(int realDelay) {
        this.realDelay = realDelay;
    }

    /** Stored records one upload takes. */
    public long getUploadLimit() {
        return comNumUp;
    }

    /** Stored records one upload takes on Wi-Fi. */
    public long getWifiUploadLimit() {
        return comNumUp;
    }

    /** Events the real-time buffer holds. */
    public int getMaxCount() {
        return realNumUp;
    }

    /** Minutes between flushes of the real-time buffer. */
    public int getIntervalMinutes() {
        return realDelay;
    }
}
