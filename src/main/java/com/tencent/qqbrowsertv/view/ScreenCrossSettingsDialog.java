/*
 * Shows the cross-device settings layout and, while started, listens to the cross-device manager.
 * A bind change of type 0, 2 or 4 posts ShowDeviceListRunnable to the UI thread, which opens the
 * device list. Every other event is ignored.
 */
package com.tencent.qqbrowsertv.view;

import MTT.CommMsg;
import MTT.GetMbResponse;
import MTT.MessageBindChange;
import MTT.TransportResponse;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceEvents;

public final class ScreenCrossSettingsDialog extends Dialog implements
    CrossDeviceEvents.Listener {
  /**
   * Create a new instance.
   *
   * @param context the context.
   */
  public ScreenCrossSettingsDialog(Context context) {
    super(context, R.style.browser_transparent_style);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_screen_cross_layout);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Listening is limited to the started period; onStop removes the listener again.
    TvBrowser.INSTANCE.getCrossDeviceManager().addListener(
        this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    TvBrowser.INSTANCE.getCrossDeviceManager().removeListener(
        this);
  }

  @Override
  public void onBindChange(MessageBindChange paramMessageBindChange) {
    // Cases 0, 2 and 4 fall through to the default's return after posting, so each event posts at
    // most once; other types return directly.
    switch (paramMessageBindChange.changeType) {
    case 0:
    case 2:
    case 4:
    {
      AppConfig.runOnUiThread(new ShowDeviceListRunnable(this));
    }
    default:
      return;
    }
  }

  @Override
  public void onMessage(Context context, CommMsg commMsg) {
  }

  @Override
  public void onMbResponse(GetMbResponse getMbResponse) {
  }

  @Override
  public void onTransportResponse(TransportResponse transportResponse) {
  }

  @Override
  public void onRefresh() {
  }
}
