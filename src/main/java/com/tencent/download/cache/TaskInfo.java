package com.tencent.download.cache;

/**
 * What a download task fetches and how far it has got.
 */
public final class TaskInfo {
    public int taskId;
    public String url;
    public String fileName;
    public String savePath;
    public boolean cacheEnabled;
    public long totalSize;
    public long downloadedSize;
    /** The time spent downloading, in ms. */
    public long timeout;
}
