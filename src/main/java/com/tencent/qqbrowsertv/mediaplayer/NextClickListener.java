package com.tencent.qqbrowsertv.mediaplayer;

import android.view.View;

final class NextClickListener
implements View.OnClickListener
{
final TVControllerPlayedStyleBottom playedBottom;

NextClickListener(TVControllerPlayedStyleBottom tvControllerPlayedStyleBottom)
{
this.playedBottom = tvControllerPlayedStyleBottom;
}

@Override
public final void onClick(View view)
{
	// Forwards the click to onNextEpisode. Nothing happens while no button listener is set.
	if (this.playedBottom.buttonListener != null)
		this.playedBottom.buttonListener.onNextEpisode();
}
}
