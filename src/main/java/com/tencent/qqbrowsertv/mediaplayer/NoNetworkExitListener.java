/*
 * Dialog click handler that ignores which button was pressed: it always calls forceExitProcess on
 * the held PlayListSource, then dismisses the dialog.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.DialogInterface;

final class NoNetworkExitListener
implements DialogInterface.OnClickListener
{
final PlayListSource playListSource;

NoNetworkExitListener(PlayListSource playListSource)
{
this.playListSource = playListSource;
}

@Override
public final void onClick(DialogInterface dialog, int which)
{
	this.playListSource.forceExitProcess();
	dialog.dismiss();
}
}
