package com.solletia.player.core.p2p;

/**
 * Java层管理P2P的单例操作类
 * 
 */
public interface IP2PManager {

	/***
	 * P2P service启动原因:宿主此次调用service是本身起的，不是通知service启动(需要启动P2P模块)
	 */
	public static final String KEY_STARTED_BY_OFFICAL_APP = "KEY_STARTED_BY_OFFICAL_APP";
	/**
	 * 非宿主启动P2P service时，传入P2P模块底层库路径
	 */
	public static final String P2P_LIB_PATH = "P2P_LIB_PATH";

	/**
	 * 文件创建flag,边播放边下载（P2P服务边下载边播放）
	 */
	static final int FLAG_CREATE_TASK_PLAY = 1;
	/**
	 * 文件创建flag,只下载 (只下载后播放)
	 */
	static final int FLAG_CREATE_TASK_ONLY_DOWNLOAD = 2;
	/**
	 * 文件创建flag,只创建任务
	 */
	static final int FLAG_CREATE_TASK_ONLY = 3;

	/***
	 * 回调函数列表模式，执行完后回调列表将被清空
	 */
	static final int CALLBACK_MODE_ONCE = 0;

	/***
	 * 回调函数列表模式，执行后回调列表不会被清空
	 */
	static final int CALLBACK_MODE_ALWAYS = 1;

	/**
	 * P2P模块未初始化,此时不能调用个各种方法
	 */
	public static final int P2P_STATE_UNINITED = 0;
	/**
	 * P2P模块成功初始化，可以接受各种调用
	 */
	public static final int P2P_STATE_INITED = 1;
	/**
	 * P2P模块已崩溃，无法运行
	 */
	public static final int P2P_STATE_CRASHED = 2;

	/**
	 * 获取P2P当前状态
	 */
	public int getState();

	/**
	 * 添加P2P模块状态变化监听器
	 * 
	 * @param l
	 */
	public void addP2PStateChangedListener(IP2PStateChangedListener l);

	/**
	 * 移除P2P模块状态变化监听器
	 * 
	 * @param l
	 */
	public void removeP2PStateChangedListener(IP2PStateChangedListener l);

	/**
	 * 添加广播——空间满，P2P停止接受
	 * 
	 * @param l
	 */
	public abstract void addP2PErrorWithDiskFullListener(IP2PErrorDiskNotEnough l);

	/**
	 * 移除广播——空间满，P2P停止接受广播
	 * 
	 * @param l
	 */
	public abstract void removeP2PErrorWithDiskFullListener(IP2PErrorDiskNotEnough l);

	/***
	 * 运行一个任务
	 * 
	 * @param szHash
	 */
	public int runTask(String szHash);

	/**
	 * 暂停一个任务
	 * 
	 * @param szHash
	 */
	public int pauseTask(String szHash);

	/**
	 * 查询下载速度
	 * 
	 * @param szHash
	 */
	public int queryDownloadRateByHash(String szHash);

	/***
	 * 释放资源
	 */
	public void release();

	/**
	 * 通知P2P模块，某个文件正在播放
	 * 
	 * @param szHash
	 */
	public void playStarted(String szHash);

	/**
	 * 通知P2P模块，某个文件停止播放
	 * 
	 * @param szHash
	 */
	public void playStoped(String szHash);

	/**
	 * 查询文件的下载进度信息
	 * 
	 * @param szHash
	 */
	public TaskBitInfo queryBitInfo(String szHash);

	/**
	 * 修改P2P文件当前的播放位置
	 * 
	 * @param hash
	 * @param lOffset
	 */
	public int setFileIndexPosition(String hash, long lOffset);

	/**
	 * 修改P2P上传下载时候是否能使用3G网络
	 * 
	 * @param canUse 为true，可以使用
	 */
	public int setCanUse3G(boolean canUse);

	/**
	 * 修改P2P文件播放比特率
	 * 
	 * @param szHash HASH
	 * @param rate 比特率
	 */
	public int setPlayFileRate(String szHash, int rate);

	/***
	 * 判断p2p模块是否启动,true则启动,false 表示正在启动
	 */
	public boolean isP2pStarted();

}
