/*
 * Pager that lets its first two pages keep a horizontal drag while they can still scroll in that
 * direction, and otherwise intercepts touches as PagerView does.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class BrowserViewPager extends PagerView {

  public BrowserViewPager(Context context) {
    super(context);
  }

  public BrowserViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BrowserViewPager(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    if (currentPage < 2 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
      float deltaX = event.getX() - touchStartX;
      View view = getChildAt(currentPage);
      // A leftward drag (negative deltaX) reveals content to the right, so the child keeps it if
      // it can scroll right, and the reverse for a rightward drag.
      if ((deltaX < 0 && view.canScrollHorizontally(1)) || (deltaX > 0 && view.canScrollHorizontally(-1))) {
        return false;
      }
    }
    return super.onInterceptTouchEvent(event);
  }
}
