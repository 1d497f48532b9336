/*
 * Refreshes the download tip in BrowserStatusView whenever the observed content changes. Change
 * events are delivered through the Handler given to the constructor.
 */
package com.tencent.qqbrowsertv.view;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.data.DownloadsContract;

final class StatusObserver extends ContentObserver {
	final BrowserStatusView view;

	StatusObserver(BrowserStatusView view, Handler handler) {
		super(handler);
		this.view = view;
	}

	@Override
	public final void onChange(boolean selfChange) {
		// The view's context must be a BrowserActivity, and nothing is queried once that activity
		// reports it was destroyed.
		BrowserActivity activity = (BrowserActivity) view.getContext();
		if (activity != null && !activity.wasDestroyed()) {
			ContentResolver cr = activity.getContentResolver();
			// Asks the downloads provider to count rows with status 2 or 3. A null bundle or a
			// count of zero hides the tip, and a positive count shows it.
			Bundle result = cr.call(DownloadsContract.CONTENT_URI,
					"queryDownloadingCount", "status=3 OR status=2", null);
			if (result == null) {
				BrowserStatusView.hideDownloadTip(view);
			} else if(result.getLong("") > 0) {
				BrowserStatusView.showDownloadTip(view);
			} else {
				BrowserStatusView.hideDownloadTip(view);
			}
		}
	}

}
