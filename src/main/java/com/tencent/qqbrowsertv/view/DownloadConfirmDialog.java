package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.data.CacheManager.DownloadRecord;

/**
 * Asks before a page's download is queued: shows the file name and size. The record is handed
 * back by getDownloadTask only when OK was pressed; cancel or Back leave it null.
 */
public final class DownloadConfirmDialog extends Dialog implements View.OnClickListener {
	private final long contentLength;
	private final DownloadRecord record;
	private boolean confirmed;

	public DownloadConfirmDialog(Context context, DownloadRecord record, long contentLength) {
		super(context, R.style.browser_dialog_style);
		this.record = record;
		this.contentLength = contentLength;
	}

	public final DownloadRecord getDownloadTask() {
		return confirmed ? record : null;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_download_confirm);
		((TextView) findViewById(R.id.browser_download_confirm_name)).setText(record.title);
		if (contentLength > 0) {
			((TextView) findViewById(R.id.browser_download_confirm_size)).setText(
					Formatter.formatFileSize(getContext(), contentLength));
		}
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).requestFocus();
	}

	@Override
	public final void onClick(View v) {
		confirmed = v.getId() == R.id.ok;
		dismiss();
	}
}
