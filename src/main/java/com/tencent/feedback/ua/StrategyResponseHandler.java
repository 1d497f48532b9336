/*
 * Handles the upload layer's reply for command 301 by decoding the bytes as a JCE EventStrategy.
 * It then compares comNumUp, realNumUp and realDelay against UaManager's server strategy. The
 * manager singleton must already exist, otherwise the reply is dropped with a warning. Any
 * exception, including a decode failure, is caught and logged. Decoding runs before any field is
 * seeded or changed, so a payload that fails to decode leaves the strategy as it was.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.qq.taf.codec.JceInputStream;
import com.tencent.feedback.common.DeviceInfo;
import com.tencent.feedback.common.SdkLog;
import com.tencent.feedback.common.strategy.StrategyRecord;
import com.tencent.feedback.proto.EventStrategy;
import com.tencent.feedback.upload.ResponseHandler;

/**
 * Applies event-strategy responses to the manager's serverStrategy and saves the raw response
 * when a field changed.
 */
public final class StrategyResponseHandler implements ResponseHandler {

	private Context context = null;

	public StrategyResponseHandler(Context context) {
		this.context = context;
	}

	@Override
	public final void onResponse(int cmdId, byte[] data, boolean isSuccess) {
		try {
			// Other command ids and null payloads are ignored; this handler serves only the
			// event-strategy command.
			if (cmdId != 301 || data == null) {
				return;
			}

			UaManager manager = UaManager.getInstance();
			if (manager == null) {
				SdkLog.warn("rqdp{  imposiable handle response ,but no ua instance!}");
				return;
			}

			EventStrategy eventStrategy = new EventStrategy();
			JceInputStream aInputStream = new JceInputStream(data);
			eventStrategy.readFrom(aInputStream);

			boolean isMod = false;

			// On the first response, serverStrategy is seeded from localStrategy.copy(), or from
			// defaults when there is no localStrategy, and is stored before the comparison.
			StrategyConfig serverStrategy = manager.getServerStrategy();
			if (serverStrategy == null) {
				StrategyConfig localStrategy = manager.getLocalStrategy();
				if (localStrategy == null) {
					SdkLog.note("rqdp{  init ua sStrategy by default}");
					serverStrategy = new StrategyConfig();
				} else {
					SdkLog.note("rqdp{  init ua sStrategy by uStrategy}");
					serverStrategy = localStrategy.copy();
				}
				manager.setServerStrategy(serverStrategy);
			}

			if (serverStrategy == null) {
				isMod = false;
			} else {
				// Each of the three fields is compared on its own. For example, a reply that
				// differs only in realDelay updates that one field and still sets isMod.
				if (eventStrategy.comNumUp != serverStrategy.getComNumUp()) {
					SdkLog.detail("rqdp{  comNumUp changed }%d", eventStrategy.comNumUp);
					serverStrategy.setComNumUp(eventStrategy.comNumUp);
					isMod = true;
				}

				if (eventStrategy.realNumUp != serverStrategy.getRealNumUp()) {
					SdkLog.detail("rqdp{  realNumUp changed} %d", eventStrategy.realNumUp);
					serverStrategy.setRealNumUp(eventStrategy.realNumUp);
					isMod = true;
				}

				if (eventStrategy.realDelay != serverStrategy.getRealDelay()) {
					SdkLog.detail("rqdp{  realDelay changed} %d", eventStrategy.realDelay);
					serverStrategy.setRealDelay(eventStrategy.realDelay);
					isMod = true;

				}
			}

			// A reply with isSuccess false still changes the in-memory strategy but is not written
			// to storage. The saved record holds the whole payload typed by cmdId, which is 301
			// here.
			if (isMod && isSuccess) {
				SdkLog.note("rqdp{  save ua strategy}");
				if (data != null) {
					StrategyRecord record = new StrategyRecord();
					record.type = cmdId;
					record.data = data;
					DeviceInfo.saveStrategy(context, record);
				}
			}

			SdkLog.detail("rqdp{  eventStrategy:}[%s]", eventStrategy);
		} catch (Throwable tx) {
			tx.printStackTrace();
			SdkLog.error("rqdp{  process ua strategy error} %s", tx.toString());
		}
	}

}
