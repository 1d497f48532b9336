/*
 * Each task carries one native event's fields and handles them on the shared P2PServiceManager
 * when run. Every branch requires what == 3 and a non-null manager.context, and then switches on
 * errorType. For 9999 it tries to move downloads to the default path and recreate the task; if
 * that fails it deletes the other tasks and resets. For 10000 it only logs. For 9000 it records
 * arg3 as currentHash, updates the playing state and deletes the other tasks.
 */
package com.solletia.player.core.p2p.service;

import com.solletia.player.core.setting.SettingStore;
import com.solletia.player.core.stat.StatReporter;
import com.solletia.player.utils.AppLog;
import com.solletia.player.utils.StorageUtils;

final class P2PNativeEventTask implements Runnable
{
	final P2PServiceManager	manager;
	private final int		errorType;
	private final int		what;
	private final int		arg2;
	private final String	arg3;

	P2PNativeEventTask(P2PServiceManager manager, int errorType, int what,
			int arg2, String arg3)
	{
		this.manager = manager;
		this.errorType = errorType;
		this.what = what;
		this.arg2 = arg2;
		this.arg3 = arg3;
	}

	@Override
	public final void run()
	{
		AppLog.log(this.manager.logTag, "postEventFromNative P2P Error errortype:" + this.errorType + " what = " +
				what + " arg1 = " + this.errorType +" arg2 = " + arg2 + " arg3 = " + arg3);
		if (this.manager.context != null && what == 3 && this.errorType == 9999)
		{	//如果创建任务时发现sd卡不够用就试图换个sd卡
			// A retry needs arg2 == 1 and an arg3 that starts with the prefix checked here;
			// otherwise it goes straight to the fallback.
			if(arg2 == 1 && arg3 != null && arg3.startsWith("qvod://"))
			{
				String defaultPath = P2PServiceManager.getDefaultPath(this.manager);
				if (defaultPath != null)
				{
					long freesize = StorageUtils.getFreeSize(defaultPath);
					// The free space must exceed the task size by at least 1024 * 1024 = 1048576.
					if (freesize >= P2PServiceManager.getTaskSize(arg3) + 1024*1024)
					{
						// Only the final slash is removed, because lastIndexOf finds that last
						// character; for example "/a/b/" becomes "/a/b" before the cache dir is
						// added.
						if (defaultPath.endsWith("/"))
						{
							defaultPath = defaultPath.substring(0, defaultPath.lastIndexOf("/"));
						}
						defaultPath = defaultPath + this.manager.getCacheDir();
						// The native path and the saved setting are updated before createTask, so
						// the new task uses the new path.
						P2PJniWrapper.setDefaultDownPath(defaultPath);
						//更改成当前创建任务的path
						SettingStore.saveDownloadPath(this.manager.context, defaultPath);
						AppLog.log(this.manager.logTag, "P2P use new sd card to download path :" + defaultPath);
						PlayTaskParam playTaskParam = new PlayTaskParam();
						playTaskParam.createTime = System.currentTimeMillis();
						playTaskParam.isPrivate = false;
						playTaskParam.fromType = PlayTaskParam.CREATE_TYPE_APPLCATION;
						playTaskParam.refUrl = null;
						playTaskParam.refUrlTitle = null;
						this.manager.createTask(arg3);
						AppLog.log(this.manager.logTag, "P2P use new sd card to download create task : " + arg3);
						manager.onTaskReady();
						// Returning here skips the delete-and-reset fallback below.
						return;
					}
				}
			}
			// This fallback runs whenever any retry condition fails.
			P2PJniWrapper.deleteOtherTask(manager.currentHash);
			P2PServiceManager.resetTask(manager);
			return;
		}
		if(this.manager.context != null && what == 3 && this.errorType == 10000)
		{
			AppLog.log(this.manager.logTag,"postEventFromNative called from P2P ,hash为"
					+ arg3 + "的网络任务已经下载完毕！");
			return;
		}
		if (this.manager.context != null && what == 3 && this.errorType == 9000)
		{
			AppLog.log(this.manager.logTag,"postEventFromNative called from P2P ,hash为"
					+ arg3 + "的网络任务创建成功！");
			// currentHash is set before the deleteOtherTask call below, so the task just created
			// is the one that is kept.
			manager.currentHash = arg3;
			P2PServiceManager.onTaskCreated(manager);
			if (this.manager.playing && arg3 != null && arg3.equals(manager.currentHash))
			{
				P2PJniWrapper.qnet_setPlayingTask(arg3, this.manager.playing);
				AppLog.log(this.manager.logTag,"postEventFromNative called from P2P ,通知hash为"
						+ arg3 + "网络任务处于播放状态！");
				P2PJniWrapper.qnet_setOnWhichPage(1);
			}
			//删除当前任务以外的其他任务
			P2PJniWrapper.deleteOtherTask(manager.currentHash);
			// The reports are sent only for a 9000 event.
			StatReporter.reportStart(manager.context);
			StatReporter.reportDevice(manager.context);
		}
	}
}
