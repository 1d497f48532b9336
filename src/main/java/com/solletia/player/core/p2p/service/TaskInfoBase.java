/*
 * Abstract base for task records that keeps owner, privacy flag, history time and last play time
 * in plain fields with getters and setters; subclasses supply only the name.
 */
package com.solletia.player.core.p2p.service;

import java.util.Date;

/**
 * 任务信息基类：归属、私密、历史及最后播放时间
 */
public abstract class TaskInfoBase {
	private String owner;
	private int isPriv;
	private int historyTime;
	/**
	 * Stored by reference: the setter keeps the caller's Date and the getter returns that same
	 * object, so changing it later changes this record.
	 */
	private Date lastPlayTime;

	public abstract String getName();

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getIsPriv() {
		return isPriv;
	}

	public void setIsPriv(int isPriv) {
		this.isPriv = isPriv;
	}

	public int getHistoryTime() {
		return historyTime;
	}

	public void setHistoryTime(int historyTime) {
		this.historyTime = historyTime;
	}

	public Date getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(Date lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}
}
