/*
 * Runs the user-action event module as a process-wide singleton built by create. reportEvent turns
 * an event name and parameters into an EventRecord and offers it to one of two sinks, after
 * checkAvailable confirms the module is active, ready and under the active strategy's daily
 * traffic limit. Strategy values come from localStrategy until StrategyResponseHandler seeds
 * serverStrategy and the common strategy marks it valid. On module start, only the main process
 * that wins the process lock schedules the periodic upload, refresh and launch-poll tasks, reports
 * the launch event and posts the model event when the model key changed.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.AppInfo;
import com.tencent.feedback.common.AppUtils;
import com.tencent.feedback.common.BaseModule;
import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.DeviceInfo;
import com.tencent.feedback.common.PeriodicUploadTask;
import com.tencent.feedback.common.ProcessLock;
import com.tencent.feedback.common.SdkLog;
import com.tencent.feedback.common.TaskScheduler;
import com.tencent.feedback.common.UsageTracker;
import com.tencent.feedback.common.storage.DailyUsage;
import com.tencent.feedback.common.storage.RecordDao;
import com.tencent.feedback.common.strategy.StrategyManager;
import com.tencent.feedback.info.NativeInfo;
import com.tencent.feedback.upload.UploadHandler;
import com.tencent.feedback.upload.UploadHandlerFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class UaManager extends BaseModule {
	/**
	 * Set once by create and never cleared here. reportEvent and uploadIfReady return false, and
	 * currentRecord returns null, while it is null.
	 */
	private static UaManager instance = null;
	private StrategyConfig localStrategy = null;
	/**
	 * Stays null until StrategyResponseHandler seeds it on the first 301 response;
	 * hasServerStrategy reports whether that has happened.
	 */
	private StrategyConfig serverStrategy = null;
	/**
	 * reportEvent sends events with doFlush false here and doFlush true to secondaryHandler.
	 * setActive notifies both sinks.
	 */
	private EventSink primaryHandler = null;
	private EventSink secondaryHandler = null;
	private final boolean enabled = true;
	private boolean initialized = false;

	private UaManager(Context context, String crashAddr, UploadHandler conInfo) {
		// Registers StrategyResponseHandler for responses; 301 is the only command id that handler
		// accepts.
		super(context, crashAddr, 1, 201, 301, conInfo, new StrategyResponseHandler(context));
		localStrategy = new StrategyConfig();
		primaryHandler = new PrimaryEventSink(context);
		secondaryHandler = new EventBuffer(context);
	}

	/**
	 * Synchronized, so concurrent first calls build a single instance and init runs once. Later
	 * calls ignore their arguments and return the existing instance.
	 */
	public static synchronized UaManager create(Context context, String crashAddr, UploadHandler conInfo) {
		if (instance == null) {
			SdkLog.info("rqdp{  ua create instance}");
			instance = new UaManager(context, crashAddr, conInfo);
			instance.init();
		}
		return instance;
	}

	public static synchronized UaManager getInstance() {
		return instance;
	}

	public final synchronized StrategyConfig getLocalStrategy() {
		return localStrategy;
	}

	public final synchronized StrategyConfig getServerStrategy() {
		return serverStrategy;
	}

	public final synchronized void setServerStrategy(StrategyConfig s) {
		this.serverStrategy = s;

	}

	/**
	 * The server strategy is used only while the common strategy marks it valid and one has been
	 * received; otherwise it falls back to localStrategy. Any failure returns null, so callers must
	 * handle null.
	 */
	public final StrategyConfig getActiveStrategy() {
		StrategyConfig result = null;
		try {
			StrategyManager cinfo = StrategyManager.getInstance(context);
			if (cinfo.getCommonStrategy().isServerStrategyValid()) {
				result = getServerStrategy();
			}
			if (result == null) {
				result = getLocalStrategy();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			result = null;
		}
		return result;
	}

	private synchronized EventSink getPrimaryHandler() {
		return primaryHandler;
	}

	private synchronized EventSink getSecondaryHandler() {
		return secondaryHandler;
	}

	public static synchronized UploadHandler getSettings(Context context, boolean crash) {
		return UploadHandlerFactory.create(context, crash);
	}

	private synchronized boolean isEnabled() {
		return enabled;
	}

	@Override
	public final synchronized boolean isReady() {
		return initialized;
	}

	@Override
	public final synchronized void markReady() {
		initialized = true;
	}

	/**
	 * Returns false without building a record when checkAvailable fails or the chosen sink is
	 * null. Otherwise it returns the sink's offerEvent result.
	 */
	public static boolean reportEvent(String eventName, boolean quickFlag, long startTime, long totalTime,
			Map<String, String> params, boolean doFlush) {
		SdkLog.info("rqdp{  onUA} %s,%b,%d,%d,%b", eventName, quickFlag, startTime, totalTime, doFlush);
		if (!checkAvailable()) {
			return false;
		}
		UaManager manager = UaManager.getInstance();
		EventSink handler = doFlush ? manager.getSecondaryHandler() : manager.getPrimaryHandler();
		if (handler == null) {
			return false;
		}
		EventRecord record = null;
		final Context context = manager.context;

		if (eventName != null) {
			CommonInfo cInfo = CommonInfo.getInstance();
			if (cInfo == null) {
				SdkLog.error("rqdp{  CommonInfo have not been Created return null!}");
			} else {
				String commonUA = cInfo.getUserId();
				long initTime = cInfo.getServerTimeOffset();

				// Caller params are copied first, so the fixed keys below overwrite any caller
				// entry with the same name, and the caller's map is not modified.
				Map<String, String> infos = new HashMap<String, String>();
				if (params != null) {
					infos.putAll(params);
				}
				// Event time is the local clock plus the server offset. For example, a 1,000 ms
				// offset at 5,000,000 ms now gives 5,001,000.
				initTime += new Date().getTime();

				String srcip = cInfo.getSourceIp();

				String channel = AppInfo.getChannel(context);
				// Values are concatenated with "", so a null channel or a null getter result is
				// stored as the text "null".
				channel = channel == null ? "null" : channel;

				infos.put("A1", commonUA + "");
				infos.put("A19", channel + "");
				infos.put("srcip", srcip + "");
				infos.put("A25", quickFlag + "");
				infos.put("A26", startTime + "");
				infos.put("A27", totalTime + "");
				infos.put("A2", cInfo.getProductId() + "");

				DetailUserInfo userInfo = DetailUserInfo.getInstance(context);

				infos.put("A4", userInfo.getMacAddress() + "");

				infos.put("A6", userInfo.getSubscriberId() + "");
				infos.put("A7", userInfo.getAndroidId() + "");

				NativeInfo nativeInfo = NativeInfo.getInstance(context);
				infos.put("A3", nativeInfo.abi + "");
				infos.put("A23", userInfo.getDeviceKey() + "");

				record = new EventRecord();

				record.setEventName(eventName + "");

				record.setTime(initTime);

				record.setType("UA");
				record.setParams(infos);

				record.markRetried();
				int imodify = 0;
				final long fstart = 20 * 60 * 1000;
				long fTotal = 50 * 1000 * 1000;

				// Each threshold met adds one: startTime at least 1,200,000 ms, and totalTime at
				// least 50,000,000 ms. For example, 1,500,000 and 60,000,000 give 2, stored as
				// recordTime with handled true. Zeros give recordTime 0 and handled false.
				if (startTime >= fstart) {
					imodify = 1;
				}

				if (totalTime >= fTotal) {
					imodify++;
				}

				if (imodify > 0) {
					record.setRecordTime(imodify);
					record.setHandled(true);
				} else {
					record.setRecordTime(0L);
					record.setHandled(false);
				}
			}
		}

		// With a null eventName or a missing CommonInfo, record is still null here and is passed
		// to the sink as it is.
		return handler.offerEvent(record);

	}

	public static synchronized UploadHandler currentRecord() {
		if (instance == null) {
			return null;
		}
		return instance.getUploadHandler();
	}

	/**
	 * Uploads only when the instance exists and checkAvailable passes, returning upload's result;
	 * otherwise returns false.
	 */
	public static boolean uploadIfReady() {
		boolean result = false;
		UaManager manager = getInstance();

		if (manager == null) {
			SdkLog.warn("rqdp{  ua module not ready!}");
		} else if (checkAvailable()) {
			result = manager.upload();
		}

		return result;
	}

	/**
	 * Checks in order that the instance exists, isActive, isReady (enabled is fixed at true), then
	 * daily traffic. For example, 600,000 upload plus 500,000 download bytes against a 1,000,000
	 * limit fails. A null active strategy skips the traffic check.
	 */
	private static boolean checkAvailable() {
		UaManager manager = UaManager.getInstance();
		if (manager == null) {
			SdkLog.error("rqdp{  not init ua}");
			return false;
		}
		boolean result = manager.isActive();
		if (result && manager.isEnabled()) {
			result = manager.isReady();
		}

		if (!result) {
			return result;
		}

		StrategyConfig config = manager.getActiveStrategy();
		if (config != null) {
			DailyUsage daily = UsageTracker.getDailyUsage(manager.context);
			if (daily.uploadBytes + daily.downloadBytes >= config.getDailyLimit()) {
				SdkLog.warn("rqdp{  reach daily consume limited!} %d ", config.getDailyLimit());
				return false;
			}
		}

		return result;
	}

	@Override
	public final boolean hasServerStrategy() {
		return getServerStrategy() != null;
	}

	/**
	 * Deletes stored records of types 3, 4, 5 and 9, using Long.MAX_VALUE as the time bound, then
	 * removes the saved strategy for this module's strategyId. Both counts are only logged.
	 */
	@Override
	public final void cleanUp() {
		super.cleanUp();
		SdkLog.debug("rqdp{  RecordDAO.deleteRecords() start}");
		int nums = RecordDao.deleteRecords(this.context, new int[] { 3, 4, 5, 9 }, Long.MAX_VALUE);

		SdkLog.info("rqdp{  ua first clean }%d", nums);

		int c = DeviceInfo.removeStrategy(this.context, this.strategyId);

		SdkLog.info("rqdp{  ua remove strategy }%d", c);
	}

	@Override
	public final void onModuleStarted() {
		super.onModuleStarted();
		boolean singleton = false;
		// The rest runs only with fewer than two processes, in the main process, and after
		// ProcessLock grants the key "sig_" plus moduleId. Any other process returns right after
		// super.onModuleStarted.
		if (getProcessCount() < 2 && isMainProcess()) {
			String key = "sig_" + moduleId;
			if (ProcessLock.getInstance(context).tryLock(key)) {
				singleton = true;
				SdkLog.info("rqdp{  get lock %s do singleton!}", key);
			}
		}
		if (!singleton) {
			return;
		}

		UaManager manager = getInstance();

		int firstInterval = -1;
		int secondInterval = -1;
		StrategyConfig config = null;
		// Any throw leaves both intervals at -1, and both must be positive before either periodic
		// task is scheduled.
		try {
			config = manager.getActiveStrategy();

			if (config.isUsable()) {
				firstInterval = config.getFirstInterval();
				secondInterval = config.getSecondInterval();
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}

		if (firstInterval > 0 && secondInterval > 0) {
			TaskScheduler runner = TaskScheduler.getInstance();
			PeriodicUploadTask commonTask = new PeriodicUploadTask(context, firstInterval);
			// Intervals are minutes, used as both the initial delay and the period. For example,
			// 15 gives 900,000 ms.
			long first = firstInterval * 60 * 1000;
			long interval = firstInterval * 60 * 1000;
			runner.schedule(16, commonTask, first, interval);

			DeviceInfoRefreshTask refreshTask = new DeviceInfoRefreshTask(context);
			first = secondInterval * 60 * 1000;
			interval = secondInterval * 60 * 1000;
			TaskScheduler.getInstance().schedule(17, refreshTask, first, interval);
		}

		DeviceInfo dinfo = DeviceInfo.getInstance(context);
		if (dinfo == null) {
			SdkLog.warn("rqdp{  DeviceInfo == null?,return}");
		} else {
			Map<String, String> params = new HashMap<String, String>();

			params.put("A33", DeviceInfo.getAppVersion(context));
			// A63 "Y" marks this start-up launch; AppLaunchTask sends "N" for later returns to the
			// foreground.
			params.put("A63", "Y");

			if (AppUtils.isRooted(context)) {
				params.put("A21", "Y");
			} else {
				params.put("A21", "N");
			}

			if (StrategyManager.getInstance(context).isStrategyUpdated()) {
				params.put("A45", "Y");
			} else {
				params.put("A45", "N");
			}

			try {
				boolean serverStEffect = false;
				// While SVR_STRATEG_META is "false", each such start adds one to a non-negative
				// STAT_META, so "3" becomes "4". Once it holds anything else, a positive count is
				// sent as statCnt1 and reset to "0". The default "-1" is never incremented.
				String metaInfo = AppUtils.getPreference(context, "SVR_STRATEG_META", "false");
				int stInt = -1;
				if (metaInfo.equals("false")) {
					SdkLog.debug("rqdp{ server strategy not effective}");
					serverStEffect = false;
				} else {
					serverStEffect = true;
				}

				if (!serverStEffect) {
					stInt = Integer.valueOf(AppUtils.getPreference(context, "STAT_META", "-1"));
					if (stInt >= 0) {
						stInt++;
						AppUtils.putPreference(context, "STAT_META", stInt + "");
					}

					SdkLog.verbose("rqdp{  STAT_META }" + stInt);

				} else {
					stInt = Integer.valueOf(AppUtils.getPreference(context, "STAT_META", "-1"));
					if (stInt > 0) {
						params.put("statCnt1", String.valueOf(stInt));
						AppUtils.putPreference(context, "STAT_META", 0 + "");

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Goes through the secondary sink because doFlush is true, and only if checkAvailable
			// passes at this point.
			reportEvent("rqd_applaunched", true, 0, 0, params, true);

			try {
				StrategyConfig ist = manager.getActiveStrategy();
				boolean autoRecord = ist.isAutoLaunchEnabled();
				if (autoRecord) {
					int ut = ist.getAutoLaunchInterval();
					TaskScheduler runner = TaskScheduler.getInstance();
					AppLaunchTask task = new AppLaunchTask(context, ut);
					// The auto-launch interval is multiplied by 1000. For example, 30 gives a
					// 30,000 ms delay and period for task 18.
					long interval = ut * 1000;
					runner.schedule(18, task, interval, interval);
				}
			} catch (Exception exu) {
				SdkLog.warn("rqdp{  startAutoLaunchEvent failed! }");
				SdkLog.verbose("rqdp{  startAutoLaunchEvent failed! }" + exu.getMessage());
			}
		}

		try {
			// The model event is posted only when the saved "rqd_model" value differs from the
			// current model key; a failed read skips it.
			String oldModel = AppUtils.getPreference(context, "rqd_model", "");

			if (NativeInfo.getModelKey().equals(oldModel)) {
				return;
			}
		} catch (Exception e) {
			SdkLog.warn("rqdp{  save modelEvent upload flag failed! }");
			return;
		}

		ModelEventUploader modelTask = new ModelEventUploader(this);
		TaskScheduler.getInstance().postDelayed(modelTask, 50000L);
		try {
			// Saved right after posting, so later starts skip the model event until the key
			// changes, even before the delayed task has run.
			AppUtils.putPreference(context, "rqd_model", NativeInfo.getModelKey());
		} catch (Exception e) {
			SdkLog.warn("rqdp{  save modelEvent upload flag failed! }");
			e.printStackTrace();
		}
	}

	@Override
	public final synchronized void setActive(boolean full) {
		if (full != isActive()) {
			super.setActive(full);

			EventSink handler = getPrimaryHandler();
			if (handler != null) {
				handler.onFlushDone(full);
			}

			handler = getSecondaryHandler();
			if (handler != null) {
				handler.onFlushDone(full);
			}
		}
	}

	@Override
	public final boolean upload() {
		boolean result = super.upload();

		if (!result) {
			return result;
		}
		int cnt = super.getPendingCount();

		if (cnt < 0) {
			cnt = -1;
		} else {
			cnt = DeviceInfo.getUploadCount(context);
		}

		if (cnt > 0) {
			try {
				UploadHandler info = getUploadHandler();
				if (info != null) {
					info.registerUploader(CommonRecordUploader.getInstance(context));
				}
			} catch (Throwable tx) {
				SdkLog.warn("rqdp{  up common error }%s", tx.toString());
				tx.printStackTrace();
				return false;
			}

		} else {
			return false;
		}

		return result;
	}

	@Override
	public final int getPendingCount() {
		int i = super.getPendingCount();
		if (i < 0) {
			i = -1;
		} else {
			i = DeviceInfo.getUploadCount(context);
		}
		return i;
	}
}
