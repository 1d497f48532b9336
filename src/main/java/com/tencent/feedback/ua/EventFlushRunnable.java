/*
 * Drains an EventBuffer. When the buffer is enabled and holds events, they go to the current
 * upload queue as an EventUploadTask, or are saved through RecordUtil when the network is down or
 * no queue exists. Any Throwable is printed and not passed to the caller.
 */
package com.tencent.feedback.ua;

import com.tencent.feedback.common.Logger;
import com.tencent.feedback.common.NetworkUtil;
import com.tencent.feedback.common.RecordUtil;
import com.tencent.feedback.upload.TaskQueue;

import java.util.List;

/**
 * 事件处理发起
 */
final class EventFlushRunnable implements Runnable {
    
    private EventBuffer buffer;
    
    EventFlushRunnable (EventBuffer buffer) {
        this.buffer = buffer;
    }

    
    @Override
    public final void run() {
        
        try {
            // 同步事件
        	EventBuffer t_b = this.buffer;
            
            // 未开启接收时不做同步
            if (!t_b.isEnabled()) {
                Logger.warn("rqdp{  err su 1R}");
                return;
            }
            
            // takeEvents may yield null or an empty list, in which case nothing is saved or sent.
            List events = t_b.takeEvents();
            // 判断是否有必要通知网络工作线程上传事件
            if (events != null && events.size() > 0) {
                TaskQueue currentHandler = UaManager.currentRecord();
                // 判断是否有必要写数据库
                if ( !NetworkUtil.isConnected(t_b.context) || currentHandler == null) {
                    Logger.log("rqdp{  dsu 2 db}" +events.size());
                    
                    RecordUtil.saveRecords(t_b.context, events);
                } else { // 实时事件上传
                    Logger.log("rqdp{  dsu 2 up }" +events.size());

                    currentHandler.submit(new EventBuffer.EventUploadTask(t_b.context, events));
                }
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
