/*
 * Polls foreground state on each run and reports an "rqd_applaunched" event marked A63 "N" when
 * the app comes back after more than a minute in the background. state and lastTime carry over
 * between runs, so one repeating task must drive it. When th is not positive, run does nothing.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.AppUtils;
import com.tencent.feedback.common.SdkLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AppLaunchTask implements Runnable {
	private Context context;
	private int th;

	// -1: not yet checked, 0: in background, 1: in foreground
	private int state = -1;

	private long lastTime = 0;

	public AppLaunchTask(Context context, int th) {
		this.context = context.getApplicationContext();
		this.th = th;
	}

	@Override
	public final void run() {
		if (th > 0) {
			boolean isForeground = AppUtils.isForeground(context);
			long curTime = new Date().getTime();
			if (state != -1) {
				if (state == 0) {
					if (isForeground) {
						// returning after more than a minute in background counts as a new launch
						if (lastTime > 0) {
							if (curTime - lastTime > 60 * 1000) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("A63", "N");
								UaManager.reportEvent("rqd_applaunched", true, 0, 0, map, true);
								SdkLog.debug("rqdp{  create a applaunched event}");
							}
						}
						state = 1;
						return;
					}
				} else if (!isForeground) {
					if (state == 1) {
						// Only a step from foreground to background records lastTime. For example,
						// lastTime 100,000 ms and a foreground check at 170,000 ms give 70,000 >
						// 60,000, which sends one event.
						lastTime = curTime;
					} else {
						return;
					}

				} else {
					return;
				}
			} else {
				if (isForeground) {
					state = 1;
					return;
				}
			}
			state = 0;
		}

	}

}
