package com.solletia.player.core.p2p.service;

import com.solletia.player.core.p2p.TaskBitInfo;

/**
 * Server-side IP2PService stub that turns each remote call into a call on the owning service's
 * P2PServiceManager. Most methods first check service.serviceManager and return a fixed value when
 * it is null: -1 for runTask, pauseTask and setPlayFileRate, false for isP2PStared, 0 for the
 * download rate, and nothing for the void calls. queryBitInfo and setFileIndexPosition skip that
 * check and go straight to static P2PJniWrapper methods.
 */
final class P2PServiceBinder extends IP2PService.Stub
{
	/**
	 * The manager is read through this reference on every call rather than cached, so a manager
	 * created after binding is still picked up.
	 */
	final P2PService	service;

	P2PServiceBinder(P2PService p2pservice)
	{
		super();
		service = p2pservice;
	}

	/**
	 * 以播放方式开始一个P2P任务
	 * 
	 * @param hash
	 *            任务的hash值
	 * @return -1:P2P服务未启动
	 */
	@Override
	public final int runTask(String hash)
	{
		// -1 marks a missing manager; any other value is passed through unchanged from startTask.
		if (service.serviceManager == null)
		{
			return -1;
		}
		return service.serviceManager.startTask(hash);
	}

	/**
	 * 暂停一个下载任务
	 * 
	 * @param hash
	 *            任务的hash值
	 * @return
	 */
	@Override
	public final int pauseTask(String hash)
	{
		if (service.serviceManager == null)
		{
			return -1;
		}
		return service.serviceManager.pauseTask(hash);
	}

	@Override
	public final TaskBitInfo queryBitInfo(String hash)
	{
		return P2PJniWrapper.queryBitInfo(hash);
	}

	@Override
	public final int setFileIndexPosition(String hash, long position)
	{
		return P2PJniWrapper.setFileIndexPosition(hash, position);
	}

	@Override
	public final void playStarted(String taskId)
	{
		if (service.serviceManager == null)
		{
			return;
		}
		service.serviceManager.onPlayStarted(taskId);
	}

	@Override
	public final void playStoped(String taskId)
	{
		if (service.serviceManager == null)
		{
			return;
		}
		service.serviceManager.onPlayStopped(taskId);
	}

	@Override
	public final void registerCallback(IP2PServiceCallback callback)
	{
		if (service.serviceManager == null)
		{
			return;
		}
		service.serviceManager.registerCallback(callback);
	}

	@Override
	public final void unregisterCallback(IP2PServiceCallback callback)
	{
		if (service.serviceManager == null)
		{
			return;
		}
		service.serviceManager.unregisterCallback(callback);
	}

	@Override
	public final void setCanUse3G(boolean use) {
		if (service.serviceManager == null) {
			return;
		}
		service.serviceManager.setCanUse3G(use);		
	}
	
	@Override
	public final int setPlayFileRate(String taskID, int rate)
	{
		if (service.serviceManager != null)
		{
			return service.serviceManager.setPlayFileRate(taskID, rate);
		}
		return -1;
	}
	
	/**
	 * 检查P2P服务是否在运行
	 * 
	 * @return 返回P2P服务启动状态
	 */
	@Override
	public final boolean isP2PStared()
	{
		if (service.serviceManager != null)
		{
			return service.serviceManager.isP2PStarted();
		} else
		{
			return false;
		}
	}
	
	/**
	 * 查询指定的下载任务速率
	 * @param hash	任务的hash值
	 * @return  下载速度，无任务时为0
	 */
	@Override
	public final int queryDownloadRateByHash(String hash)
	{
		if (service.serviceManager == null)
		{
			return 0;
		}
		NetTaskInfo p2ptask = service.serviceManager.getTaskInfo(hash);
		// A hash the manager does not know yields null here and is reported as a rate of 0.
		if (p2ptask == null)
		{
			return 0;
		}
		else
		{
			return p2ptask.downloadrate;

		}
	}

}
