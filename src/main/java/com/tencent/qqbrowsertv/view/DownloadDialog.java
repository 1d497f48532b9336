/*
 * Shows the download list in a dialog, backed by a cursor over the downloads provider ordered
 * newest id first. DownloadAdapter turns each row into an item with icon, size, progress bar and
 * status text picked from the row's status column, caching child views in a DownloadViewHolder. A
 * row click retries, pauses or opens the download, or in the list layout's modify mode asks for
 * confirmation and deletes that one download through the cache manager. The clear button opens a
 * separate confirmation whose ClearDownloadListener clears all downloads. onCreate must have run
 * before any click or bind, since it creates the adapter and list layout the handlers read.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.util.FileUtils;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.data.CacheManager;
import com.tencent.qqbrowsertv.data.DownloadsContract;
import com.tencent.qqbrowsertv.util.StringUtils;
import com.tencent.qqbrowsertv.util.ToastUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 下载管理.
 */

public final class DownloadDialog extends Dialog implements
        DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Maps the top-level MIME type, the part before '/', to an icon resource; bindView falls back
     * to the unknown-file icon for types not present here.
     */
    private final Map iconByType = new HashMap(3);

    /**
     * Created in onCreate and null before it; onStop swaps its cursor for null.
     */
    private CursorAdapter adapter;

    /**
     * Holds the modify-mode flag that decides whether item clicks delete and whether per-row
     * delete buttons are shown.
     */
    private BrowserListLayout listLayout;

    public DownloadDialog(Context context) {
        super(context, R.style.browser_transparent_style);

        // Only these three media families get their own icon; APK files are matched separately in
        // bindView.
        iconByType.put("video", R.drawable.file_icon_video);
        iconByType.put("audio", R.drawable.file_icon_music);
        iconByType.put("image", R.drawable.file_icon_picture);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_list_layout);

        listLayout = (BrowserListLayout) findViewById(R.id.browser_list_layout);
        listLayout.setEmptyInfo(R.string.browser_download_title,
                R.string.browser_download_empty);
        // The clear button leads to onClick(View), which asks before clearing every download.
        listLayout.findViewById(R.id.browser_clear).setOnClickListener(this);

        Context context = getContext();
        // A null projection returns all provider columns, and the adapter and click handler read
        // them by position: 2 title, 4 file path, 5 MIME type, 6 status, 7 speed, 8 time, 9 total
        // bytes, 10 downloaded bytes.
        adapter = new DownloadAdapter(context, context.getContentResolver()
                .query(DownloadsContract.CONTENT_URI, null, null, null,
                        "_id DESC"));

        ListView listView = listLayout.getListView();
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected final void onStop() {
        super.onStop();

        // Changing to a null cursor makes CursorAdapter close the old one, so the query does not
        // stay open while the dialog is hidden.
        adapter.changeCursor(null);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // getItem gives the adapter's cursor moved to this row, or null when the adapter has no
        // cursor, as after onStop.
        Cursor cursor = (Cursor) adapter.getItem(position);
        if (cursor == null) {
            return;
        }

        // In modify mode a click never changes the download's state, it only asks to delete it.
        // The row id and file path travel in the dialog's extras because this dialog is the shared
        // button listener and reads them back in onClick(DialogInterface, int).
        if (listLayout.isModifyMode()) {
            Context context = getContext();
            Resources resources = context.getResources();
            MessageDialog dialog = new MessageDialog(context, (byte) 0);
            dialog.setOnButtonClickListener(this);
            dialog.setMessage(resources
                    .getString(R.string.browser_download_delete_prompt));
            dialog.setOkText(resources.getString(R.string.browser_delete));
            dialog.setCancelText(resources.getString(R.string.browser_cancel));
            Bundle bundle = new Bundle();
            bundle.putLong("_id", id);
            bundle.putString("filename",
                    cursor.getString(4));
            dialog.setExtras(bundle);
            dialog.show();
            return;
        }
        
        // Statuses 0 and 1 rebuild a DownloadRecord from the current row and retry it, 2 and 3
        // pause by row id, 4 opens the file path in column 4 with the MIME type in column 5; any
        // other value does nothing.
        switch (cursor.getInt(6)) {
            // 失败或已暂停: 重新开始下载
            case 0:
            case 1:
                TvBrowser.INSTANCE.getCacheManager().retryDownload(
                        new CacheManager.DownloadRecord(cursor));
                break;

            // 等待中或下载中: 暂停下载
            case 2:
            case 3:
                TvBrowser.INSTANCE.getCacheManager().pauseDownload(id);
                break;

            // 已完成: 打开文件
            case 4:
                ToastUtils.openFile(getContext(), cursor.getString(4), cursor
                        .getString(5));
                break;

            default:
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first leaves modify mode and keeps the dialog open; only a second back closes it.
        if (listLayout.isModifyMode()) {
            listLayout.setModifyMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onClick(View view) {
        Context context = getContext();
        Resources resources = context.getResources();

        // The clear prompt gets its own ClearDownloadListener, so it never reaches this dialog's
        // listener, which expects per-row delete extras.
        MessageDialog dialog = new MessageDialog(context, (byte) 0);
        dialog.setOnButtonClickListener(new ClearDownloadListener());
        dialog.setMessage(resources
                .getString(R.string.browser_download_clear_prompt));
        dialog.setOkText(resources.getString(R.string.browser_clear));
        dialog.setCancelText(resources.getString(R.string.browser_cancel));
        dialog.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the per-item delete prompt from onItemClick uses this listener, so the extras hold
        // _id and filename whenever OK arrives; other buttons just close the prompt.
        if (which == R.id.ok) {
            Bundle bundle = ((MessageDialog) dialog).getExtras();
            TvBrowser.INSTANCE.getCacheManager()
                    .deleteDownload(
                            bundle.getLong("_id"),
                            bundle.getString("filename"));
        }

        dialog.dismiss();
    }

    /**
     * Binds download rows to item views. The flags make the adapter requery and redraw when the
     * cursor's content changes, which is how pauses, deletes, clears and progress updates can
     * reach the screen without manual refresh.
     */
    private final class DownloadAdapter extends CursorAdapter {

        /**
         * Colour for size and status text on every row except failed ones, which use failedColor.
         */
        private final ColorStateList smallTextColor;

        private final ColorStateList failedColor;

        public DownloadAdapter(Context context, Cursor cursor) {
            super(context, cursor, FLAG_AUTO_REQUERY | FLAG_REGISTER_CONTENT_OBSERVER);

            Resources resources = context.getResources();
            smallTextColor = resources
                    .getColorStateList(R.color.browser_download_small_text_color);
            failedColor = resources
                    .getColorStateList(R.color.browser_download_status_failed_color);
        }

        @Override
        public final View newView(Context context, Cursor cursor,
                ViewGroup parent) {
            View view = View.inflate(context, R.layout.settings_download_item,
                    null);
            // The holder stored as the tag lets bindView reuse these lookups when the list
            // recycles the view.
            view.setTag(new DownloadViewHolder((ImageView) view
                    .findViewById(R.id.download_icon), (TextView) view
                    .findViewById(R.id.download_name), (TextView) view
                    .findViewById(R.id.download_size), (TextView) view
                    .findViewById(R.id.download_status), view
                    .findViewById(R.id.download_delete), view
                    .findViewById(R.id.download_progress),
                    (ProgressBar) view.findViewById(R.id.download_progress_running),
                    (ProgressBar) view.findViewById(R.id.download_progress_paused)));
            return view;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            DownloadViewHolder holder = (DownloadViewHolder) view.getTag();

            // An empty or null title falls back to the file name taken from the path in column 4.
            String title = cursor.getString(2);
            if (TextUtils.isEmpty(title)) {
                title = FileUtils.getFileName(cursor.getString(4));
            }

            // The MIME type is lower-cased first so the APK comparison and the map keys match
            // regardless of case.
            String mimeType = cursor.getString(5);
            int icon = R.drawable.file_icon_unknown;
            if (!TextUtils.isEmpty(mimeType)) {
                mimeType = mimeType.toLowerCase(Locale.getDefault());
                // APK is tested before the map lookup because its top-level type 'application' has
                // no map entry and would otherwise get the unknown icon.
                if ("application/vnd.android.package-archive".equals(mimeType)) {
                    icon = R.drawable.file_icon_apk;
                } else {
                    // Example: 'video/mp4' gives 'video' and the video icon, 'audio/mpeg' gives
                    // the music icon, 'text/plain' gives no entry and keeps the unknown icon; a
                    // value without a slash is looked up whole.
                    int pos = mimeType.indexOf('/');
                    String type = pos != -1 ? mimeType.substring(0, pos)
                            : mimeType;
                    Object typeIcon = iconByType.get(type);
                    if (typeIcon != null) {
                        icon = (Integer) typeIcon;
                    }
                }
            }

            holder.icon.setImageResource(icon);
            holder.name.setText(title);
            // Read at bind time, so a change of modify mode shows only on rows bound after it.
            holder.deleteButton
                    .setVisibility(listLayout.isModifyMode() ? View.VISIBLE
                            : View.GONE);

            int status = cursor.getInt(6);
            long totalBytes = cursor
                    .getLong(9);
            long downloadBytes = cursor
                    .getLong(10);
            // Byte counts are divided down so that both fit in the progress bars' int range.
            long progressScale = Math.max(downloadBytes, totalBytes) / Integer.MAX_VALUE + 1;
            // Scale example: a 5,000,000,000-byte total gives 5,000,000,000 / 2,147,483,647 = 2,
            // plus 1 is 3, and 5,000,000,000 / 3 ≈ 1,666,666,666 fits an int; any size up to
            // Integer.MAX_VALUE gives scale 1, so the bars hold raw bytes. Pending and running
            // rows use the running bar, paused and failed rows the paused bar, completed rows hide
            // the progress area.
            switch (status) {
                // 等待中
                case 2:
                    holder.showSize(context, downloadBytes, totalBytes);
                    holder.showRunningProgress((int) (downloadBytes / progressScale),
                            (int) (totalBytes / progressScale));
                    holder.setStatusText(R.string.browser_download_status_pending,
                            smallTextColor);
                    break;

                // 下载中
                case 3:
                    holder.showSize(context, downloadBytes, totalBytes);
                    holder.showRunningProgress((int) (downloadBytes / progressScale),
                            (int) (totalBytes / progressScale));
                    // Running rows show the transfer speed from column 7 in place of a fixed
                    // status string.
                    holder.setStatusText(StringUtils.formatSpeed(context, cursor
                            .getLong(7)), smallTextColor);
                    break;

                // 已暂停
                case 1:
                    holder.showSize(context, downloadBytes, totalBytes);
                    holder.showPausedProgress((int) (downloadBytes / progressScale),
                            (int) (totalBytes / progressScale));
                    holder.setStatusText(R.string.browser_download_status_paused,
                            smallTextColor);
                    break;

                // 失败
                case 0:
                    holder.showSize(context, downloadBytes, totalBytes);
                    holder.showPausedProgress((int) (downloadBytes / progressScale),
                            (int) (totalBytes / progressScale));
                    holder
                            .setStatusText(
                                    R.string.browser_download_status_failed,
                                    failedColor);
                    break;

                // 已完成
                case 4:
                    // Completed rows hide both bars and show only the total size, with the time in
                    // column 8 as the status text.
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.size.setText(Formatter.formatFileSize(context,
                            totalBytes));
                    holder.setStatusText(DateFormat.format("yyyy-MM-dd kk:mm",
                            cursor.getLong(8)), smallTextColor);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Caches an item's child views so bindView can update a recycled row without repeated
     * findViewById calls; one is created per view in newView.
     */
    private static final class DownloadViewHolder {
        public final ImageView icon;
        public final TextView name;
        public final TextView size;
        public final TextView status;
        public final View deleteButton;
        public final View progressLayout;
        public final ProgressBar runningProgress;
        public final ProgressBar pausedProgress;

        public DownloadViewHolder(ImageView icon, TextView name,
                TextView size, TextView status,
                View deleteButton, View progressLayout,
                ProgressBar runningProgress, ProgressBar pausedProgress) {
            this.icon = icon;
            this.name = name;
            this.size = size;
            this.status = status;
            this.deleteButton = deleteButton;
            this.progressLayout = progressLayout;
            this.pausedProgress = pausedProgress;
            this.runningProgress = runningProgress;
        }
        
        /**
         * Shows 'downloaded / total' as formatted sizes, or empty text while the downloaded count
         * is 0, whatever the total is.
         */
        public final void showSize(Context context, long cursorSize, long totalSize) {
            if (cursorSize != 0L) {
                StringBuilder builder = new StringBuilder(32);
                builder.append(Formatter.formatFileSize(context, cursorSize));
                builder.append(" / ");
                builder.append(Formatter.formatFileSize(context, totalSize));
                size.setText(builder);
            } else {
                size.setText("");
            }
        }
        
        /**
         * Hides the paused bar first so at most one bar is visible. Max is set before progress so
         * the progress value is clamped against the new maximum rather than the previous row's.
         */
        public final void showRunningProgress(int cursorSize, int totalSize) {
            pausedProgress.setVisibility(View.GONE);
            runningProgress.setMax(totalSize);
            runningProgress.setProgress(cursorSize);
            runningProgress.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        
        /**
         * Same steps as showRunningProgress with the roles of the two bars swapped, used for
         * paused and failed rows.
         */
        public final void showPausedProgress(int cursorSize, int totalSize) {
            runningProgress.setVisibility(View.GONE);
            pausedProgress.setMax(totalSize);
            pausedProgress.setProgress(cursorSize);
            pausedProgress.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Resource-id form, used for the fixed pending, paused and failed texts.
         */
        public final void setStatusText(int textId, ColorStateList color) {
            status.setText(textId);
            status.setTextColor(color);
        }

        /**
         * CharSequence form, used for the speed text and the completion date.
         */
        public final void setStatusText(CharSequence text, ColorStateList color) {
            status.setText(text);
            status.setTextColor(color);
        }
    }

    /**
     * Static and holding no row data, since clearing every download needs no row id.
     */
    private static final class ClearDownloadListener implements
            DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Any button other than OK only dismisses.
            if (which == R.id.ok) {
                TvBrowser.INSTANCE.getCacheManager().clearDownloads();
            }

            dialog.dismiss();
        }
    }
}
