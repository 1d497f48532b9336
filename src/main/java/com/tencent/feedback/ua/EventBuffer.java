/*
 * Buffers incoming event records in memory while enabled and hands them to a periodic flush task
 * scheduled under id 13. Enabling starts that task at the strategy's interval; disabling cancels
 * it and saves buffered events to the database. When the buffer reaches the strategy's maximum
 * count, the task is cancelled and rescheduled with 0 as its first timing value. takeEvents hands
 * the contents over and empties the buffer. EventUploadTask encodes a given list through
 * RealTimeRecordUploadTask.encodeEventPackage and saves it back to the database when the upload is
 * not handled.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import payload.RequestPackage;
import com.tencent.feedback.common.Logger;
import com.tencent.feedback.common.RecordUtil;
import com.tencent.feedback.common.TaskScheduler;
import com.tencent.feedback.upload.RequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 事件缓存
 */
public final class EventBuffer implements EventSink {

    /**
     * 用于存储接收到的事件
     */
    private List          events;

    /**
     * 是否接收事件
     */
    private boolean       enabled    = false;

    /**
     * 调度同步动作
     */
    private Runnable      flushTask  = new EventFlushRunnable(this);

    /**
     * Used by EventFlushRunnable to decide between uploading and saving to the database.
     */
    Context context;
    /**
     * 构造函数,初始化一些 属性
     */
    public EventBuffer(Context context) {

        this.context = context;
        // The list is synchronized as well, because EventFlushRunnable and onFlushDone reach it
        // from other threads.
        this.events = Collections.synchronizedList(new ArrayList(25));
    }

    /**
     * 接收一个事件并加入缓存.
     */
    @Override
    public synchronized boolean offerEvent(EventRecord event) {

        Logger.log("rqdp{  BF eN:}%s  rqdp{  isRT:}%b rqdp{  isCR:}%b",
                (event == null ? "null" : event.getEventName()), true, (event == null ? "null" : event.isCrashRecord()));
        // Events are rejected until onFlushDone(true) enables the buffer, and also for a null
        // context or event.
        if (context == null || event == null || !this.enabled) {
            Logger.error("rqdp{  err BF 1R}");
            return false;
        }

        if (!this.isEnabled()) {
            Logger.error("rqdp{  err BF 2R}");
            return false;
        }

        // Assumes the manager has an active strategy; a null strategy throws here.
        StrategyConfig si = UaManager.getInstance().getActiveStrategy();

        // The cap is read on every offer, so a strategy change applies to the next event.
        final int cap = si.getMaxCount();
        int intervalMin = si.getIntervalMinutes();

        // 当缓存达到配置大小的时候, 重新调度同步任务, 再添加事件到缓存中.

        if (events.size() >= cap) {
            Logger.log("rqdp{  BF mN!}");

            // Minutes to milliseconds, e.g. 5 minutes gives 5 * 60 * 1000 = 300000.
            final long delay = intervalMin * 60 * 1000;
        	// The pending schedule is cancelled before rescheduling so only one flush schedule
        	// exists for this runnable.
        	TaskScheduler.getInstance().cancel(flushTask);
            TaskScheduler.getInstance().schedule(13, flushTask, 0, delay);
        }

        // The event is added even when the cap was reached; with cap 20 and 20 buffered events,
        // the flush is rescheduled and the 21st is still stored.
        this.events.add(event);

        if (events.size() >= cap) {
            Logger.warn("rqdp{  err BF 3R!} num:" + events.size());
        }

        Logger.verbose("rqdp{ processUA:" + true + "! }");

        return true;
    }

    /** 清理并拷贝出事件做(于单独线程)上传  */
    public synchronized List takeEvents() {

        // Null, not an empty list, is returned when the buffer is disabled or empty, so callers
        // must check for null.
        List ret = null;
        // 开启接收并且缓存有事件时才做清理和拷贝的操作
        if (this.events != null && this.events.size() > 0 && this.isEnabled()) {

            ret = new ArrayList();

            // Copying before clearing gives the caller a list that later offers cannot change.
            ret.addAll(events);

            this.events.clear();

            Logger.debug("rqdp{  get realEventCnt in Mem:}" + ret.size());
        }

        return ret;
    }

    /** 是否接收事件 */
    synchronized boolean isEnabled() {

        return this.enabled;
    }

    /** 切换事件接收状态, 关闭时将缓存中的事件写入数据库 */
    @Override
    public synchronized void onFlushDone(boolean enabled) {

        // Only a change of state acts, so calling with the current value twice neither schedules
        // nor saves a second time.
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (this.enabled) {

                StrategyConfig UaS = UaManager.getInstance().getActiveStrategy();
                long intervalMills = UaS.getIntervalMinutes() * 60 * 1000;

                // The first run waits a full interval, unlike the rescheduling on a full buffer.
                TaskScheduler.getInstance().schedule(13, flushTask, intervalMills, intervalMills);

            } else {

                // Cancels by id 13, the id used for both schedules of flushTask.
                TaskScheduler.getInstance().cancel(13);

                if (this.events != null && this.events.size() > 0) {
                    // 从内存拷贝到数据库
                    RecordUtil.saveRecords(this.context, this.events);
                    // Clearing after saving keeps the same events from being saved again on a
                    // later disable.
                    this.events.clear();
                }
            }
        }
    }

    // ==========================================//
    //              inner request task           //
    // ==========================================//

    static final class EventUploadTask extends RequestTask {

        private Context context;

        private List    events  = null;

        public EventUploadTask(Context context, List events) {
            super(context, 1, 11);

            // The list is kept by reference, and onFinish clears it, which empties the caller's
            // list too.
            this.events = events;
            this.context = context;
        }

        @Override
        public synchronized RequestPackage buildRequest() {

            Logger.debug("rqdp{  TUUD.GetUD start}");
            
            RequestPackage pck = null;

            // A null or empty list builds no request and returns null.
            if (this.events != null && this.events.size() > 0) {

                try {
                    pck = RealTimeRecordUploadTask.encodeEventPackage(context, this.cmdId, this.events);

                    if (pck != null) {
                        return pck;
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger.error("rqdp{  TUUD.GetUD start error}");
                }

            }

            return pck;
        }

        @Override
        public synchronized void onFinish(boolean isHandled) {
            Logger.debug("rqdp{  TUUD.dn() start}");

            // 失败则记录到数据库
            if (this.events != null && !isHandled) {
                // Only an unhandled upload writes the events to the database for a later retry.
                Logger.log("rqdp{  fail 2 db}");

                RecordUtil.saveRecords(this.context, this.events);
            }

            // The list is cleared whether or not the upload was handled.
            if (this.events != null) {
                this.events.clear();
            }

            Logger.debug("rqdp{  TUUD.dn() end}");
        }
    }

}
