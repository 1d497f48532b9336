/*
 * Handles the buttons of the history-clear confirmation. The OK button deletes from the history
 * content URI with no selection, so no row filter is applied. Every button then closes the dialog.
 */
package com.tencent.qqbrowsertv.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.provider.HistoryTable;

/**
 * 确定清除历史监听器.
 */
final class ClearHistoryListener implements DialogInterface.OnClickListener {

    /** 上下文. */
    final Context context;

    final HistoryDialog owner;

    ClearHistoryListener(HistoryDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the OK id deletes; a context without a resolver skips the delete but still
        // dismisses.
        if (which == R.id.ok) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                contentResolver.delete(HistoryTable.contentUri, null, null);
            }
        }

        dialog.dismiss();
    }
}
