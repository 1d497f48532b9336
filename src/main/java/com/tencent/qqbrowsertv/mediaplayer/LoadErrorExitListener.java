/*
 * Dialog click handler that calls forceExitProcess on the shared PlayListSource only when the
 * clicked id equals R.id.cancel, and dismisses the dialog whatever id arrives.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.DialogInterface;

import com.tencent.qqbrowsertv.R;

final class LoadErrorExitListener
implements DialogInterface.OnClickListener
{
final PlayListSource playListSource;

LoadErrorExitListener(PlayListSource playListSource)
{
this.playListSource = playListSource;
}

@Override
public final void onClick(DialogInterface dialog, int which)
{
	switch (which)
	{
	case R.id.cancel:
		this.playListSource.forceExitProcess();
		break;
	default:
		break;
	}
	dialog.dismiss();
}
}
