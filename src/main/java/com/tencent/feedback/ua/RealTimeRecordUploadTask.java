/*
 * Converts a list of EventRecord objects into an encoded upload request and, when such an upload
 * ends unhandled, writes the records back to storage. encodeEventPackage is the static entry
 * point: encodeRecordList turns each record into an EventRecordBean, then the RecordListBean is
 * encoded and passed to encodeRequest. buildRequest itself returns null.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import payload.RequestPackage;
import events.EventRecordBean;
import events.RecordListBean;
import com.tencent.feedback.common.Logger;
import com.tencent.feedback.common.RecordUtil;
import com.tencent.feedback.upload.RequestTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RealTimeRecordUploadTask extends RequestTask {

	
	private RequestPackage cachedResponse;
	private List records;

	private synchronized void clearCachedResponse() {
		cachedResponse = null;
	}
	private synchronized List getRecords() {
		return records;
	}
	private synchronized void clearRecords() {
		records = null;
	}

	@Override
	public synchronized RequestPackage buildRequest() {
		
		return null;
	}

	public static RequestPackage encodeEventPackage(Context context, int cmdId,
			List records) {
		RequestPackage request = null;
		if (records == null || records.size() <= 0) {
			return request;
		}
		byte[] retBuffer;
		try {
			Logger.debug("rqdp{  current size:}" + records.size());
			RecordListBean entity = encodeRecordList(records);
			// A null list bean or a null encoding leaves request null, so callers get null both
			// for empty input and for encoding failures.
			if (entity != null
					&& (retBuffer = entity.encode()) != null) {
				request = encodeRequest(context, cmdId, retBuffer);
			}
		} catch (Throwable e2) {
			e2.printStackTrace();
			Logger.error("rqdp{  RealTimeRecordUploadDatas.encode2EventRecordPackage error}");
		}
		return request;
	}

	static private RecordListBean encodeRecordList(List records) {
		RecordListBean cp = null;
		if (records == null || records.size() <= 0) {
			return cp;
		}
		
		try {
			cp = new RecordListBean();
            ArrayList retrs = new ArrayList();
            EventRecordBean erb = null;
            EventRecord er = null;
			for (Iterator iter = records.iterator(); iter.hasNext();) {
				er = (EventRecord) iter.next();
				
				erb = RecordUtil.toRecordBean(er);
				
				// Records whose conversion returns null are dropped from the upload without being
				// deleted; if all are dropped, the bean still carries an empty list.
				if (erb != null) {
				    retrs.add(erb);
				}
			}
			
			cp.records = retrs;

			Logger.debug("rqdp{  RealTimeRecordUploadDatas.encode2EventRecordPackage() end}");

		} catch (Throwable e) {
			e.printStackTrace();
			cp = null;
		}
		return cp;
	}

	@Override
	public final void onFinish(boolean isHandled) {
		clearCachedResponse();
		// The list is read and the field cleared through synchronized helpers, so a later onFinish
		// sees null and does not save the same records again.
		List records = getRecords();
		clearRecords();

		if (records != null) {
			if (!isHandled) {
				Logger.debug("rqdp{  isHandled false , record to db}");
				// A null context falls back to the one given to RecordUtil.init.
				RecordUtil.saveRecords(null, records);
			}
			// The list is cleared in both cases, after saveRecords has been called with it when
			// the upload was not handled.
			records.clear();
		}
	}

	protected RealTimeRecordUploadTask() {
		// A null context and zero values are passed to RequestTask; encodeEventPackage takes its
		// own Context and cmdId instead.
		super(null, 0, 0);
	}

}
