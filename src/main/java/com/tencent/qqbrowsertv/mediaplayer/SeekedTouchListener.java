/*
 * On each touch of the seeked-style seek bar, reads its progress, moves the thumb display there
 * with updateThumbPosition, then reports it through onSeek if a listener is set. It returns false
 * so the seek bar still handles the touch; the value read is from before this event applies.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.view.MotionEvent;
import android.view.View;

final class SeekedTouchListener
		implements View.OnTouchListener {
		final TVControllerSeekedStyleBottom seekedBottom;
		
		SeekedTouchListener(TVControllerSeekedStyleBottom tvControllerSeekedStyleBottom)
		{
			this.seekedBottom = tvControllerSeekedStyleBottom;
		}
		
		@Override
		public final boolean onTouch(View view,MotionEvent event)
		{
			int i = this.seekedBottom.seekBar.getProgress();
			this.seekedBottom.updateThumbPosition(i);
			if (this.seekedBottom.seekListener != null)
				this.seekedBottom.seekListener.onSeek(i);
			return false;
		}
	}
