/*
 * A loading indicator view with a rotating icon and a percent label. The rotation follows the
 * view's own visibility: it starts when the view is shown and is cancelled and reset when it is
 * hidden.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

public class SelfProgressBar extends RelativeLayout {
   private ImageView progressIcon;
   private TextView percentText;
   private Animation rotateAnimation = null;

   public SelfProgressBar(Context context) {
      super(context);
   }

   public SelfProgressBar(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
   }

   public SelfProgressBar(Context context, AttributeSet attributeSet, int defStyle) {
      super(context, attributeSet, defStyle);
   }

   /**
    * The inflated layout must contain pb_wait and pb_percent_text. The animation is loaded here
    * and started only if the icon is already visible.
    */
   protected void onFinishInflate() {
      this.progressIcon = (ImageView)this.findViewById(R.id.pb_wait);
      this.rotateAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.loading_rotate);
      if(this.progressIcon.getVisibility() == View.VISIBLE) {
         this.progressIcon.startAnimation(this.rotateAnimation);
      }

      this.percentText = (TextView)this.findViewById(R.id.pb_percent_text);
      super.onFinishInflate();
   }

   /**
    * Needs onFinishInflate to have run first. For example, 42 displays as "42%".
    */
   public void setLoadingPercent(int percent) {
      this.percentText.setText(Integer.toString(percent) + "%");
   }

   protected void onVisibilityChanged(View changedView, int visibility) {
      // Reacts only to this view's own visibility change, not to changes in its ancestors.
      if(changedView == this) {
         if(visibility == View.VISIBLE) {
            this.progressIcon.startAnimation(this.rotateAnimation);
         } else {
            // Reset as well as cancel, so the next show starts the rotation from its initial
            // angle.
            this.rotateAnimation.cancel();
            this.rotateAnimation.reset();
         }
      }

      super.onVisibilityChanged(changedView, visibility);
   }
}
