/*
 * Opens a DeviceListDialog on the activity behind the settings dialog's context, and does nothing
 * if that context yields no BrowserActivity or the activity was destroyed.
 */
package com.tencent.qqbrowsertv.view;

import com.tencent.qqbrowsertv.BrowserActivity;

final class ShowDeviceListRunnable implements Runnable {
  final ScreenCrossSettingsDialog dialog;

  ShowDeviceListRunnable(ScreenCrossSettingsDialog settingsDialog) {
    dialog = settingsDialog;
  }

  @Override
  public final void run() {
    final BrowserActivity activity = BrowserActivity.fromContext(dialog.getContext());
    if (activity != null && !activity.wasDestroyed()) {
      new DeviceListDialog(activity).show();
    }
  }
}
