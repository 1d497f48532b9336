/*
 * Status bar showing the clock, network state and a download indicator, kept current while the
 * view is attached to a window. onFinishInflate finds the child views and builds the broadcast
 * filter. Attaching registers a receiver for time and connectivity broadcasts plus an observer of
 * the downloads provider, and detaching unregisters both, with the registered flag keeping the two
 * in step. The static helpers take the view explicitly and update its package-visible fields.
 */
package com.tencent.qqbrowsertv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.data.DownloadsContract;

public final class BrowserStatusView extends LinearLayout {

  TextView timeStatus;
  ImageView networkStatus;
  View downloadStatus;
  View downloadTipIcon;

  private final BroadcastReceiver receiver = new StatusReceiver(this);
  private IntentFilter intentFilter;
  private boolean registered;
  private final ContentObserver observer = new StatusObserver(this,
      AppConfig.getHandler());

  /**
   * Shows the network state; a level of -1 on wifi is read from the current
   * signal strength.
   */
  static void updateNetworkStatus(BrowserStatusView view, int level) {
    ConnectivityManager manager = (ConnectivityManager) view.getContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // If the connectivity service is unavailable, the icon is left unchanged.
    if (manager != null) {
      NetworkInfo info = manager.getActiveNetworkInfo();
      if (info != null && info.isConnected()) {
        // Only a connected wifi network keeps a caller-supplied level; -1 is replaced by the
        // signal level in four steps, 0 to 3, or by 3 when no connection info is available.
        // Ethernet shows level 5, and any other network type or no connection shows level 4.
        switch (info.getType()) {
          case ConnectivityManager.TYPE_WIFI:
            if (level == -1) {
              WifiInfo wifiInfo = ((WifiManager) view.getContext()
                  .getApplicationContext()
                  .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
              if (wifiInfo != null) {
                // For example, a strong RSSI maps to 3 and a very weak one maps to 0.
                level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
              } else {
                level = 3;
              }
            }
            break;
          case ConnectivityManager.TYPE_ETHERNET:
            level = 5;
            break;
          default:
            level = 4;
            break;
        }
      } else {
        level = 4;
      }
      view.networkStatus.setImageLevel(level);
    }
  }

  static void hideDownloadTip(BrowserStatusView view) {
    // A running animation marks the tip as shown, so hiding twice does nothing.
    if (view.downloadTipIcon.getAnimation() != null) {
      view.downloadTipIcon.clearAnimation();
      view.downloadStatus.setVisibility(GONE);
    }
  }

  static void showDownloadTip(BrowserStatusView view) {
    // Uses the same flag as hideDownloadTip: the animation starts only when none is attached, so
    // showing twice does not restart it.
    if (view.downloadTipIcon.getAnimation() == null) {
      view.downloadStatus.setVisibility(VISIBLE);
      view.downloadTipIcon.startAnimation(
          AnimationUtils.loadAnimation(view.getContext(), R.anim.download_tips));
    }
  }

  public BrowserStatusView(Context context) {
    super(context);
  }

  public BrowserStatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BrowserStatusView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected final void onFinishInflate() {
    super.onFinishInflate();
    downloadStatus = findViewById(R.id.browser_download_status);
    downloadTipIcon = downloadStatus.findViewById(R.id.browser_download_tip_icon);
    timeStatus = (TextView) findViewById(R.id.browser_time_status);
    timeStatus.setText(DateFormat.format("kk:mm", System.currentTimeMillis()));
    networkStatus = (ImageView) findViewById(R.id.browser_network_status);

    // The filter is built only here, so a view never inflated from XML has no filter and never
    // registers in onAttachedToWindow.
    intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_TIME_TICK);
    intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registers on each attach, paired with the unregister in onDetachedFromWindow.
    if (!registered && intentFilter != null) {
      Context context = getContext();
      // The clock is refreshed at once because time ticks arrive only once a minute.
      timeStatus.setText(DateFormat.format("kk:mm", System.currentTimeMillis()));
      context.registerReceiver(receiver, intentFilter);
      // Calling the observer directly reads the current download state before any change
      // notification arrives.
      observer.onChange(false);
      context.getContentResolver().registerContentObserver(
          DownloadsContract.CONTENT_URI, false, observer);
      registered = true;
    }
  }

  @Override
  protected final void onDetachedFromWindow() {
    // Reattaching after this registers again in onAttachedToWindow.
    super.onDetachedFromWindow();
    if (registered) {
      Context context = getContext();
      context.unregisterReceiver(receiver);
      context.getContentResolver().unregisterContentObserver(observer);
      registered = false;
    }
  }
}
