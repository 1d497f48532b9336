/*
 * Forwards a view click to onPlayPause of the played-style bottom bar's button listener; while
 * that listener field is null, the click does nothing.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.view.View;

final class PlayClickListener
implements View.OnClickListener
{
final TVControllerPlayedStyleBottom playedBottom;

PlayClickListener(TVControllerPlayedStyleBottom tvControllerPlayedStyleBottom)
{
this.playedBottom = tvControllerPlayedStyleBottom;
}

@Override
public final void onClick(View view)
{
	if (this.playedBottom.buttonListener != null)
		this.playedBottom.buttonListener.onPlayPause();
}
}
