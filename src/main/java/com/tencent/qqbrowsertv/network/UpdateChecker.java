/*
 * Checks the server for an app update and offers to download it. checkUpdate can show a
 * non-cancelable progress dialog, then posts an upgrade-list request under this object's task id.
 * onEvent, given the reply packet, keeps the first UpdateRsp or null and has the host run the task
 * on the main thread with null arguments; the null-argument branch then shows an upgrade prompt
 * or, when there is no update, an up-to-date notice. Choosing OK in the prompt queues the package
 * with the cache manager for download.
 */
package com.tencent.qqbrowsertv.network;

import OPT.UpdateListRsp;
import OPT.UpdateRsp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.data.CacheManager.DownloadRecord;
import com.tencent.qqbrowsertv.util.ArrayUtils;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.qqbrowsertv.view.MessageDialog;
import com.tencent.qqbrowsertv.view.UpgradeDialog;

import java.lang.ref.WeakReference;

public final class UpdateChecker implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, Runnable {
    private UpdateRsp updateRsp;
    /**
     * Assigned from the host's findTask(this) during construction; the request, the main-thread
     * rerun and cancelUpdateCheck all use it.
     */
    private final int taskId = TvBrowser.INSTANCE.findTask(this);
    private UpgradeDialog progressDialog;
    /**
     * Weak, so a pending check does not keep a finished activity in memory.
     */
    private WeakReference activityRef;

    public UpdateChecker(BrowserActivity activity) {
        activityRef = new WeakReference(activity);
    }

    public final void cancelUpdateCheck() {
        TvBrowser.INSTANCE.cancelTask(taskId);
    }

    public final void checkUpdate(boolean showProgress) {
        if (showProgress) {
            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                progressDialog = new UpgradeDialog(activity);
                // The progress dialog cannot be dismissed while the request is pending; it becomes
                // cancelable only once the up-to-date notice is shown.
                progressDialog.setCancelable(false);
                // Any dismissal clears progressDialog through onDismiss.
                progressDialog.setOnDismissListener(this);
                progressDialog.show();
            }
        }

        ServerClient c = TvBrowser.INSTANCE.getHost();
        c.postCallback(taskId, 0, AppConfig.ExecutionMode.ASYNC, RequestBuilder.upgradeList(c.getUserInfo()));
    }

    public final boolean hasUpdate() {
        return updateRsp != null;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BrowserActivity activity = (BrowserActivity) activityRef.get();

        // If the activity is gone or destroyed, the click does nothing, not even dismiss.
        if (activity != null && !activity.wasDestroyed()) {
            if (which == R.id.ok) {
                String fileName = null;
                // 47 is the code of '/', so the name is the URL's last path segment:
                // .../tv/app.apk gives app.apk, while a URL ending in '/' gives an empty name.
                int index = updateRsp.url.lastIndexOf(47);
                if (index != -1) {
                    fileName = updateRsp.url.substring(index + 1, updateRsp.url.length());
                }

                // Falls back to a fixed name when the URL has no slash or ends in one.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "qqbrowsertv.apk";
                }

                DownloadRecord record =
                        new DownloadRecord(updateRsp.url, fileName);
                record.flags |= 1;

                TvBrowser.INSTANCE.getCacheManager().addTask(record);
                ToastUtils.showToast(activity, R.string.browser_download_add_task, 0);
            }

            dialog.dismiss();
        }
    }

    @Override
    public final void run() {
        dismissProgress();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        dismissProgress();
    }

    private void onEvent(int taskId, Object[] args) {
        if (args != null) {
            Packet packet = (Packet) args[0];
            // Cleared first so an empty packet, a null struct or an empty list all mean no update.
            updateRsp = null;

            if (packet.hasData()) {
                UpdateListRsp rsp = (UpdateListRsp) packet.getStruct("stRsp");
                if (rsp != null && !ArrayUtils.isEmpty(rsp.updateRsps)) {
                    updateRsp = (UpdateRsp) rsp.updateRsps.get(0);
                }
            }

            // Asks the host to run this task again on the main thread with no arguments, which
            // enters the branch below.
            TvBrowser.INSTANCE.runTask(this.taskId, AppConfig.ExecutionMode.MAIN, null);
        } else {
            BrowserActivity activity = (BrowserActivity) activityRef.get();
            if (activity != null && !activity.wasDestroyed()) {
                if (updateRsp != null) {
                    dismissProgress();
                    activity = (BrowserActivity) activityRef.get();
                    if (activity != null && !activity.wasDestroyed()) {
                        Resources res = activity.getResources();
                        MessageDialog dialog = new MessageDialog(activity);
                        dialog.setCancelText(res.getString(R.string.browser_cancel));
                        dialog.setOkText(res.getString(R.string.browser_upgrade));
                        dialog.setMessage(updateRsp.title);
                        dialog.setOnButtonClickListener(this);
                        dialog.show();
                    }
                } else {
                    // With no update, only a check that showed progress gives feedback: the dialog
                    // shows the up-to-date state and closes itself after 3 seconds; a silent check
                    // shows nothing.
                    if (progressDialog != null) {
                        progressDialog.showUpgradeOk();
                        progressDialog.setCancelable(true);
                        AppConfig.getHandler().postDelayed(this, 3000L);
                    }
                }
            }
        }
    }

    private void dismissProgress() {
        // Later calls do nothing once the field is cleared.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
