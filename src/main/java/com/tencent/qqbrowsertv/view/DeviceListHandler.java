/*
 * Applies a device list response to DeviceListDialog on the main looper. Messages with what 1000
 * carry the response in obj and a flag in arg1. The update runs only while the dialog is showing
 * and the response is non-null. For each group of mode 2, items are added unless their mbId is
 * already listed, and the list is then refreshed and focused.
 */
package com.tencent.qqbrowsertv.view;

import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class DeviceListHandler extends Handler {
  final DeviceListDialog dialog;

  DeviceListHandler(DeviceListDialog dialog, Looper looper) {
    super(looper);
    this.dialog = dialog;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 1000: {
      GetMbResponse getMbResponse = (GetMbResponse) msg.obj;
      int flag = msg.arg1;
      if (dialog.isShowing() && getMbResponse != null) {
        Iterator groupIt = getMbResponse.groups.iterator();
        do {
          if (!groupIt.hasNext())
            break;
          Group gp = (Group) groupIt.next();
          // a missing group ends the update
          if (gp == null)
            break;
          int mode = gp.mode;
          ArrayList mbItems = gp.mbItems;
          // With flag 4, the first group whose mode is not 2 ends the update; DeviceListDialog
          // sends flag 2.
          if (flag == 4 && mode != 2)
            break;
          if (mode == 2 && mbItems != null) {
            // Reverses the response's own list in place, so a group [A, B, C] with B already
            // listed adds C and then A.
            Collections.reverse(mbItems);
            int count = mbItems.size();
            if (count > 0) {
              for (int i = 0; i < count; i++) {
                MbItem mbItem = (MbItem) mbItems.get(i);
                if (!dialog.adapter.hasDevice(mbItem)) {
                  dialog.adapter.addDevice(mbItem);
                }
              }

              dialog.adapter.notifyDataSetChanged();
              dialog.deviceList.requestFocus();
            }
          }
        } while (true);
      }
      break;
    }

    default:
      break;
    }
    super.handleMessage(msg);
  }
}
