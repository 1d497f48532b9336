/*
 * Navigation panel of link tiles plus a URL entry button. Clicking a tile opens the URL in its
 * tag, and clicking the entry button opens a URL input dialog whose confirm button opens the typed
 * URL. Both paths end in openUrl, which asks the activity to show dialog 1 with arguments built
 * from the URL. Focus changes play a zoom animation taken from pools that are created on first use
 * and cleared on detach.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.util.ToastUtils;

public final class NavigationView extends RelativeLayout implements
    DialogInterface.OnClickListener, View.OnClickListener,
    View.OnFocusChangeListener {

  private ToastUtils.AnimatorPool zoomInAnimator;
  private ToastUtils.AnimatorPool zoomOutAnimator;

  public NavigationView(Context context) {
    super(context);
  }

  public NavigationView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NavigationView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected final void onFinishInflate() {
    super.onFinishInflate();
    findViewById(R.id.navigation_url).setOnClickListener(this);

    ViewGroup parent = (ViewGroup) findViewById(R.id.navigation_container);
    for (int i = 0, size = parent.getChildCount(); i < size; ++i) {
      View child = parent.getChildAt(i);
      child.setOnClickListener(this);
      child.setOnFocusChangeListener(this);
    }
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Both pools are created and cleared together, so checking one of them is enough.
    if (zoomInAnimator != null) {
      zoomInAnimator.clear();
      zoomInAnimator = null;

      zoomOutAnimator.clear();
      zoomOutAnimator = null;
    }
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    if (zoomInAnimator == null) {
      Context context = getContext();
      zoomInAnimator = new ToastUtils.AnimatorPool(context, R.animator.navigation_zoom_in);
      zoomOutAnimator = new ToastUtils.AnimatorPool(context, R.animator.navigation_zoom_out);
    }
    BrowserActivity.playAnimation(hasFocus ? zoomInAnimator.obtain()
        : zoomOutAnimator.obtain(), view, hasFocus);
  }

  @Override
  public final void onClick(View view) {
    final BrowserActivity activity = (BrowserActivity) getContext();
    if (activity.wasDestroyed()) {
      return;
    }
    switch (view.getId()) {
      case R.id.navigation_url:
        UrlInputDialog dialog = new UrlInputDialog(activity);
        dialog.setOnInputListener(this);
        dialog.show();
        break;
      default:
        // Any other clicked view must carry its URL as its tag.
        openUrl(activity, view.getTag().toString());
        break;
    }
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Only the button value 1 opens the URL; any other value is ignored.
    if (which == 1) {
      final BrowserActivity activity = (BrowserActivity) getContext();
      if (!activity.wasDestroyed()) {
        openUrl(activity, ((UrlInputDialog) dialog).getInputText());
      }
    }
  }

  private static void openUrl(Context context, String url) {
    // If no activity can be found from the context, nothing opens.
    BrowserActivity activity = BrowserActivity.fromContext(context);
    if (activity != null) {
      activity.showDialog(1, NavigatorDialog.createArguments(url));
    }
  }
}
