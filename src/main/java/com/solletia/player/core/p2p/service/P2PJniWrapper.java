/*
 * Wraps the native P2P library as static methods. They start and stop the engine, set global
 * options, and create, run, pause, delete and query download tasks identified by hash strings.
 * Most methods pass straight through to a qnet_ native call and return its code, where 0 means
 * success. The query helpers build result objects for the native side to fill, and turn a failure
 * into null or an empty string. queryTaskList underlies the bulk operations, which walk its list
 * to count, pause or delete tasks.
 */
package com.solletia.player.core.p2p.service;

import com.solletia.player.core.p2p.TaskBitInfo;
import com.solletia.player.core.p2p.VipAccInfo;
import com.solletia.player.core.p2p.VipLoginStatus;
import com.solletia.player.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * P2P JNI接口的封装类
 */
public class P2PJniWrapper {
	public static int flag = 0;
	/* 统计下载量 */
	public static int[] downloadCounters = new int[4]; 
	/**
	 * Init P2P
	 * @param szDbName数据库名
	 * @param szTempPath：临时路径
	 * @param initParam：初始化参数
	 * @return JNI代码
	 */
	public static int init(String szDbName, String szTempPath, P2pInitParam initParam) {
		// A nonzero code is logged as an error and returned unchanged.
		int code = qnet_init(szDbName, szTempPath, initParam);
		AppLog.log("JNIWrapper", "qnet_init() code = " + code + " error ? " + (code == 0 ? false: true));
		return code;
	}
	
	/**
	 * UnInit P2P
	 */
	public static void uninit() {
		qnet_uninit();
	}
	
	/**
	 * 设置上传状态
	 * @param bUpload 表示是否上传
	 * @return 0成功
	 */
	public static int setUploadStatus(boolean bUpload) {
		return qnet_setUploadStatus(bUpload);
	}

	/**
	 * 设置文件下载位置
	 * @param hash HASH值
	 * @param position 文件下载位置
	 * @return 0成功
	 */
	public static int setDownloadPos(String hash, long position) {
		// Always passes seek flag 1 to the native call.
		return qnet_setDownloadPos(hash, position, 1);
	}
	
	/**
	 * 设置文件位置
	 * @param hash HASH值
	 * @param position 文件位置
	 * @return 0成功
	 */
	public static int setFileIndexPosition(String hash, long position) {
		return qnet_setFileIndexPosition(hash, position);
	}
	
	/**
	 * 设置下载路径
	 * @param path 路径
	 * @return 0成功
	 */
	public static int setDefaultDownPath(String path) {
		return qnet_setDefaultDownPath(path);
	}

	/**
	 * 设置是否为小文件
	 * @param small 是否为小文件
	 * @return 0成功
	 */
	public static int setSmallFile(boolean small) {
		return qnet_setSmallFile(small);
	}
	
	/**
	 * 设置网络状态
	 * @param status 网络状态
	 * @return 0成功
	 */
	public static int setNetworkStatus(boolean status) {
		return qnet_setNetworkStatus(status);
	}
		
	/**
	 * 查询比特信息
	 * @param hash HASH值
	 * @return 比特信息
	 */
	public static TaskBitInfo queryBitInfo(String hash) {
		TaskBitInfo bitInfo = new TaskBitInfo();

		// Any nonzero native code discards the object and returns null.
		if (qnet_queryBitInfo(hash, bitInfo) != 0)
		{
			return null;
		}	

		return bitInfo;
	}
	
	/**
	 * 创建任务
	 * @param url 地址
	 * @param type 任务类型
	 * @return HASH值
	 */
	public static String createTask(String url, int type) {
		// createTask passes this 40-byte buffer to native code and reads the hash back from it.
		byte[] hash = new byte[40];

		// Failure gives an empty string, not null; on success the string is decoded from all 40
		// bytes.
		if (qnet_createTask(url, hash, type) != 0) {
			return "";
		}	

		return new String(hash);
	}
	
	/**
	 * 运行任务
	 * @param hash HASH值
	 * @return 0成功
	 */
	public static int runTask(String hash) {
		AppLog.log("JNIWrapper", "runTask.. hash = " + hash);
		return qnet_runTask(hash);
	}
	
	/**
	 * 暂停任务
	 * @param hash HASH值
	 * @return 0成功
	 */
	public static int pauseTask(String hash) {
		AppLog.log("JNIWrapper", "pauseTask.. hash = " + hash);
		return qnet_pauseTask(hash);
	}
	
	/**
	 * 删除任务
	 * @param hash HASH值
	 * @return 0成功
	 */
	public static int deleteTask(String hash) {
		AppLog.log("JNIWrapper", "deleteTask.. hash = " + hash);
		return qnet_deleteTask(hash);
	}
	
	/**
	 * 查询任务
	 * @param hash HASH值
	 * @return 任务信息
	 */
	public static NetTaskInfo queryTask(String hash) {
		NetTaskInfo info = new NetTaskInfo();

		// Success is judged by the filled object: if the first hash byte is still zero, getHash is
		// null and the method returns null.
		qnet_queryTaskByHash(hash, info);
		
		if(info.getHash() == null){
		    return null;
		}
		
		return info;
	}

	/**
	 * 查询运行任务的数目
	 * @return 数目
	 */
	public static int queryRunningTaskCount() {
		int iRunningCount = 0;
		List<NetTaskInfo> myList = queryTaskList();

		// A missing or empty list counts as zero running tasks.
		if (myList == null || myList.size() == 0) {
			return 0;
		}
		
		iRunningCount = getDownloadingTaskCount(myList);

		return iRunningCount;
	}

	/**
	 * 取得正在下载的任务的数目
	 * @param myList 任务列表
	 * @return 数目
	 */
	public static int getDownloadingTaskCount(List<NetTaskInfo> myList) {
		if(myList == null){
			return 0;
		}
		
		int iRunningCount = 0;
		for (NetTaskInfo info : myList) {
			if (info != null && info.status == 1) {
				// 未下载完或文件长度未知的任务算作正在下载
				if (info.filelen > info.totaldownload  || info.filelen == 0) {
					iRunningCount++;
				}
			}
		}
		return iRunningCount;
	}

	/**
	 * 查询任务列表
	 * @return 任务列表，失败返回null
	 */
	public static List<NetTaskInfo> queryTaskList() {
		int num = 0;
		// The first attempt uses ten preallocated slots, each a real object because the native
		// side fills it in place.
		NetTaskInfo[] buff = new NetTaskInfo[10];
		for (int i = 0; i < 10; i++)
		{
			buff[i] = new NetTaskInfo();
		}
		int[] num1 = new int[1];
		int err = qnet_queryTaskInfo(buff, num1);
		AppLog.log("JNIWrapper", "err=" + err);
		
		// -15: 缓冲区不足，按返回的数目重新分配后再查询
		if (err == -15) 
		{
			// num1[0] holds the task count the native side needs, and four spare slots are added
			// before the second query; a count of 12 gives 16 slots.
			num = num1[0];
			if (num > 0)
			{ 
				AppLog.log("JNIWrapper", "buffer not enough!!! num[0]=" + num1[0]);
				buff = new NetTaskInfo[num+4];
				for (int i = 0; i < num+4; i++)
				{
					buff[i] = new NetTaskInfo();
				}
				qnet_queryTaskInfo(buff, num1);
			}
			else
			{
				// An undersized buffer with no reported count ends the query as a failure.
				return null;
			}
			
		}
		else if (err != 0)
		{
			return null; 
		}

		// 将非空的任务添加到myList
		List<NetTaskInfo> myList = new ArrayList<NetTaskInfo>(buff.length);
		for (NetTaskInfo info : buff) 
		{
			if (info.getHash() != null)
			{
				myList.add(info);
			}
		}
		return myList;
		
	}

	/**
	 * 设置速率限制
	 * @param bitRate 速率
	 * @return 0成功
	 */
	public static int setRateLimit(int bitRate) {
		return qnet_setRateLimit(bitRate);
	}

	
	/**
	 * 释放资源
	 */
	public static void release()
    {
        // Defaults to ending all tasks and shutting the native layer down.
        release(true);
    }
	
	/**
	 * 释放资源
	 * @param endTask	是否为结束任务
	 */
	public static void release(boolean endTask)
    {
	    // With endTask false nothing happens; with true, running tasks are paused while the engine
	    // is still up, and only then is it uninitialised.
	    if(endTask){
	        stopAllTask();
	        qnet_uninit();
	    }
    }

    //暂停所有运行中的任务
    public static void stopAllTask() {
        List<NetTaskInfo> myList = queryTaskList();
        if (myList != null) 
        {
            for (NetTaskInfo info : myList) 
            {
                String hash = "";
                // Only tasks with status 1, the state getDownloadingTaskCount also treats as
                // active, are paused.
                if (info.status == 1) 
                {
                    hash = info.getHash();
                    if (hash != null)
                    {
                        pauseTask(hash);
                    }
                }
            }
        }       
    }

    //删除所有任务
    public static void deleteAllTask() {
    	List<NetTaskInfo> myList = queryTaskList();
    	if (myList != null) 
    	{
    		for (NetTaskInfo info : myList) 
    		{
                String hash = null;
                hash = info.getHash();
    			if (hash != null) 
    			{
    				deleteTask(hash);
    			}
    		}
    	}   		
    }

    //删除非当前的任务
    public static void deleteOtherTask(String curHash) {
        List<NetTaskInfo> myList = queryTaskList();
        if (myList != null) 
        {
            for (NetTaskInfo info : myList) 
            {
                String hash = null;
                hash = info.getHash();
                // A null curHash matches no task, so every task with a hash is deleted.
                if (hash != null && !hash.equals(curHash)) 
                {
                    deleteTask(hash);
                }
            }
        }
    }

	/**
	 * 设置加速点播任务接口
	 * @param hash
	 * @param enable
	 * @return 0 设置成功， 其它失败
	 */
	public static int setVipTaskAccelerate(String hash, boolean enable) {
		return qnet_setVipTaskAccelerate(hash, enable);
	}
	
	/**
	 * 查询VIP全局加速统计信息接口
	 * @return 空值 失败
	 */
	public static VipAccInfo getVipGlobalAccelerateInfo() {
		VipAccInfo accInfo = new VipAccInfo();
		int err = qnet_getVipGlobalAccelerateInfo( accInfo );
		
		// The object is returned only for native code 0.
		return (err == 0)?accInfo:null;
	}
	
	/**
	 * 查询VIP加速HASH库
	 * @param hash
	 */
	public static int searchAccHash(String hash) {
		return qnet_isAccHash(hash);
	}
	
	/**
	 * 查询任务下载流量
	 * @param hash
	 * @return 指定hash的累计计数，超出上限后返回0
	 */
	public static long queryTaskTotalDownloadLen(String hash) {
		long downloadCounter = 0;
		// Only hashes "0001" to "0004" have counters, and any other hash returns 0. Each call adds
		// a fixed step and returns the new total until the counter passes its cap, then returns 0:
		// for "0002" the calls return 4, 8, up to 104, then 0, and "0001" steps by 10 past
		// 10240000.
		if ("0001".equals(hash)) {
			if (downloadCounters[0] > 10240000)
				return 0;
			downloadCounters[0] += 10;
			downloadCounter = downloadCounters[0];	
		} else if ("0002".equals(hash)) {
			if (downloadCounters[1] > 100)
				return 0;
			downloadCounters[1] += 4;
			downloadCounter = downloadCounters[1];
		} else if ("0003".equals(hash)) {
			if (downloadCounters[2] > 100)
				return 0;
			downloadCounters[2] += 2;
			downloadCounter = downloadCounters[2];
		} else if ("0004".equals(hash)) {
			if (downloadCounters[3] > 100)
				return 0;
			// Pre-increment, so the first call returns 1.
			downloadCounter = ++downloadCounters[3];
		}
		return downloadCounter;
	}
	
	//JNI Wrapper...start
	public native static int qnet_init(String szDbName, String szTempPath, P2pInitParam param);
	public native static void qnet_uninit();	
	public native static int qnet_setUploadStatus(boolean bUpload);
	public native static int qnet_setDownloadPos(String hash, long position, int seek);
	public native static int qnet_setFileIndexPosition(String hash, long position);
	
	public native static int qnet_setDefaultDownPath(String path);
	public native static int qnet_setSmallFile(boolean bSmallFile); 
	public native static int qnet_setNetworkStatus(boolean bNetStatus);	
	/**
	 * 查询任务的比特块信息
	 */
	public native static int qnet_queryBitInfo(String hash, TaskBitInfo bitInfo);
	
	public native static int qnet_setRateLimit(int bitRate);
	public native static int qnet_createTask(String fileName, byte[] hash, int nTaskType);
	public native static int qnet_runTask(String hash);
	public native static int qnet_pauseTask(String hash);
	public native static int qnet_deleteTask(String hash);
	public native static int qnet_setVipTaskAccelerate(String hash, boolean enable);
	public native static int qnet_getVipGlobalAccelerateInfo(VipAccInfo accInfo);
	public native static int qnet_isAccHash(String hash);
	public native static int qnet_queryTaskByHash(String hash, NetTaskInfo task);
	/**
	 * Fills the caller's preallocated array and puts a task count in num[0]; a -15 return means
	 * the array was too small, which queryTaskList handles.
	 */
	public native static int qnet_queryTaskInfo(NetTaskInfo[] pInfo, int[] num);
	// 获取P2P版本
	public native static String qnet_getP2pVersion();
	public native static void setCallBackObj(P2PServiceManager object);
	public native static int qnet_setPlayingTask(String hash, boolean isPlaying);
	public native static int qnet_setPlayFileRate(String hash, int rate);
	/**
	 * 查询隐藏任务信息
	 */
	public native static int qnet_queryHideTaskInfo(NetTaskInfo[] pInfo, int[] num);
	public native static int qnet_setOnWhichPage(int page);
	public native static int qnet_setLoginStatus(VipLoginStatus loginStatus);
	public native static int qnet_queryHttpAddress(String hash);
	//JNI Wrapper...end
}
