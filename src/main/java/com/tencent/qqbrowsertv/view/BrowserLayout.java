/*
 * Linear layout that paints a drawable resource as its own background, stretched to its full size
 * but clipped so nothing is painted inside the top padding band. Every constructor loads the
 * drawable, so it is ready before the first draw.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qqbrowsertv.R;

public class BrowserLayout extends LinearLayout {

  private Drawable background;

  public BrowserLayout(Context context) {
    super(context);
    initBackground(context);
  }

  public BrowserLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initBackground(context);
  }

  public BrowserLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initBackground(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int width = getWidth(), height = getHeight();
    int count = canvas.save();
    // The drawable's bounds still start at 0, so its top rows are cut off by this clip rather than
    // shifted down.
    canvas.clipRect(0, getPaddingTop(), width, height);
    background.setBounds(0, 0, width, height);
    background.draw(canvas);
    canvas.restoreToCount(count);
  }

  private void initBackground(Context context) {
    // Layouts skip onDraw unless this flag is cleared.
    setWillNotDraw(false);
    Resources resources = context.getResources();
    background = resources.getDrawable(R.drawable.browser_main_bg);
  }
}
