/*
 * The bottom control bar shown during playback. It holds a seek bar scaled 0–100, a time label,
 * and play, previous, next and share buttons. Touch and click handling is given to small listener
 * classes built with this view. These reach the owner through buttonListener and seekListener,
 * which the owner must set. handleKeyDown moves focus around the ring play, next, share, skips
 * next when it is hidden, and calls onFullScreen for each handled key.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

public class TVControllerPlayedStyleBottom extends RelativeLayout {
   protected TVVideoControllerView.ControllerButtonListener buttonListener;
   protected TextView timeText;
   SeekBar seekBar;
   private ImageButton playButton = null;
   private ImageButton prevButton = null;
   private ImageButton nextButton = null;
   private TextView shareButton = null;
   TVVideoControllerView.SeekBarListener seekListener = null;

   public TVControllerPlayedStyleBottom(Context context) {
      super(context);
   }

   public TVControllerPlayedStyleBottom(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
   }

   public TVControllerPlayedStyleBottom(Context context, AttributeSet attributeSet, int theme) {
      super(context, attributeSet, theme);
   }

   public void setOnTouchSeekBarListener(TVVideoControllerView.SeekBarListener listener) {
      this.seekListener = listener;
   }

   protected void onFinishInflate() {
      super.onFinishInflate();
      this.seekBar = (SeekBar)this.findViewById(R.id.playing_seek_bar);
      // A maximum of 100 makes setProgress and setSecondaryProgress take percentages.
      this.seekBar.setMax(100);
      this.seekBar.setOnTouchListener(new PlayedSeekTouchListener(this));
      this.timeText = (TextView)this.findViewById(R.id.tv_videotime);
      this.playButton = (ImageButton)this.findViewById(R.id.btnPlay);
      this.playButton.setOnClickListener(new PlayClickListener(this));
      this.prevButton = (ImageButton)this.findViewById(R.id.btnPrev);
      this.prevButton.setOnClickListener(new PrevClickListener(this));
      this.nextButton = (ImageButton)this.findViewById(R.id.btnNext);
      this.nextButton.setOnClickListener(new NextClickListener(this));
      this.shareButton = (TextView)this.findViewById(R.id.video_share_btn);
      // The share button's explicit focus targets close the ring: moving right from share goes to
      // play, and moving left goes to next.
      this.shareButton.setNextFocusRightId(R.id.btnPlay);
      this.shareButton.setNextFocusLeftId(R.id.btnNext);
      this.shareButton.setOnClickListener(new ShareClickListener(this));
   }

   public void setVideoControllerButtonListener(TVVideoControllerView.ControllerButtonListener listener) {
      this.buttonListener = listener;
   }

   /**
    * The first argument goes before the slash, so ("01:02", "10:00") displays "01:02/10:00".
    */
   public final void setTimeText(String channel, String text) {
      this.timeText.setText(channel + "/" + text);
   }

   public void setProgress(int progress) {
      this.seekBar.setProgress(progress);
   }

   public void setSecondaryProgress(int percent) {
      this.seekBar.setSecondaryProgress(percent);
   }

   public void setNextBtnVisibility(int visibility) {
      this.nextButton.setVisibility(visibility);
   }

   public final void requestPlayFocus() {
      this.playButton.requestFocus();
   }

   public void setPlayBtnImageDrawable(Drawable drawable) {
      this.playButton.setImageDrawable(drawable);
   }

   /**
    * buttonListener must be set before a key reaches here, because it is used without a null
    * check. Key codes other than the two handled below change nothing.
    */
   public final void handleKeyDown(int keycode) {
      switch(keycode) {
      // Moves focus the opposite way round the ring: play to share, next to play, and share to
      // next, or to play when next is hidden.
      case 21:
         this.buttonListener.onFullScreen();
         if(this.playButton.isFocused()) {
            this.shareButton.requestFocus();
         } else if(this.nextButton.isFocused()) {
            this.playButton.requestFocus();
         } else if(this.shareButton.isFocused()) {
            if(this.nextButton.getVisibility() == View.VISIBLE) {
               this.nextButton.requestFocus();
            } else {
               this.playButton.requestFocus();
            }
         }
      }

      switch(keycode) {
         // Moves focus play to next (or to share when next is hidden), next to share, and share
         // back to play.
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            this.buttonListener.onFullScreen();
            if(this.playButton.isFocused()) {
               if(this.nextButton.getVisibility() == View.VISIBLE) {
                  this.nextButton.requestFocus();
               } else {
                  this.shareButton.requestFocus();
               }
            } else if(this.nextButton.isFocused()) {
               this.shareButton.requestFocus();
            } else if(this.shareButton.isFocused()) {
               this.playButton.requestFocus();
            }
         default:
      }
   }

   public int getProgress() {
      return this.seekBar.getProgress();
   }

   /**
    * Returns 100, set at inflate, unless something has changed it since.
    */
   public int getMax() {
      return this.seekBar.getMax();
   }
}
