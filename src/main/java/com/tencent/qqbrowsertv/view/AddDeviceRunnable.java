/*
 * Adds the device from a bind-change message to the device list dialog's adapter and refreshes the
 * list. It is posted to the UI thread.
 */
package com.tencent.qqbrowsertv.view;

import MTT.MessageBindChange;

final class AddDeviceRunnable implements Runnable {
  final DeviceListDialog dialog;
  final MessageBindChange change;

  AddDeviceRunnable(DeviceListDialog deviceListDialog, MessageBindChange msgChange) {
    dialog = deviceListDialog;
    change = msgChange;
  }

  public final void run() {
    dialog.adapter.addDevice(change.item);
    dialog.adapter.notifyDataSetChanged();
  }
}
