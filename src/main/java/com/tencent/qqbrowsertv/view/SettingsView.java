/*
 * Turns each direct child of the layout into a tile: a click opens the matching dialog, and focus
 * runs the activity's zoom animation. The download badge is kept current by a ContentObserver on
 * the downloads URI, which is run once at inflate and unregistered on detach. Both handlers cast
 * the context to BrowserActivity, so it must be one.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.database.ContentObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.data.DownloadsContract;

/**
 * The settings page: tiles for history, favourites, downloads, browser settings and screen-cross
 * settings, and the badge with the count of unfinished downloads.
 */
public final class SettingsView extends RelativeLayout implements
    View.OnClickListener, View.OnFocusChangeListener {

  /**
   * Badge text for the unfinished-download count, looked up once in onFinishInflate.
   */
  TextView downloadCountText;

  private ContentObserver observer;

  public SettingsView(Context context) {
    super(context);
  }

  public SettingsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SettingsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected final void onFinishInflate() {
    super.onFinishInflate();
    downloadCountText = (TextView) findViewById(R.id.browser_settings_download_count);
    // Only direct children get listeners, so each tile must be a direct child of this layout.
    for (int i = 0, size = getChildCount(); i < size; ++i) {
      View child = getChildAt(i);
      child.setOnClickListener(this);
      child.setOnFocusChangeListener(this);
    }
    observer = new DownloadCountObserver(this, AppConfig.getHandler());
    // Called once by hand so the badge is filled before any change in the downloads data.
    observer.onChange(false);
    // With false, only changes reported for this exact URI, not for URIs below it, reach the
    // observer.
    getContext().getContentResolver().registerContentObserver(
        DownloadsContract.CONTENT_URI, false, observer);
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Undoes the registration made in onFinishInflate so the resolver stops notifying this
    // detached view.
    getContext().getContentResolver().unregisterContentObserver(observer);
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    ((BrowserActivity) getContext()).startZoomAnimation(view, hasFocus);
  }

  @Override
  public final void onClick(View view) {
    final BrowserActivity activity = (BrowserActivity) getContext();
    // No dialog is opened once the activity is destroyed.
    if (activity.wasDestroyed()) {
      return;
    }
    // Each click builds a new dialog; ids not listed do nothing.
    switch (view.getId()) {
      case R.id.browser_settings_history:
        new HistoryDialog(activity).show();
        break;
      case R.id.browser_settings_favorite:
        new FavoritesDialog(activity, activity.getImageCache()).show();
        break;
      case R.id.browser_settings_download:
        new DownloadDialog(activity).show();
        break;
      case R.id.browser_settings_setting:
        new BrowserSettingsDialog(activity).show();
        break;
      case R.id.browser_settings_screen_cross:
        new ScreenCrossSettingsDialog(activity).show();
        break;
    }
  }
}
