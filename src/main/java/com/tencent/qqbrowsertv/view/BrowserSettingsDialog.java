/*
 * Shows the browser settings screen: two switches, a user agent label, clear cache and clear
 * history entries, and an update check with the app version. Row clicks go through onClick(View).
 * Depending on the row, it changes the shared settings object from TvBrowser in memory, opens
 * UserAgentDialog, or opens a MessageDialog whose button listener does the clearing. The new user
 * agent choice comes back through onCancel, because this dialog is the cancel listener of the
 * UserAgentDialog it opens. Settings are written out by saveSettings when back is pressed.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.BrowserSettings;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.provider.HistoryTable;
import com.tencent.qqbrowsertv.util.FileUtils;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.video.VideoPlaybackStore;

/**
 * A Dialog of setting page.
 */
public final class BrowserSettingsDialog extends Dialog implements DialogInterface.OnCancelListener,
    DialogInterface.OnClickListener, View.OnClickListener {
  /**
   * Entries of R.array.user_agents; settings.userAgentType indexes this array, so it must stay
   * below its length.
   */
  private final String[] userAgents;
  private SwitchTextView saveCookiesSwitch;
  private SwitchTextView fullscreenSwitch;
  private TextView userAgentText;

  /**
   * Create a new instance.
   *
   * @param activity the activity.
   */
  public BrowserSettingsDialog(Activity activity) {
    // The owner activity is read back in onCreate and onClick and cast to BrowserActivity, so the
    // activity passed in must be one.
    super(activity, R.style.browser_transparent_style);
    setOwnerActivity(activity);

    final Resources resources = activity.getResources();
    userAgents = resources.getStringArray(R.array.user_agents);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_view);

    final BrowserSettings settings = TvBrowser.INSTANCE.getSettings();

    // init save cookies switch
    View saveCookiesContainer = findViewById(R.id.browser_setting_save_cookies_container);
    saveCookiesSwitch = (SwitchTextView) saveCookiesContainer.findViewById(R.id.browser_setting_save_cookies);
    // The switches start from the shared settings, and their clicks write back to the same fields.
    saveCookiesSwitch.setChecked(settings.saveCookies);
    saveCookiesContainer.setOnClickListener(this);

    // init video fullscreen switch
    View fullscreenContainer = findViewById(R.id.browser_setting_video_fullscreen_container);
    fullscreenSwitch = (SwitchTextView) fullscreenContainer.findViewById(R.id.browser_setting_video_fullscreen);
    fullscreenSwitch.setChecked(settings.videoFullScreen);
    fullscreenContainer.setOnClickListener(this);

    // init user agent
    View userAgentContainer = findViewById(R.id.browser_setting_useragent_container);
    userAgentText = (TextView) userAgentContainer.findViewById(R.id.browser_setting_useragent);
    userAgentText.setText(userAgents[settings.userAgentType]);
    userAgentContainer.setOnClickListener(this);

    // init clear cache
    View clearCache = findViewById(R.id.browser_setting_clear_cache);
    clearCache.setOnClickListener(this);

    // init clear web history
    View clearHistory = findViewById(R.id.browser_setting_clear_history);
    clearHistory.setOnClickListener(this);

    // init check upgrade
    View upgradeContainer = findViewById(R.id.browser_setting_check_upgrade_container);
    upgradeContainer.setOnClickListener(this);

    final BrowserActivity activity = (BrowserActivity) getOwnerActivity();

    // init app version
    try {
      final PackageManager pm = activity.getPackageManager();
      final PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 16);
      String versionName = pi.versionName;
      // A null or empty versionName is formatted as an empty string instead of the text null.
      versionName = TextUtils.isEmpty(versionName) ? "" : versionName;
      final String version = activity.getResources().getString(
          R.string.browser_setting_current_version, versionName);
      TextView textView = (TextView) upgradeContainer.findViewById(R.id.browser_settings_version);
      textView.setText(version);
    } catch (Exception e) {
    }

    // if there's any upgrade, add an icon to indicate.
    if (activity.getUpdateChecker().hasUpdate()) {
      TextView textView = (TextView) upgradeContainer.findViewById(R.id.browser_setting_check_upgrade);
      final int drawableId = R.drawable.browser_settings_upgrade_tips;
      textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }
  }

  @Override
  public void onClick(View v) {
    final int viewId = v.getId();
    // The container, not the switch inside it, is the click target; ids not listed here return
    // without effect.
    switch (viewId) {
    case R.id.browser_setting_save_cookies_container:
      // toggle runs first so that isChecked already holds the new state written to settings;
      // nothing is persisted here.
      saveCookiesSwitch.toggle();
      final BrowserSettings settings = TvBrowser.INSTANCE.getSettings();
      settings.saveCookies = saveCookiesSwitch.isChecked();
      break;
    case R.id.browser_setting_video_fullscreen_container:
      fullscreenSwitch.toggle();
      TvBrowser.INSTANCE.getSettings().videoFullScreen = fullscreenSwitch
          .isChecked();
      break;
    case R.id.browser_setting_useragent_container:
      // UserAgentDialog writes settings.userAgentType itself; registering this dialog as its
      // cancel listener lets onCancel refresh the label when it closes.
      final UserAgentDialog dialog = new UserAgentDialog(getContext(), userAgents);
      dialog.setOnCancelListener(BrowserSettingsDialog.this);
      dialog.show();
      break;
    case R.id.browser_setting_clear_cache:
      // This dialog is also the confirm listener for clearing the cache, handled in
      // onClick(DialogInterface, int); clearing history uses its own listener class.
      showConfirmDialog(R.string.browser_setting_clear_cache_prompt, this);
      break;
    case R.id.browser_setting_clear_history:
      showConfirmDialog(R.string.browser_setting_clear_history_prompt, new ClearHistoryListener());
      break;
    case R.id.browser_setting_check_upgrade_container:
      final BrowserActivity activity = (BrowserActivity) getOwnerActivity();
      activity.getUpdateChecker().checkUpdate(true);
      break;
    default:
      return;
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only the button whose id is R.id.ok clears anything; any other which value just dismisses.
    if (which == R.id.ok) {
      final Context context = getContext();
      // remove web cache
      WebView webView = new WebView(context);
      webView.clearCache(true);
      webView.destroy();

      // remove video playback records
      ContentResolver cr = context.getContentResolver();
      // Null selection and arguments pass no filter to the provider's delete.
      cr.delete(VideoPlaybackStore.VIDEO_URI, null, null);

      // remove cached files
      String path = FileUtils.getCacheDir().getAbsolutePath();
      FileUtils.deleteFiles(path, true);

      // show toast to notify
      final int toastId = R.string.browser_setting_clear_cache_message;
      ToastUtils.showToast(context, toastId, Toast.LENGTH_SHORT);
    }
    // The confirm dialog is dismissed for every button, whether or not anything was cleared.
    dialog.dismiss();
  }

  @Override
  public void onBackPressed() {
    // This dialog calls saveSettings only here, so switch and user agent changes held in memory
    // are persisted when it is left with back, before super closes it.
    TvBrowser.INSTANCE.saveSettings();
    super.onBackPressed();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // update user agent.
    final BrowserSettings settings = TvBrowser.INSTANCE.getSettings();
    // userAgentType is read again because UserAgentDialog may have changed it while it was open.
    userAgentText.setText(userAgents[settings.userAgentType]);
  }

  /**
   * Confirm listener for clearing history: on OK it deletes at HistoryTable.contentUri with no
   * filter and shows a toast, and in every case it dismisses the prompt.
   */
  private final class ClearHistoryListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (which == R.id.ok) {
        final Context context = getContext();
        final ContentResolver resolver = context.getContentResolver();
        resolver.delete(HistoryTable.contentUri, null, null);

        // show confirm message
        final int message = R.string.browser_setting_clear_history_message;
        ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
      }
      dialog.dismiss();
    }
  }

  /**
   * Builds and shows a MessageDialog with the prompt from the given string id, a remove-all OK
   * label and a cancel label; both listeners passed here dismiss the dialog themselves.
   */
  private void showConfirmDialog(int title,
      final DialogInterface.OnClickListener listener) {
    Context context = getContext();
    final Resources resources = context.getResources();
    final String message = resources.getString(title);
    final String okText = resources.getString(R.string.browser_remove_all);
    final String cancelText = resources
        .getString(R.string.browser_cancel);

    final MessageDialog messageDialog = new MessageDialog(context);
    messageDialog.message = message;
    messageDialog.okText = okText;
    messageDialog.cancelText = cancelText;
    messageDialog.clickListener = listener;
    messageDialog.show();
  }
}
