package com.tencent.feedback.ua;

import android.content.Context;

import com.qq.taf.codec.JceInputStream;
import com.tencent.feedback.common.DeviceInfo;
import com.tencent.feedback.common.SdkLog;
import com.tencent.feedback.common.strategy.StrategyRecord;
import com.tencent.feedback.proto.EventStrategy;
import com.tencent.feedback.upload.ResponseHandler;

/**
 * Applies event-strategy responses to the manager's sStrategy and saves the raw response when a
 * field changed.
 */
public final class StrategyResponseHandler implements ResponseHandler {

	private Context context = null;

	public StrategyResponseHandler(Context context) {
		this.context = context;
	}

	@Override
	public final void onResponse(int cmdId, byte[] data, boolean isSuccess) {
		try {
			// Other commands and null bodies are ignored.
			if (cmdId != 301 || data == null) {
				return;
			}

			UaManager manager = UaManager.getInstance();
			if (manager == null) {
				SdkLog.warn("rqdp{  imposiable handle response ,but no ua instance!}");
				return;
			}

			EventStrategy evenStrategy = new EventStrategy();
			JceInputStream aInputStream = new JceInputStream(data);
			evenStrategy.readFrom(aInputStream);

			boolean isMod = false;

			// On the first response, sStrategy is seeded from uStrategy.copy(), or from defaults
			// when there is no uStrategy, and is stored before the comparison.
			StrategyConfig sStretegy = manager.getSStrategy();
			if (sStretegy == null) {
				StrategyConfig u_Strategy = manager.getUStrategy();
				if (u_Strategy == null) {
					SdkLog.note("rqdp{  init ua sStrategy by default}");
					sStretegy = new StrategyConfig();
				} else {
					SdkLog.note("rqdp{  init ua sStrategy by uStrategy}");
					sStretegy = u_Strategy.copy();
				}
				manager.setSStrategy(sStretegy);
			}

			if (sStretegy == null) {
				isMod = false;
			} else {
				if (evenStrategy.comNumUp != sStretegy.getComNumUp()) {
					SdkLog.detail("rqdp{  comNumUp changed }%d", evenStrategy.comNumUp);
					sStretegy.setComNumUp(evenStrategy.comNumUp);
					isMod = true;
				}

				if (evenStrategy.realNumUp != sStretegy.getRealNumUp()) {
					SdkLog.detail("rqdp{  realNumUp changed} %d", evenStrategy.realNumUp);
					sStretegy.setRealNumUp(evenStrategy.realNumUp);
					isMod = true;
				}

				if (evenStrategy.realDelay != sStretegy.getRealDelay()) {
					SdkLog.detail("rqdp{  realDelay changed} %d", evenStrategy.realDelay);
					sStretegy.setRealDelay(evenStrategy.realDelay);
					isMod = true;

				}
			}

			// Changes are kept in memory even when isSuccess is false, but they are saved only on
			// success. The whole raw response is stored, not just the changed fields.
			if (isMod && isSuccess) {
				SdkLog.note("rqdp{  save ua strategy}");
				if (data != null) {
					StrategyRecord record = new StrategyRecord();
					record.type = cmdId;
					record.data = data;
					DeviceInfo.saveStrategy(context, record);
				}
			}

			SdkLog.detail("rqdp{  evenStrategy:}[%s]", evenStrategy);
		} catch (Throwable tx) {
			tx.printStackTrace();
			SdkLog.error("rqdp{  process ua strategy error} %s", tx.toString());
		}
	}

}
