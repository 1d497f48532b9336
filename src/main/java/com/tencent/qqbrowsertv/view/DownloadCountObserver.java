/*
 * Keeps SettingsView's download count badge in step with the downloads provider. On each change it
 * asks the provider for a download count through ContentResolver.call. The badge shows the number
 * when the count is above zero and is hidden otherwise.
 */
package com.tencent.qqbrowsertv.view;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.data.DownloadsContract;

final class DownloadCountObserver extends ContentObserver {
  final SettingsView view;

  DownloadCountObserver(SettingsView view, Handler handler) {
    super(handler);
    this.view = view;
  }

  public final void onChange(boolean selfChange) {
    // The view's context must be a BrowserActivity; nothing is queried once the activity reports
    // that it was destroyed.
    final BrowserActivity activity =
        (BrowserActivity) view.getContext();
    if (activity != null && !activity.wasDestroyed()) {
      final Bundle downloadCount =
          activity.getContentResolver().call(DownloadsContract.CONTENT_URI,
              "queryDownloadingCount",
              "status<>4", null);
      // A null reply leaves the badge as it is; a reply without the count reads as 0 and hides the
      // badge.
      if (downloadCount != null) {
        long cnt = downloadCount.getLong("");
        if (cnt > 0L) {
          final String newCount = Long.toString(cnt);
          // setText is skipped when the badge already holds this count; a hidden badge shows again.
          if (!newCount.equals(view.downloadCountText.getText())) {
            view.downloadCountText.setText(newCount);
          }
          view.downloadCountText.setVisibility(View.VISIBLE);
        } else {
          view.downloadCountText.setVisibility(View.GONE);
        }
      }
    }
  }
}
