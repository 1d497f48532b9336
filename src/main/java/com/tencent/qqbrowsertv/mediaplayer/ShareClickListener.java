package com.tencent.qqbrowsertv.mediaplayer;

import android.view.View;

final class ShareClickListener
implements View.OnClickListener
{
final TVControllerPlayedStyleBottom playedBottom;

ShareClickListener(TVControllerPlayedStyleBottom tvControllerPlayedStyleBottom)
{
this.playedBottom = tvControllerPlayedStyleBottom;
}

@Override
public final void onClick(View view)
{
	// Forwards the click to onShare. Nothing happens while no button listener is set.
	if (this.playedBottom.buttonListener != null)
		this.playedBottom.buttonListener.onShare();
}
}
