/*
 * The bottom bar shown while seeking. It holds a seek bar scaled 0–100, a duration label, and a
 * position label that slides along with the thumb. setProgress moves the bar and then places the
 * position label from the bar's width, the progress and the bar's left margin.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

public class TVControllerSeekedStyleBottom extends RelativeLayout {
   private int baseLeftMargin;
   private TextView positionText;
   private TextView durationText;
   SeekBar seekBar;
   TVVideoControllerView.SeekBarListener seekListener = null;

   public TVControllerSeekedStyleBottom(Context context) {
      super(context);
   }

   public TVControllerSeekedStyleBottom(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
   }

   public TVControllerSeekedStyleBottom(Context context, AttributeSet attributeSet, int theme) {
      super(context, attributeSet, theme);
   }

   public void setOnTouchSeekBarListener(TVVideoControllerView.SeekBarListener listener) {
      this.seekListener = listener;
   }

   protected void onFinishInflate() {
      super.onFinishInflate();
      this.seekBar = (SeekBar)this.findViewById(R.id.seek_bar);
      this.seekBar.setMax(100);
      // Returns false, so the SeekBar handles every touch itself and the listener only sees the
      // progress.
      this.seekBar.setOnTouchListener(new SeekedTouchListener(this));
      this.positionText = (TextView)this.findViewById(R.id.txtPosition);
      this.durationText = (TextView)this.findViewById(R.id.txtDuration);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.seekBar.getLayoutParams();
      // The margin is read once after inflation. It is the bar's left offset inside this layout,
      // which is added to get the thumb's x.
      this.baseLeftMargin = lp.leftMargin;
   }

   public void setVideoPosition(String position) {
      this.positionText.setText(position);
   }

   public void setVideoDuration(String duration) {
      this.durationText.setText(duration);
   }

   public void setProgress(int progress) {
      this.seekBar.setProgress(progress);
      this.updateThumbPosition(progress);
   }

   /**
    * Places the position label so its right edge sits 8 px left of the estimated thumb x. The
    * label is kept at least 8 px from the left edge and 8 px before the duration label.
    */
   final void updateThumbPosition(int progress) {
      int wholeWidth = this.seekBar.getWidth();
      int textWidth = this.positionText.getWidth();
      int left = this.baseLeftMargin;
      // The multiplication comes before the division, so integer arithmetic keeps the fraction.
      // With width 1000, progress 50 and margin 40, thumbX is 540.
      int thumbX = wholeWidth * progress / 100 + left;
      float duration_x = this.durationText.getX();
      // Past the duration label, the label is pinned 8 px before it.
      if(thumbX > duration_x) {
         this.positionText.setX(duration_x - 8.0F - (float)textWidth);
      } else if((float)thumbX < 8.0F + (float)textWidth) {
         this.positionText.setX(8.0F);
      } else {
         // Otherwise, with thumbX 540 and a label width of 100, x = 540 − 100 − 8 = 432.
         this.positionText.setX((float)(thumbX - textWidth) - 8.0F);
      }

   }

   public void setSecondaryProgress(int percent) {
      this.seekBar.setSecondaryProgress(percent);
   }

   public int getProgress() {
      return this.seekBar.getProgress();
   }

   public int getMax() {
      return this.seekBar.getMax();
   }
}
