/*
 * Click listener that opens a new DeviceListDialog in the layout's context on each click.
 */
package com.tencent.qqbrowsertv.view;

import android.view.View;

final class OpenDeviceListListener implements View.OnClickListener {
  final ScreenCrossLayout layout;

  OpenDeviceListListener(ScreenCrossLayout layout) {
    this.layout = layout;
  }

  public final void onClick(View view) {
    new DeviceListDialog(this.layout.getContext()).show();
  }
}
