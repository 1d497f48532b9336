package com.tencent.feedback.ua;

/**
 * 代表一个事件的缓冲器
 */
public interface EventSink {
    
    /** 
     * 接收一个事件
     * 
     * 参数说明      EventRecord 具体的事件实现 </br>
     * 重点注意：     如果缓冲的事件个数超过最大值，缓冲内部先处理后，再继续接收。
     * 
     * @return      true表示接收事件成功, false 表示本次接收事件失败， 错误内容可通用log查看
     */
    boolean offerEvent (EventRecord er);
    
    
    /**
     * 更新事件接收状态
     * 
     * @param isSucc 是否接收事件
     */
    void onFlushDone(boolean isSucc);
}
