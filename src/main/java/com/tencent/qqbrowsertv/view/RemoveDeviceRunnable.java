/*
 * Runs on the UI thread to unbind and remove the device at the position captured when it was
 * posted.
 */
package com.tencent.qqbrowsertv.view;

final class RemoveDeviceRunnable implements Runnable {
  final DeviceListDialog dialog;
  final int position;

  RemoveDeviceRunnable(DeviceListDialog deviceListDialog, int pos) {
    dialog = deviceListDialog;
    position = pos;
  }

  public final void run() {
    dialog.adapter.removeDevice(position);
  }
}
