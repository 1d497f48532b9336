/*
 * Text view shown in place of an empty list that keeps a paired buddy view in the opposite
 * visibility state: whenever this view's visibility changes, the buddy is shown or hidden to
 * match.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public final class BrowserEmptyView extends TextView {

  private View buddy;

  public BrowserEmptyView(Context context) {
    super(context);
  }

  public BrowserEmptyView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BrowserEmptyView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public final void setBuddy(View view) {
    buddy = view;
  }

  @Override
  protected final void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (buddy != null) {
      // Only GONE reveals the buddy; INVISIBLE is treated like VISIBLE and hides it.
      if (visibility == GONE) {
        buddy.setVisibility(VISIBLE);
      } else {
        buddy.setVisibility(GONE);
      }
    }
  }
}
