/*
 * Serializable data holder for one event record: id, type, times, name, parameter map, and send
 * and handling state, with every accessor synchronized on the instance.
 */
package com.tencent.feedback.ua;

import java.io.Serializable;
import java.util.Map;

/**
 * 事件记录
 */
public class EventRecord implements Serializable {

	/**
	 * id
	 */
	private long id 		= -1;
	/**
	 * type
	 */
	private String type;
	/**
	 * time
	 */
	private long time;
	/**
	 * eventName
	 */
	private String eventName;
	/**
	 * params
	 */
	private Map params;
	
	/**
	 * 是否为故障类型
	 */
	private boolean crashRecord	= false;
	
	/**
	 * 发送的次数
	 */
	private long sendCount;
	
	/**
	 * 是否已经处理
	 */
	private boolean handled;
	
	/**
	 * 记录生成的时间
	 */
	private long recordTime;
	
	/**
	 * 获取id
	 */
	public final synchronized long getId() {
		// Stays -1 until setId is called; CommonRecordUploader collects these ids to delete
		// uploaded records.
		return id;
	}

	/**
	 *  设置id
	 */
	public final synchronized void setId(long id) {
		this.id = id;
	}

	/**
	 * 获取type
	 */
	public final synchronized String getType() {
		return type;
	}

	/**
	 * 设置type
	 */
	public final synchronized void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取time
	 */
	public final synchronized long getTime() {
		return time;
	}

	/**
	 * 设置time
	 */
	public final synchronized void setTime(long time) {
		this.time = time;
	}


	/**
	 * 获取eventName
	 */
	public final synchronized String getEventName() {
		return eventName;
	}

	/**
	 * 设置eventName
	 */
	public final synchronized void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * 获取params
	 */
	public final synchronized Map getParams() {
		// The stored map reference itself is returned; CommonRecordUploader leaves records whose
		// map is null out of its package.
		return params;
	}

	/**
	 * 设置params
	 */
	public final synchronized void setParams(Map params) {
		this.params = params;
	}

	/**
	 * 是否为故障类型
	 * 
	 */
	public final synchronized boolean isCrashRecord() {
		// Nothing in this class assigns crashRecord after its false default.
		return crashRecord;
	}
	
	/**
	 * 返回发送次数
	 */
	public final synchronized long getSendCount() {
		return sendCount;
	}

	/**
	 * 标识已重试上传
	 */
	public final synchronized void markRetried() {
		// Sets the count to 1 rather than adding to it, so repeated calls leave it at 1.
		sendCount = 1;
	}
	
	/**
	 * 该记录是否已经处理了
	 */
	public final synchronized boolean isHandled() {
		return this.handled;
	}
	
	/**
	 * 设置该记录的处理状态
	 */
	public final synchronized void setHandled(boolean state) {
		this.handled = state;
	}
	

	/**
	 * 获取记录生成的时间
	 */
	public final synchronized long getRecordTime() {
		return recordTime;
	}
	
	/**
	 * 设置记录生成时间
	 */
	public final synchronized void setRecordTime(long time) {
		this.recordTime = time;
	}
}
