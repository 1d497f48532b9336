/*
 * Dialog click handler that maps R.id.ok to retry and R.id.cancel to forceExitProcess on the
 * shared PlayListSource. Any other id triggers neither, and the dialog is dismissed in every case.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.DialogInterface;

import com.tencent.qqbrowsertv.R;

final class RetryOrExitListener
implements DialogInterface.OnClickListener
{
final PlayListSource playListSource;

RetryOrExitListener(PlayListSource playListSource)
{
this.playListSource = playListSource;
}

@Override
public final void onClick(DialogInterface dialog, int which)
{
	switch (which)
	{
	case R.id.ok:
		this.playListSource.retry();
		break;
	case R.id.cancel:
		this.playListSource.forceExitProcess();
		break;
	default:
		break;
	}
	dialog.dismiss();
}
}
