/*
 * Category strip that reports each category click and opens a dialog of that category's videos,
 * and zooms each item through the activity as it gains or loses focus. onFinishInflate attaches
 * this view as click and focus listener on every child of the container. The click handler maps
 * the child's id to a module number and uses the child's tag as the category name.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.tencent.feedback.d.ActionReporter;
import com.tencent.qqbrowsertv.BrowserActivity;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;

import java.util.HashMap;
import java.util.Map;

/**
 * Horizontal strip of video categories. Focus scrolls to either end of the strip, and a click
 * opens a CategoryVideosDialog for the category.
 */
public final class ClassifyVideoView extends HorizontalScrollView implements
    View.OnClickListener, View.OnFocusChangeListener {
  public ClassifyVideoView(Context context) {
    super(context);
  }

  public ClassifyVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ClassifyVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected final void onFinishInflate() {
    super.onFinishInflate();
    ViewGroup parent = (ViewGroup) findViewById(R.id.classify_video_container);
    for (int i = 0, size = parent.getChildCount(); i < size; ++i) {
      View child = parent.getChildAt(i);
      child.setOnClickListener(this);
      child.setOnFocusChangeListener(this);
    }
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    // Only the items named below force a scroll; other items get the default scrolling of a
    // focused child into view.
    if (hasFocus) {
      switch (view.getId()) {
        case R.id.classify_video_selected:
        case R.id.classify_video_tv:
          smoothScrollTo(0, 0);
          break;
        case R.id.classify_video_funny:
          // The view's right edge overshoots the content, and the scroll is clamped to the far
          // end.
          smoothScrollTo(getRight(), 0);
          break;
      }
    }
    ((BrowserActivity) getContext()).startZoomAnimation(view, hasFocus);
  }

  @Override
  public final void onClick(View view) {
    final BrowserActivity activity = (BrowserActivity) getContext();
    // Clicks that arrive after the activity is destroyed are dropped.
    if (activity.wasDestroyed()) {
      return;
    }
    int moduleId;
    // Selected and movie both map to module 1; an id not listed returns before any report or
    // dialog.
    switch (view.getId()) {
      case R.id.classify_video_selected:
        moduleId = 1;
        break;
      case R.id.classify_video_tv:
        moduleId = 2;
        break;
      case R.id.classify_video_movie:
        moduleId = 1;
        break;
      case R.id.classify_video_cartoon:
        moduleId = 4;
        break;
      case R.id.classify_video_art:
        moduleId = 3;
        break;
      case R.id.classify_video_woman:
        moduleId = 7;
        break;
      case R.id.classify_video_news:
        moduleId = 8;
        break;
      case R.id.classify_video_entertain:
        moduleId = 9;
        break;
      case R.id.classify_video_funny:
        moduleId = 6;
        break;
      default:
        return;
    }

    Map<String, String> params = new HashMap<String, String>();
    // The tag must be a String here, while the dialog below reads it through toString.
    String item = (String) view.getTag();
    params.put(TvBrowser.INSTANCE.getHost().getGuid(), item);
    ActionReporter.report("Classify View Visited Event", true, -1L, params, false);

    new CategoryVideosDialog(activity, activity.getImageCache(),
        view.getTag().toString(), moduleId).show();
  }
}
