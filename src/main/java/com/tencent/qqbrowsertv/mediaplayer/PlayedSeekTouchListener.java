/*
 * On each touch of the played-style seek bar, reads its progress and reports it through onSeek if
 * a seek listener is set. The listener runs before the seek bar handles the event, so the reported
 * value is the one from before this touch; returning false lets the seek bar still move.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.view.MotionEvent;
import android.view.View;

final class PlayedSeekTouchListener
		implements View.OnTouchListener {
		final TVControllerPlayedStyleBottom playedBottom;
		
		PlayedSeekTouchListener(TVControllerPlayedStyleBottom tvControllerPlayedStyleBottom)
		{
			this.playedBottom = tvControllerPlayedStyleBottom;
		}
		
		@Override
		public final boolean onTouch(View view,MotionEvent event)
		{
			int i = this.playedBottom.seekBar.getProgress();
			if (this.playedBottom.seekListener != null)
				this.playedBottom.seekListener.onSeek(i);
			return false;
		}
	}
