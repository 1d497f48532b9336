/*
 * Keeps per-owner registries of two kinds of downloaders and routes their callbacks to a
 * WonderCacheTask. Buffered downloaders live in sync_dm: initConnection creates them, fillBuffer
 * reads from them, the header getters query them and stop(owner, 1) closes them. Streaming
 * downloaders live in async_dm: download creates and runs them, setLength adjusts them and
 * stop(owner, 0) halts them. sync_dm is guarded by its own monitor, async_dm by stopLock, and each
 * downloader's attachment fields by that downloader's monitor. The single instance is the listener
 * for every downloader, and stopAllDownloadByObject halts everything attached to one task.
 */
package com.tencent.smtt.video;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.downloader.SmttBufferDownloader;
import com.tencent.smtt.downloader.SmttDownloaderBase;
import com.tencent.smtt.downloader.SmttStreamDownloader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The shared listener forwards a callback only while the downloader still has its task attached,
 * so once the attachments are cleared that downloader's callbacks are silently dropped.
 */
public class VideoStreamDownloader implements SmttDownloaderBase.SmttDownloaderBaseListener {
    private static final String TAG = "VideoStreamDownloader";

    /**
     * Fallback timeouts in milliseconds, used by initConnection when the caller passes zero or a
     * negative value; a connectTimeout of 0 becomes 20000.
     */
    final static private int MIN_CONNECTION_TIMEOUT = 20000;
    final static private int MIN_SO_TIMEOUT = 20000;

    // 下载器
    private static VideoStreamDownloader instance = new VideoStreamDownloader();
    // synchronize downloader management
    private static HashMap sync_dm = new HashMap();
    /**
     * Maps owner objects to SmttStreamDownloader and holds at most one per owner; it is guarded by
     * stopLock rather than by a synchronized block on the map.
     */
    private static HashMap async_dm = new HashMap();

    /**
     * A ReentrantLock instead of a monitor, so that download can poll it with tryLock while
     * re-checking the task's stop flag.
     */
    private static Lock stopLock = new ReentrantLock();

    /**
     * Only the static instance exists, and it serves purely as the listener handed to each
     * downloader.
     */
    private VideoStreamDownloader() {
    }

    /**
     * Matches downloaders by identity of their attached task, so ownerobject must be the
     * WonderCacheTask itself (the cast fails for anything else). Passing null matches downloaders
     * whose task was already detached.
     */
    public static void stopAllDownloadByObject(Object ownerobject) {
        synchronized (sync_dm) {
            // Setting the flag under the sync_dm monitor means a concurrent initConnection, which
            // checks hasStopDownload under the same monitor, either sees the flag or has already
            // put its downloader where this loop finds it.
            if (ownerobject != null) {
                ((WonderCacheTask) ownerobject).setStopFlag();
            }
            Logger.log(TAG, "stopAllDownloadByObject sync_dm.size(): "
                    + sync_dm.size());
            int index = 0;
            // Keys are collected first and removed after the loop, because removing from a HashMap
            // while iterating its entrySet throws ConcurrentModificationException.
            LinkedList orders = new LinkedList();
            for (Map.Entry entry : (Set<Map.Entry>) sync_dm.entrySet()) {
                ++index;
                SmttBufferDownloader downloader = (SmttBufferDownloader) entry
                        .getValue();
                if (downloader.getAttachedObject() == ownerobject) {
                    Logger.log(TAG, "stopAllDownloadByObject sync_dm ("
                            + index
                            + ")");
                    orders.add(entry.getKey());
                    downloader.stop();
                    // Clearing both attachments after stop means any later callback from this
                    // downloader reaches no task.
                    downloader.setAttachedObject(null);
                    downloader.setAttachedOwnerObject(null);
                    downloader.close();
                }
            }
            int size = orders.size();

            for (int i = 0; i < size; ++i) {
                Object o = orders.get(i);
                sync_dm.remove(o);
            }
        }

        // Setting the flag again while holding stopLock ends the polling loops in download: they
        // exit on hasStopDownload without ever taking the lock.
        stopLock.lock();
        if (ownerobject != null) {
            ((WonderCacheTask) ownerobject).setStopFlag();
        }
        Logger.log(TAG, "stopAllDownloadByObject async_dm.size(): "
                + async_dm.size());
        int index = 0;
        // Stream downloaders are stopped and closed but keep their map entries and attachments;
        // the entry goes away in onCompletion or when download runs again for the same owner.
        for (Map.Entry entry : (Set<Map.Entry>) async_dm.entrySet()) {
            ++index;
            SmttStreamDownloader downloader = (SmttStreamDownloader) entry.getValue();
            if (downloader.getAttachedObject() == ownerobject) {
                Logger.log(TAG, "stopAllDownloadByObject async_dm (" + index + ")");
                // Uses the same monitor the listener callbacks take, so stop and close never
                // interleave with a callback reading the attachments.
                synchronized (downloader) {
                    downloader.stop();
                    downloader.close();
                }
            }
        }
        stopLock.unlock();
    }

    /**
     * Runs a streaming download on the calling thread and always returns 0; results reach the task
     * only through the listener callbacks. A null or already-stopped task returns before anything
     * is created.
     */
    public static int download(Object ownerobject, String url,
                               String filePath, long startPos, long endPos, long downLoadLen,
                               Object WonderPlayerObj) {
        Logger.log(TAG, "download();owner=" + ownerobject + ",url=" + url
                + ",filePath=" + filePath + ",offset=" + ",len=" + downLoadLen
                + ",cacheTaskObj=" + WonderPlayerObj);
        if (WonderPlayerObj == null) {
            Logger.log(TAG, "----- download cacheTaskObj null.");
        }
        if (ownerobject == null) {
            Logger.log(TAG, "----- download owner == null.");
        }
        WonderCacheTask task = (WonderCacheTask) WonderPlayerObj;
        if (task == null || task.hasStopDownload()) {
            return 0;
        }
        boolean bLocked = false;
        // Polls every 10 ms instead of blocking, so if stopAllDownloadByObject sets the stop flag
        // meanwhile, this loop gives up without the lock and the map is left untouched.
        while (task != null && !task.hasStopDownload()) {
            if (!stopLock.tryLock()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                bLocked = true;
                break;
            }
        }
        if (bLocked) {
            Logger.log(TAG, "----- download dm.size();=" + async_dm.size());
            // Drops the earlier mapping for this owner so the new downloader can take its place;
            // the removed downloader itself is neither stopped nor closed here.
            async_dm.remove(ownerobject);
            stopLock.unlock();
        }

        // The task's jump URL is passed only when isM3U8() returns 0; otherwise null.
        SmttStreamDownloader smttPlayer = new SmttStreamDownloader(url, (task != null && task.isM3U8() == 0) ? task.getJumpUrl() : null,
                startPos, endPos, downLoadLen);
        if (task != null) {
            String ua = task.getUA();
            String cookie = task.getCookie(url);
            smttPlayer.setUA(ua);
            smttPlayer.setCookie(cookie);
        }

        // Splits at the last slash, e.g. "/cache/v/a.ts" gives path "/cache/v/" and name "a.ts".
        // No slash, a slash only at index 0 or a trailing slash leaves the downloader's defaults
        // and just logs.
        int filePathIndex = filePath.lastIndexOf("/");
        if (filePathIndex > 0 && filePathIndex < filePath.length() - 1) {
            smttPlayer.setFilePath(filePath.substring(0,
                    filePathIndex + 1));
            smttPlayer.setFileName(filePath.substring(filePathIndex + 1));
        } else {
            Logger.log(TAG,
                    "the filePath from DownloadTask can not be used in StreamDownloader: "
                            + filePath + "  url : " + url);
        }

        smttPlayer.setListener(instance);
        smttPlayer.setAttachedOwnerObject(ownerobject);
        smttPlayer.setAttachedObject(WonderPlayerObj);
        // Second poll before registering; if the task stopped in between, the downloader never
        // enters async_dm, so stopAllDownloadByObject cannot see it.
        bLocked = false;
        while (task != null && !task.hasStopDownload()) {
            if (!stopLock.tryLock()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                bLocked = true;
                break;
            }
        }
        if (bLocked) {
            async_dm.put(ownerobject, smttPlayer);
            stopLock.unlock();
        }

        // A task stopped by now gets an immediate completion with 0 loaded bytes and the delete
        // flag set, with no network request made.
        if (task != null && task.hasStopDownload()) {
            instance.onCompletion(smttPlayer, 0, downLoadLen, true);
        } else {
            // Fixed timeouts of 20 s to connect and 30 s for socket reads, independent of the
            // caller.
            int connectTimeout = 20000;
            int soTimeout = 30000;
            // one retry before reporting the download as finished
            int ret = smttPlayer.download(connectTimeout, soTimeout);
            // Only a negative result triggers the single retry, and a second negative result
            // reports completion with the delete flag. A result of 0 or more leaves reporting to
            // the downloader's own callbacks.
            if (ret < 0) {
                ret = smttPlayer.download(connectTimeout, soTimeout);
                if (ret < 0) {
                    instance.onCompletion(smttPlayer, 0, downLoadLen, true);
                }
            }
        }
        return 0;
    }

    /**
     * The lock covers only the lookup; setLength is called outside it. An owner with no registered
     * stream downloader makes this a no-op.
     */
    public static void setLength(Object ownerobject, long nLength) {
        Logger.log(TAG, "setLength();owner=" + ownerobject + ",len=" + nLength);
        if (ownerobject == null) {
            Logger.log(TAG, "----- download owner == null.");
        }
        SmttStreamDownloader downloader = null;
        stopLock.lock();
        downloader = (SmttStreamDownloader) async_dm.get(ownerobject);
        Logger.log(TAG, "----- in join async_dm.size();=" + async_dm.size());
        stopLock.unlock();

        if (downloader != null) {
            downloader.setLength(nLength);
        }
    }

    /**
     * bStop > 0 tears down the buffer downloader: it detaches, closes and unmaps it. Otherwise
     * only the stream downloader is stopped, keeping its mapping and attachments so its completion
     * can still reach the task.
     */
    public static void stop(Object ownerobject, int bStop) {
        Logger.log(TAG, "stop() owner=" + ownerobject + ",socketClose=" + bStop);
        if (bStop > 0) {
            SmttBufferDownloader downloader = null;
            synchronized (sync_dm) {
                downloader = (SmttBufferDownloader) sync_dm
                        .get(ownerobject);
                Logger.log(TAG, "----- in join sync_dm.size();=" + sync_dm.size());
            }

            if (downloader != null) {
                // Both fields are cleared under the downloader's monitor, so a callback holding
                // that monitor sees either both attachments or neither.
                synchronized (downloader) {
                    downloader.setAttachedObject(null);
                    downloader.setAttachedOwnerObject(null);
                }
                downloader.close();
            }
            synchronized (sync_dm) {
                sync_dm.remove(ownerobject);
            }
        } else {
            SmttStreamDownloader downloader = null;
            stopLock.lock();
            downloader = (SmttStreamDownloader) async_dm.get(ownerobject);
            Logger.log(TAG, "----- in join async_dm.size();=" + async_dm.size());
            stopLock.unlock();
            if (downloader != null) {
                synchronized (downloader) {
                    downloader.stop();
                }
            }
        }
    }

    @Override
    public void onHttpStatus(SmttDownloaderBase downloader, int nStatus) {
        Logger.log(TAG, "onHttpStatus httpStatus=" + nStatus);
        synchronized (downloader) {
            Logger.log(TAG, "onHttpStatus TaskObject=" + downloader.getAttachedObject());
            if (downloader.getAttachedObject() != null) {
                ((WonderCacheTask) downloader.getAttachedObject()).onHttpStatus(nStatus);
            }
        }
    }

    @Override
    public void onJumpUrl(SmttDownloaderBase downloader, String jumpUrl) {
        Logger.log(TAG, "onJumpUrl jumpUrl=" + jumpUrl);
        synchronized (downloader) {
            Logger.log(TAG, "onJumpUrl TaskObject=" + downloader.getAttachedObject());
            if (downloader.getAttachedObject() != null) {
                ((WonderCacheTask) downloader.getAttachedObject()).onJumpUrl(jumpUrl);
            }
        }
    }

    @Override
    public void onProgress(SmttDownloaderBase downloader,
                           long loadedBytes, long totalBytes) {
        Object _ownerobject;
        WonderCacheTask _task;
        synchronized (downloader) {
            _task = (WonderCacheTask) downloader.getAttachedObject();
            _ownerobject = downloader.getAttachedOwnerObject();
        }

        if (_task != null && _ownerobject != null) {
            _task.onHttpProgress(_ownerobject, loadedBytes, totalBytes);
        }
    }

    @Override
    public void onCompletion(SmttDownloaderBase downloader,
                             long loadedBytes, long totalBytes, boolean bDelete) {
        Logger.log(TAG, "onCompletion downloader=" + downloader
                + ",loadedBytes=" + loadedBytes + ",totalBytes=" + totalBytes
                + ",needDelete=" + bDelete);
        stopLock.lock();
        Logger.log(TAG, "----- onCompletion dm.size();=" + async_dm.size());
        if (downloader.getAttachedOwnerObject() != null
                && async_dm.get(downloader.getAttachedOwnerObject()) == downloader) {
            async_dm.remove(downloader.getAttachedOwnerObject());
        }
        stopLock.unlock();

        synchronized (downloader) {
            Logger.log(TAG, "onCompletion ownerobject=" + downloader.getAttachedOwnerObject()
                    + ",TaskObject=" + downloader.getAttachedObject() );

            if (downloader.getAttachedObject() != null
                    && downloader.getAttachedOwnerObject() != null) {
                ((WonderCacheTask) downloader.getAttachedObject()).onHttpCompletion(
                        downloader.getAttachedOwnerObject(), loadedBytes, totalBytes, bDelete);
                downloader.setAttachedObject(null);
                downloader.setAttachedOwnerObject(null);
            }
        }
    }

    @Override
    public void onError(SmttDownloaderBase downloader, int errcode) {
        Logger.log(TAG, "onError downloader=" + downloader + ",errorCode="
                + errcode);
        Logger.log(TAG, "onError ownerobject=" + downloader.getAttachedOwnerObject()
                + ",TaskObject=" + downloader.getAttachedObject() );
        synchronized (downloader) {
            if (downloader.getAttachedObject() != null
                    && downloader.getAttachedOwnerObject() != null) {
                ((WonderCacheTask) downloader.getAttachedObject()).onHttpError(
                        downloader.getAttachedOwnerObject(), errcode);
            }
        }
    }

    @Override
    public void checkDeleteSpace(SmttDownloaderBase downloader) {
        Logger.log(TAG, "checkDeleteSpace() do nothing");
        Logger.log(TAG, "onError ownerobject=" + downloader.getAttachedOwnerObject()
                + ",TaskObject=" + downloader.getAttachedObject() );
        synchronized (downloader) {
            if (downloader.getAttachedObject() != null
                    && downloader.getAttachedOwnerObject() != null) {
                ((WonderCacheTask) downloader.getAttachedObject()).checkDeleteSpace();
            }
        }
    }

    /**
     * Returns 111 without connecting if the task has already stopped; otherwise returns connect's
     * result. A nonzero result also tears the downloader down through stop(owner, 1).
     */
    public static int initConnection(Object ownerobject, String url,
                                     long startPos, long endPos, int connectTimeout, int soTimeout,
                                     int contentLen, Object WonderPlayerObj, boolean bMoovTest) {
        if (WonderPlayerObj == null) {
            Logger.log(TAG, "----- initConnection WonderPlayerObj null.");
        }
        if (connectTimeout <= 0) {
            connectTimeout = MIN_CONNECTION_TIMEOUT;
        }
        if (soTimeout <= 0) {
            soTimeout = MIN_SO_TIMEOUT;
        }
        SmttBufferDownloader downloader = null;
        synchronized (sync_dm) {
            Logger.log(TAG, "----- initConnection dm.size();=" + sync_dm.size());
            // Checked under the same monitor that stopAllDownloadByObject sets the flag under, so
            // a stop either happens first and is seen here, or happens later and finds the new
            // downloader in sync_dm.
            if (WonderPlayerObj != null
                    && ((WonderCacheTask) WonderPlayerObj).hasStopDownload()) {
                return 111;
            }
            // Replaces any earlier buffer downloader for this owner and closes it.
            SmttBufferDownloader old = (SmttBufferDownloader) sync_dm.remove(ownerobject);
            // The replaced downloader is detached before close, so its closing callbacks do not
            // reach the task that now belongs to the new one.
            if (old != null) {
                synchronized (old) {
                    old.setAttachedObject(null);
                    old.setAttachedOwnerObject(null);
                }
                old.close();
            }
            WonderCacheTask task = (WonderCacheTask) WonderPlayerObj;
            downloader = new SmttBufferDownloader(url, (task != null && task.isM3U8() == 0) ? task.getJumpUrl() : null, bMoovTest
            );
            if (task != null) {
                String ua = task.getUA();
                String cookie = task.getCookie(url);
                downloader.setUA(ua);
                downloader.setCookie(cookie);
            }
            downloader.setListener(instance);
            downloader.setAttachedOwnerObject(ownerobject);
            downloader.setAttachedObject(WonderPlayerObj);
            sync_dm.put(ownerobject, downloader);
        }
        int ret;
        // startPos > 0 selects the ranged overload from startPos to endPos; a start of 0 uses the
        // overload that takes the timeouts and content length.
        if (startPos > 0) {
            ret = downloader.connect(connectTimeout, soTimeout, startPos,
                    endPos, contentLen);
        } else if (connectTimeout > 0) {
            ret = downloader.connect(connectTimeout, soTimeout, contentLen);
        } else {
            ret = downloader.connect();
        }
        if (ret != 0) {
            stop(ownerobject, 1);
        }
        return ret;
    }

    /**
     * Returns -1 when the owner has no buffer downloader. A read of 0 or less tears the downloader
     * down through stop(owner, 1), so the next call for that owner returns -1.
     */
    public static int fillBuffer(Object ownerobject, byte[] tempBuffer,
                                 int bytesToRead) {
        SmttBufferDownloader downloader = null;
        synchronized (sync_dm) {
            downloader = (SmttBufferDownloader) sync_dm
                    .get(ownerobject);
        }

        int readlen = -1;
        if (downloader != null) {
            readlen = downloader.read(tempBuffer, bytesToRead);
            if (readlen <= 0) {
                stop(ownerobject, 1);
            }
        }

        return readlen;
    }

    /**
     * Only the lookup is done under the sync_dm monitor. It returns -1 once the owner's downloader
     * is gone, for example after fillBuffer hit the end or initConnection failed.
     */
    public static long getContentLength(Object ownerobject) {
        SmttBufferDownloader downloader = null;
        synchronized (sync_dm) {
            downloader = (SmttBufferDownloader) sync_dm
                    .get(ownerobject);
        }

        return downloader != null ? downloader.getContentLen() : -1;
    }

    /**
     * Like the other getters, returns null when the owner has no buffer downloader registered.
     */
    public static String getHttpCookie(Object ownerobject) {
        SmttBufferDownloader downloader = null;
        synchronized (sync_dm) {
            downloader = (SmttBufferDownloader) sync_dm
                    .get(ownerobject);
        }

        return downloader != null ? downloader.getHttpCookie() : null;
    }

    public static String getHttpEtag(Object ownerobject) {
        SmttBufferDownloader downloader = null;
        synchronized (sync_dm) {
            downloader = (SmttBufferDownloader) sync_dm
                    .get(ownerobject);
        }

        return downloader != null ? downloader.getHttpEtag() : null;
    }

    public static String getContentRange(Object ownerobject) {
        SmttBufferDownloader downloader = null;
        synchronized (sync_dm) {
            downloader = (SmttBufferDownloader) sync_dm
                    .get(ownerobject);
        }

        return downloader != null ? downloader.getContentRange() : null;
    }
}
