/*
 * Main screen that couples a row of title tabs with a paged content area. Each tab is tagged with
 * its index, and focusing or clicking a tab turns the pager to that page, while page changes move
 * the selected state between tabs. D-pad left and right at the edge of a page jump focus to a
 * fixed view on the neighbouring page. onFinishInflate must run before any other method, and
 * inflateStubs loads the first page's data and the remaining stubbed pages.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.tencent.qqbrowsertv.R;

public final class BrowserMainView extends RelativeLayout implements
    View.OnClickListener, View.OnFocusChangeListener, PagerView.PageChangeListener {

  private PagerView pager;
  private ViewGroup pageTitles;

  public BrowserMainView(Context context) {
    super(context);
  }

  public BrowserMainView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BrowserMainView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Page 0 must be a HotVideoView, and pages 1 up to the tab count minus one must be ViewStubs, so
   * this relies on one page per tab and should be called only once, since a stub cannot be
   * inflated twice.
   */
  public final void inflateStubs() {
    ((HotVideoView) pager.getChildAt(0)).requestData();
    for (int i = 1, size = pageTitles.getChildCount(); i < size; ++i) {
      ((ViewStub) pager.getChildAt(i)).inflate();
    }
  }

  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      int index = (Integer) v.getTag();
      pager.setCurrentPage(index);
    }
  }

  @Override
  public final void onClick(View v) {
    pager.setCurrentPage((Integer) v.getTag());
  }

  @Override
  public final void onPageChanged(int oldPosition, int newPosition) {
    pageTitles.getChildAt(oldPosition).setSelected(false);
    pageTitles.getChildAt(newPosition).setSelected(true);
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    // Each case names an edge view on a page from which right jumps to the next page; views not
    // matched fall through to the default key handling.
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      View view = findFocus();
      if (view != null) {
        switch (view.getId()) {
        case R.id.hot_video_url6:
        case R.id.hot_video_url10:
          moveFocus(1, R.id.classify_video_selected);
          return true;
        case R.id.classify_video_funny:
          moveFocus(1, R.id.navigation_url1);
          return true;
        case R.id.navigation_url4:
        case R.id.navigation_url8:
          moveFocus(1, R.id.browser_settings_history);
          return true;
        }
      }
      break;
    case KeyEvent.KEYCODE_DPAD_LEFT:
      view = findFocus();
      if (view != null) {
        switch (view.getId()) {
        case R.id.classify_video_selected:
        case R.id.classify_video_tv:
          moveFocus(-1, R.id.hot_video_url6);
          return true;
        case R.id.navigation_url1:
        case R.id.navigation_url5:
          moveFocus(-1, R.id.classify_video_funny);
          return true;
        case R.id.browser_settings_history:
        case R.id.browser_settings_favorite:
          moveFocus(-1, R.id.navigation_url4);
          return true;
        }
      }
      break;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected final void onFinishInflate() {
    super.onFinishInflate();
    pager = (PagerView) findViewById(R.id.browser_page_content);
    pager.setOnPageChangeListener(this);

    pageTitles = (ViewGroup) findViewById(R.id.browser_page_title);
    int current = pager.getScrollPage();
    for (int i = 0, size = pageTitles.getChildCount(); i < size; ++i) {
      View tab = pageTitles.getChildAt(i);
      // The index tag is what onFocusChange and onClick read back to pick the page.
      tab.setTag(i);
      tab.setSelected(i == current);
      tab.setOnClickListener(this);
      tab.setOnFocusChangeListener(this);
    }
  }

  private void moveFocus(int direction, int id) {
    // For example, on page 1 a direction of -1 turns to page 0 and focuses the view with the given
    // id there.
    int index = pager.getScrollPage() + direction;
    pager.setCurrentPage(index);
    pager.getChildAt(index).findViewById(id).requestFocus();
  }
}
