package com.tencent.qqbrowsertv.mediaplayer;

import android.view.View;

final class PrevClickListener
implements View.OnClickListener
{
final TVControllerPlayedStyleBottom playedBottom;

PrevClickListener(TVControllerPlayedStyleBottom tvControllerPlayedStyleBottom)
{
this.playedBottom = tvControllerPlayedStyleBottom;
}

@Override
public final void onClick(View view)
{
	// 不做任何处理: clicks through this listener have no effect.
}
}
