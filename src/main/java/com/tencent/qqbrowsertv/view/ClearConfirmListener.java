/*
 * Confirm listener for the device list's clear prompt: on OK it clears the adapter, which unbinds
 * every listed device, and it always dismisses the prompt.
 */
package com.tencent.qqbrowsertv.view;

import android.content.DialogInterface;

import com.tencent.qqbrowsertv.R;

final class ClearConfirmListener implements DialogInterface.OnClickListener {
  final DeviceListDialog dialog;

  ClearConfirmListener(DeviceListDialog deviceListDialog) {
    dialog = deviceListDialog;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    if (paramInt == R.id.ok)
      dialog.adapter.clearDevices();
    paramDialogInterface.dismiss();
  }
}
