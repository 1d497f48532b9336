package com.tencent.qqbrowsertv.mediaplayer;

import android.view.View;

final class PlayedThirdClickListener
implements View.OnClickListener
{
final TVControllerPlayedStyleBottom playedBottom;

PlayedThirdClickListener(TVControllerPlayedStyleBottom tvControllerPlayedStyleBottom)
{
this.playedBottom = tvControllerPlayedStyleBottom;
}

@Override
public final void onClick(View view)
{
	// Forwards the click to onNext. Nothing happens while no button listener is set.
	if (this.playedBottom.buttonListener != null)
		this.playedBottom.buttonListener.onNext();
}
}
