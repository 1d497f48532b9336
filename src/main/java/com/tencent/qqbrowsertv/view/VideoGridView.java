package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The poster grid of the favourites and category dialogs (layout favorites_view).
 */
public final class VideoGridView extends GridView {

  public VideoGridView(Context context) {
    super(context);
  }

  public VideoGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
