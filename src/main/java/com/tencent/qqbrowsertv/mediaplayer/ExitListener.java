/*
 * Dialog click handler that, for any button id, calls forceExitProcess on the held PlayListSource
 * and then dismisses the dialog.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.DialogInterface;

final class ExitListener
implements DialogInterface.OnClickListener
{
final PlayListSource playListSource;

ExitListener(PlayListSource playListSource)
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
